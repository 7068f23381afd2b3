/*
 * Declares the app's HTTP endpoints as a Retrofit interface, and Retrofit generates the
 * implementation at runtime. Each method maps to one request. The annotations choose GET or POST
 * and the path, @Query and @QueryMap values go into the query string, and @Body or @Part values
 * become the request body. Each method returns an RxJava Observable for the caller to subscribe
 * to. JSON replies are parsed into the shared envelope types BaseObjectBean, BaseArrayBean or
 * BaseListBean, while the download methods return the raw ResponseBody. Paged lists take pageNum
 * and pageSize as query parameters next to a body that the caller builds.
 */
package com.dallevan.workbench.net

import com.dallevan.workbench.bean.ApplyDataBean
import com.dallevan.workbench.bean.AuthBean
import com.dallevan.workbench.bean.BuildingMsgBean
import com.dallevan.workbench.bean.ConfigBean
import com.dallevan.workbench.bean.EmployeeBean
import com.dallevan.workbench.bean.EvaluateBean
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.GuideBean
import com.dallevan.workbench.bean.HeadquartersBean
import com.dallevan.workbench.bean.InviteBean
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.bean.MsgMainBean
import com.dallevan.workbench.bean.NoticeMsgBean
import com.dallevan.workbench.bean.PopulBean
import com.dallevan.workbench.bean.PopulPageBean
import com.dallevan.workbench.bean.ProductBean
import com.dallevan.workbench.bean.ProjectActMsgBean
import com.dallevan.workbench.bean.ProjectBean
import com.dallevan.workbench.bean.PushSettingBean
import com.dallevan.workbench.bean.SmsBean
import com.dallevan.workbench.bean.SystemConfigBean
import com.dallevan.workbench.bean.TaskMsgBean
import com.dallevan.workbench.bean.UserWorkType
import com.dallevan.workbench.bean.VersionBean
import com.dallevan.workbench.bean.guide.GuideDataBean
import com.dallevan.workbench.bean.invite.IntegralBean
import com.dallevan.workbench.bean.label.LabelBean
import com.dallevan.workbench.bean.label.LabelGroupBean
import com.dallevan.workbench.bean.live.HikvisionBean
import com.dallevan.workbench.bean.live.LiveBean
import com.dallevan.workbench.bean.live.StreamBean
import com.dallevan.workbench.bean.message.MessageMainBean
import com.dallevan.workbench.bean.message.MessageNewBean
import com.dallevan.workbench.bean.message.NoticeBean
import com.dallevan.workbench.bean.offline.BannerImageBean
import com.dallevan.workbench.bean.statistics.TypeBean
import com.dallevan.workbench.bean.wx.BindInfoBean
import com.google.gson.JsonObject
import com.hw.common.bean.BaseArrayBean
import com.hw.common.bean.BaseListBean
import com.hw.common.bean.BaseObjectBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Every path here starts with a slash, so Retrofit resolves it from the host root of the base URL
 * and drops any path segment the base URL has. For the io.reactivex Observable return types to
 * work, the Retrofit instance needs an RxJava 2 call adapter; without one, Retrofit rejects the
 * method when it is first used. Several methods share one path but differ in their arguments. The
 * three uploadFile variants, for example, all post multipart data to the same upload endpoint and
 * add scene, module, ocrType or an arbitrary map as query values.
 */
interface SysAPIService {

    /**
     * 验证码登录
     */
    @POST("/consign/m/v2/verificationCodeLogin")
    fun phoneLogin(@Body body: RequestBody): Observable<BaseObjectBean<JsonObject>>

    /**
     * 微信小程序获取提交动态码到服务器
     */
    @POST("/consign/miniApp/WeChatApplet/v1/getCodeByLongSceneAndUpload")
    fun getCodeByLongSceneAndUpload(@Body body: RequestBody): Observable<BaseObjectBean<String>>

    /**
     * 获取小程序二维码
     */
    @POST("/consign/wechat/v1/getMiniAppQRCode")
    fun getMiniAppQRCode(@Body body: RequestBody): Observable<String>

    /**
     * 获取短信验证码
     */
    @GET("/consign/m/v1/getVerifyCode")
    fun getVerifyCode(@QueryMap map: MutableMap<String, Any>): Observable<BaseObjectBean<Any>>

    /**
     * 校验验证码
     */
    @POST("/consign/m/v1/checkVerificationCode")
    fun checkVerificationCode(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    /**
     * 重置密码
     */
    @POST("/consign/m/v1/resetPassword")
    fun resetPassword(@Body body: RequestBody): Observable<BaseObjectBean<LoginBean>>

    /**
     * 修改密码
     */
    @POST("/consign/m/employeeInfo/v1/changePassword")
    fun changePassword(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    /**
     * Takes no arguments, so the request carries only what the underlying HTTP client attaches to
     * every call. The reply's data part is parsed into LoginBean inside the BaseObjectBean
     * envelope, which is the same payload type that resetPassword returns.
     */
    @GET("/consign/m/v1/getCurrentLoginUser")
    fun getCurrentLoginUser(): Observable<BaseObjectBean<LoginBean>>

    /**
     * Sends the caller-built RequestBody unchanged, with whatever media type the caller gave it.
     * The data part is typed Any, so the converter maps it into no class. Callers can act only on
     * the envelope's own fields, or must inspect the generic value themselves.
     */
    @POST("/consign/m/v1/personalAvatarUpdate")
    fun personalAvatarUpdate(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    @GET("/consign/m/employeeInfo/v1/getEmployeeInfoByIdMyPageOperationInstructionFlag")
    fun getEmployeeInfoByIdMyPageOperationInstructionFlag(
        @Query("userId") userId: String?
    ): Observable<BaseObjectBean<GuideDataBean>>

    /**
     * The Kotlin parameter names differ from the wire names: userId is sent as "id" and type as
     * "functionType". For example, userId "42" and type "1" produce the query
     * "?id=42&functionType=1". A null value for either one drops that key from the query entirely.
     */
    @GET("/consign/m/v1/personalInfoSelect")
    fun personalInfoSelect(
        @Query("id") userId: String?,
        @Query("functionType") type: String?
    ): Observable<BaseObjectBean<EmployeeBean>>

    /**
     * 退出登录
     */
    @POST("/consign/m/v1/logout")
    fun logout(@Body body: RequestBody, @Query("deviceToken") deviceToken: String, @Query("deviceType") type: String): Observable<BaseObjectBean<Any>>

    /**
     * 职务
     */
    @GET("/consign/m/v1/positionType/list")
    fun positionType(): Observable<BaseArrayBean<UserWorkType>>

    /**
     * 获取图形验证码
     */
    @GET("/consign/m/v1/getVerifyImage")
    fun getVerifyImage(@Query("mobile") mobile: String): Observable<BaseObjectBean<AuthBean>>

    /**
     * 手机注册
     */
    @POST("/consign/register/v1/register")
    fun regisger(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    /**
     * 注销账号
     */
    @POST("/consign/register/v1/logoff")
    fun logoff(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    /**
     * 批量已读
     */
    @POST("/consign/m/message/v1/batchRead")
    fun batchRead(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    /**
     * 增加阅读数
     */
    @GET("/consign/m/messageTemplate/v1/addReadNum")
    fun addReadNum(@Query("code") code: String, @Query("type") type: String): Observable<BaseObjectBean<Any>>

    /**
     * 获取短信模板链接
     */
    @POST("/consign/m/messageTemplate/v1/getUrl")
    fun getUrl(@Body body: RequestBody): Observable<BaseObjectBean<SmsBean>>

    /**
     * 刷新token
     */
    @POST("/consign/m/v1/refreshToken")
    fun refreshToken(@Body body: RequestBody): Observable<BaseObjectBean<JsonObject>>

    /**
     * 续期token
     */
    @GET("/consign/m/v1/renewalToken")
    fun renewalToken(): Observable<BaseObjectBean<String>>

    /**
     * 获取版本信息
     */
    @GET("/consign/m/appVersionControl/v1/getByPlatformTypeName")
    fun appVersionControl(@Query("platformTypeName") userId: String): Observable<BaseObjectBean<VersionBean>>

    /**
     * 保存版本记录
     */
    @GET("/consign/m/appVersionControl/v1/saveRecord")
    fun appVersionControlSaveRecord(@Query("platformTypeName") userId: String): Observable<BaseObjectBean<Any>>

    /**
     * Posts a caller-built body to the camera control group and leaves the data part as a raw Gson
     * JsonObject. Callers must read the returned fields by name, and a missing field shows up only
     * when it is read, not during parsing.
     */
    @POST("/consign/m/camera/control/v1/getRecordUrl")
    fun getRecordUrl(@Body body: RequestBody): Observable<BaseObjectBean<JsonObject>>

    //查询签到信息
    @GET("/consign/m/points/v1/getSignInInfo")
    fun getSignInInfo(
        @Query("userId") userId: String?
    ): Observable<BaseArrayBean<IntegralBean>>

    //新增积分
    @POST("/consign/m/points/v1/addPoints")
    fun addPoints(@Body body: RequestBody): Observable<BaseObjectBean<Any>>


    /**
     * App 消息未读记录标识--
     */
    @POST("/consign/m/message/getMessageMain")
    fun getMessageMain(@Body body: RequestBody): Observable<BaseObjectBean<MsgMainBean>>


    /**
     * 上报用户设备
     */
    @POST("/consign/m/message/createUserDevice")
    fun createUserDevice(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    //消息
    @GET("/consign/m/message/getBuildingMessageList")
    fun getBuildingMessageList(@Query("userId") userId: String
                      , @Query("functionType") functionType: String
                      , @Query("pageNum") page: Int
                      , @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<BuildingMsgBean>>>
    //消息
    @GET("/consign/m/message/v2/getRemindNoticeList")
    fun getNoticceMessageList(
        @Query("userId") userId: String
        , @Query("functionType") functionType: String
        , @Query("pageNum") page: Int
        , @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<NoticeMsgBean>>>

    //消息
    @GET("/consign/m/message/v2/getSystemMessageList")
    fun getSystemMessageList(
        @Query("userId") userId: String
        , @Query("functionType") functionType: String
        , @Query("pageNum") page: Int
        , @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<TaskMsgBean>>>


    //消息
    @GET("/consign/m/message/getDynamicMessageList")
    fun getProjectActList(
        @Query("userId") userId: String
        , @Query("functionType") functionType: String
        , @Query("pageNum") page: Int
        , @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<ProjectActMsgBean>>>

    //消息
    @GET("/consign/m/message/getTaskMessageList")
    fun getTaskMessageList(@Query("userId") userId: String
                           , @Query("functionType") functionType: String
                           , @Query("pageNum") page: Int
                           , @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<TaskMsgBean>>>


    /**
     * 新消息main
     */
    @GET("/consign/m/message/v2/getMessageMainV5")
    fun getMessageMainV2(
        @Query("userId") userId: String?,
        @Query("userFunctionType") type: String?): Observable<BaseArrayBean<MessageMainBean>>

    /**
     * 新消息main
     */
    @GET("/consign/m/message/v2/getMessageMainV4")
    fun getMessageMainV4(
        @Query("userId") userId: String,
        @Query("userFunctionType") type: String): Observable<BaseArrayBean<MessageNewBean>>

    /**
     * Posts to the listNoticeV3 path even though the method is named listNoticeV2. The body
     * carries the filter, while paging goes in the query string. For example, page 2 with pageSize
     * 20 appends "?pageNum=2&pageSize=20" to the path. The reply is a BaseListBean page of
     * NoticeBean inside the BaseObjectBean envelope.
     */
    @POST("/consign/m/message/v2/listNoticeV3")
    fun listNoticeV2(
        @Body body: RequestBody,
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<NoticeBean>>>

    //批量已读
    @POST("/consign/m/message/v2/batchReadV2")
    fun batchReadV2(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    //批量删除
    @POST("/consign/m/message/v2/batchDeleteV2")
    fun batchDeleteV2(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    //消息设置
    @GET("/consign/m/message/getMessageConfig")
    fun getMessageConfig(@Query("userId") userId: String?): Observable<BaseObjectBean<PushSettingBean>>

    //消息设置
    @POST("/consign/m/message/updateMessageConfig")
    fun updateMessageConfig(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    //获取运营说明列表
    @GET("/consign/m/childType/v1/childListByParentCode")
    fun childListByParentCode(
        @Query("parentTypeCode") parentTypeCode: String): Observable<BaseArrayBean<GuideBean>>

    //获取已添加的指南列表
    @GET("/content/m/operationGuide/v1/listAddedGuide")
    fun listAddedGuide(): Observable<BaseArrayBean<GuideBean>>

    //获取banner列表
    @GET("/content/m/banner/v1/listAll")
    fun listAll(@Query("bizType") code: Int?): Observable<BaseArrayBean<BannerImageBean>>

    /**
     * 根据项目ID获取签到人数
     */
    @GET("/consign/m/project/signIn/v1/countSignNumByProjectId")
    fun countSignNumByProjectId(@Query("projectId") projectId: String?): Observable<BaseObjectBean<Int>>

    /**
     * 获取项目信息
     */
    @POST("/consign/m/project/getProjectDetailInfo")
    fun getProjectDetailInfo(@Body body: RequestBody): Observable<BaseObjectBean<ProjectBean>>

    /**
     * 项目签到
     */
    @POST("/consign/m/project/signIn/create")
    fun signIn(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    /**
     * 项目签到校验
     */
    @POST("/consign/m/project/signInCheck/v1/create")
    fun signInCheck(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    //根据邀请码获取邀请信息
    @GET("/consign/m/invitationStaffConfig/v1/getByInviteeCode")
    fun getByInviteeCode(@Query("inviteeCode") params: String): Observable<BaseObjectBean<InviteBean>>

    //获取当前邀请配置
    @GET("/consign/m/invitationStaffConfig/v1/curr")
    fun invitationStaffConfigCurr(@Query("companyId") companyId: String?,
                                  @Query("functionType") functionType: String?): Observable<BaseObjectBean<InviteBean>>

    //获取授权绑定信息
    @GET("/consign/m/v2/getAuthorizedBind")
    fun getAuthorizedBind(@Query("phone") mobile: String?): Observable<BaseObjectBean<BindInfoBean>>

    /**
     * Like phoneLogin, accountLogin, aliGetMobileLogin and refreshToken, this call returns the
     * data part as a raw JsonObject rather than a typed bean. Any token or user fields in the
     * reply must be pulled out by name by the caller.
     */
    @POST("/consign/m/v2/wxMobileAuthorizedLogin")
    fun wxMobileAuthorizedLogin(@Body body: RequestBody): Observable<BaseObjectBean<JsonObject>>

    /**
     * 校验手机号是否存在
     */
    @GET("/consign/m/employeeInfo/getEmployeeByMobile")
    fun getEmployeeByMobile(@Query("mobile") phone: String?): Observable<BaseObjectBean<ApplyDataBean>>

    //阿里获取手机号登录
    @POST("/consign/m/v1/aliGetMobileLogin")
    fun aliGetMobileLogin(@Body body: RequestBody): Observable<BaseObjectBean<JsonObject>>

    //微信手机号登录绑定
    @POST("/consign/m/v2/wxMobileAuthorizedBind")
    fun wxMobileAuthorizedBind(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    //微信解绑
    @POST("/consign/m/v2/authorizedUnbind")
    fun authorizedUnbind(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    //账号密码登录
    @POST("/consign/m/v2/accountLogin")
    fun accountLogin(@Body body: RequestBody): Observable<BaseObjectBean<JsonObject>>

    //获取总部信息
    @GET("/consign/m/serviceRelation/v1/getHeadquarters")
    fun getHeadquarters(): Observable<BaseObjectBean<HeadquartersBean>>

    //卡片记录保存
    @POST("/content/m/cardRecord/v1/save")
    fun cardRecordSave(@Body body: RequestBody): Observable<BaseObjectBean<String>>

    /**
     * 上报日志
     */
    @POST("/log/m/reportLog/create")
    fun reportLogCreate(@Body body: RequestBody): Observable<BaseObjectBean<Any>>
    /**
     * 上报App启动页日志
     */
    @POST("/consign/m/appPageLoad/log/v1/create")
    fun appPageLoadCreate(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    /**
     * 创建或更新在线记录
     */
    @POST("/consign/m/appOnlineRecord/v1/createOrUpdate")
    fun createOrUpdate(@Body body: RequestBody): Observable<BaseObjectBean<Any>>

    /**
     * 创建图片标签
     */
    @POST("/consign/m/imageLabel/v1/create")
    fun imageLabelCreate(@Body body: RequestBody): Observable<BaseObjectBean<LabelBean.Label2Bean>>

    /**
     * 查询标签列表
     */
    @POST("/consign/m/imageLabel/v1/labelPageList")
    fun labelPageList(
        @Body body: RequestBody,
        @Query("pageNum") mPageNum: Int,
        @Query("pageSize") pageSize: Int): Observable<BaseObjectBean<BaseListBean<LabelBean.Label2Bean>>>

    /**
     * 摄像头信息列表
     */
    @POST("/consign/m/camera/control/v1/getInfoList")
    fun getInfoList(
        @Body body: RequestBody
    ): Observable<BaseObjectBean<JsonObject>>

    /**
     * 摄像头设备状态
     */
    @POST("/consign/m/camera/control/v1/getDeviceStatus")
    fun getDeviceStatus(
        @Body body: RequestBody
    ): Observable<BaseObjectBean<JsonObject>>

    /**
     * 摄像头图片列表
     */
    @POST("/consign/m/camera/control/v1/getPictureList")
    fun getPictureList(
        @Body body: RequestBody
    ): Observable<BaseObjectBean<JsonObject>>

    /**
     * 摄像头时间列表
     */
    @POST("/consign/m/camera/control/v1/getTimeList")
    fun getTimeList(
        @Body body: RequestBody
    ): Observable<BaseObjectBean<JsonObject>>

    /**
     * 获取直播地址
     */
    @POST("/consign/m/camera/control/v1/getLiveUrl")
    fun getLiveUrl(
        @Body body: RequestBody,
    ): Observable<BaseObjectBean<StreamBean>>

    /**
     * 开始控制
     */
    @POST("/consign/m/camera/control/v1/startControl")
    fun startControl(
        @Body body: RequestBody,
    ): Observable<BaseObjectBean<Any>>

    /**
     * 停止控制
     */
    @POST("/consign/m/camera/control/v1/stopControl")
    fun stopControl(
        @Body body: RequestBody,
    ): Observable<BaseObjectBean<Any>>

    /**
     * Fetches the business configuration for one project with a GET request. A null projectId is
     * left out of the query string instead of being sent as an empty value. The data part is
     * parsed into ConfigBean.
     */
    @GET("/consign/m/projectBusinessConfig/v1/getByProjectId")
    fun projectBusinessConfigGetByProjectId(
        @Query("projectId") projectId: String?
    ): Observable<BaseObjectBean<ConfigBean>>

    /**
     * 查询标签组列表
     */
    @POST("/consign/m/imageLabel/v1/labelGroupPageList")
    fun labelGroupPageList(
        @Body body: RequestBody,
        @Query("pageNum") mPageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<LabelGroupBean>>>

    /**
     * 查询所有标签列表
     */
    @POST("/consign/m/imageLabel/v1/allLabelPageList")
    fun allLabelPageList(
        @Body body: RequestBody,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<LabelBean>>>

    /**
     * 查询提示标签列表
     */
    @POST("/consign/m/imageLabel/v1/labelTipsPageList")
    fun labelTipsPageList(
        @Body body: RequestBody,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<LabelBean.Label2Bean>>>

    /**
     * 查询推荐标签列表
     */
    @POST("/consign/m/imageLabel/v1/recommendLabelPageList")
    fun recommendLabelPageList(
        @Body body: RequestBody,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<LabelBean.Label2Bean>>>

    /**
     * 差评弹窗
     */
    @POST("/consign/m/evaluate/v1/getEvaluatePopup")
    fun getEvaluatePopup(
        @Body body: RequestBody
    ): Observable<BaseObjectBean<EvaluateBean>>

    /**
     * 差评已读
     */
    @POST("/consign/m/evaluate/v1/updateBadEvaluateRead")
    fun updateBadEvaluateRead(
        @Body body: RequestBody
    ): Observable<BaseObjectBean<Any>>

    //主页弹框
    @POST("/content/m/popupWindowInfo/v1/currByPath")
    fun currByPath(@Body body: RequestBody?): Observable<BaseObjectBean<PopulBean>>

    //页面访问统计记录创建
    @POST("/consign/m/appVisitPageStatisticsLog/v1/create")
    fun appVisitPageStatisticsLogCreate(@Body body: RequestBody?): Observable<BaseObjectBean<Any>>
    //页面访问统计记录更新
    @POST("/consign/m/appVisitPageStatisticsLog/v1/update")
    fun appVisitPageStatisticsLogUpdate(@Body body: RequestBody?): Observable<BaseObjectBean<Any>>
    //页面访问浏览量更新
    @POST("/consign/m/appVisitPageStatisticsLog/v1/updatePageView")
    fun appVisitPageStatisticsLogUpdatePageView(@Body body: RequestBody?): Observable<BaseObjectBean<Any>>
    //点击弹窗（增加打开次数）
    @POST("/content/m/popupWindowInfo/v1/updateByAddOpenNumber")
    fun updateByAddOpenNumber(@Body body: RequestBody?): Observable<BaseObjectBean<Any>>

    //弹窗（更新停留时长）
    @POST("/content/m/popupWindowInfo/v1/updateStayTime")
    fun updateStayTime(@Query("recordId") recordId: String): Observable<BaseObjectBean<Any>>

    //查询所有类型
    @POST("/consign/m/appVisitPageStatisticsLog/v1/listAllType")
    fun listAllType(): Observable<BaseArrayBean<TypeBean>>
    @POST("/content/m/popupWindowInfo/v1/pathQueryPage")
    fun pathQueryPage(
        @Body body: RequestBody?,
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<PopulPageBean>>>

    /**
     * 获取产品列表
     */
    @POST("/content/m/product/v1/queryPage")
    fun getProductList(
        @Body body: RequestBody?,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<ProductBean>>>

    //上传文件
    @Multipart
    @POST("/consign/m/file/common/v1/uploadFile")
    fun uploadFile(
        @Part file: MultipartBody.Part?,
        @Query("scene") scene: String?,
        @Query("module") module: String?
    ): Observable<BaseArrayBean<FileUpdataBean>>

    //上传文件
    @Multipart
    @POST("/consign/m/file/common/v1/uploadFile")
    fun uploadFile2(
        @Part file: MultipartBody.Part?,
        @Query("scene") scene: String?,
        @Query("module") module: String?,
        @Query("ocrType") ocrType: String?
    ): Observable<BaseArrayBean<FileUpdataBean>>

    //上传文件
    @Multipart
    @POST("/consign/m/file/common/v1/uploadFile")
    fun uploadFile3(@Part file: MultipartBody.Part?,
                    @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<BaseArrayBean<FileUpdataBean>>




    //更新手机号
    @POST("/consign/m/employeeInfo/v1/updateMobile")
    fun updateMobile(@Body body: RequestBody?): Observable<BaseObjectBean<Any>>

    //更新公告提醒状态
    @POST("/consign/m/message/updateNoticeState")
    fun updateNoticeState(@Body body: RequestBody?): Observable<BaseObjectBean<Any>>

    //更新公告提醒状态新接口
    @POST("/consign/m/message/v2/updateNoticeStateV2")
    fun updateNoticeStateV2(@Body body: RequestBody?): Observable<BaseObjectBean<Any>>

    //根据参数key获取系统配置
    @GET("/consign/m/sysparams/v1/listByParamKey")
    fun listByParamKey(@Query("paramKey") paramKey: String): Observable<BaseObjectBean<SystemConfigBean>>

    //摄像头分页列表
    @POST("/consign/m/camera/v1/pageList")
    fun pageList(
        @Body body: RequestBody?,
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseObjectBean<BaseListBean<LiveBean>>>

    //获取海康 accessToken
    @GET("/consign/m/camera/hikvision/v1/getAccessToken")
    fun getAccessToken(): Observable<BaseObjectBean<JsonObject>>

    //获取取流token
    @GET("/consign/m/camera/hikvision/v1/getStreamExtractionToken")
    fun getStreamExtractionToken(): Observable<BaseObjectBean<JsonObject>>

    //获取通道编号
    @GET("/consign/m/camera/hikvision/v1/listChannelByDevSerial")
    fun listChannelByDevSerial(@Query("deviceSerial") deviceSerial: String): Observable<BaseArrayBean<HikvisionBean>>

    //直播地址
    @GET("/consign/m/camera/hikvision/v1/liveAddressLimit")
    fun liveAddressLimit(@Query("channelId") channelId: String): Observable<BaseObjectBean<JsonObject>>

    //获取直播地址
    @POST("/consign/m/camera/hikvision/v1/getLiveAddress")
    fun getLiveAddress(@Body body: RequestBody?): Observable<BaseObjectBean<JsonObject>>

    /**
     * Sends deviceSerial as a required query parameter on a GET request. The reply's data part is
     * kept as a raw JsonObject, so the caller reads the outcome by field name.
     */
    @GET("/consign/m/camera/hikvision/v1/encryptTurnOffOrOn")
    fun encryptTurnOffOrOn(@Query("deviceSerial") deviceSerial: String): Observable<BaseObjectBean<JsonObject>>

    /**
     * 下载文件
     */
    @Streaming
    @GET
    fun downloadStream(@Url url: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    @Streaming
    @GET
    fun downloadStream2(@Url url: String): Observable<ResponseBody>

    //下载验收报告
    @Streaming
    @GET("/consign/portal/AcceptanceCheck/v1/downloadCheckReport")
    fun downloadCheckReport(
        @Query("projectId") projectId: String,
        @Query("type") type: String
    ): Observable<ResponseBody>

    //更新操作指引标记
    @POST("/consign/m/employeeInfo/v1/updateOperationInstructionFlag")
    fun updateOperationInstructionFlag(@Body body: RequestBody?): Observable<BaseObjectBean<Any>>

}
