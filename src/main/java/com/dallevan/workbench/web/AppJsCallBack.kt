/*
 * Exposes native phone features to the web page as @JavascriptInterface methods on the WebView
 * managed by AgentWebUtils. Android runs bridge methods on a background thread, so most methods
 * parse their JSON argument there and then use runOnUiThread before touching dialogs, permissions,
 * activities or the window. A common path is: show an explanatory dialog, request runtime
 * permissions, dismiss the dialog in the callback, and act only when every permission was granted.
 * Asynchronous results such as location, permission outcome and the next offline record go back to
 * the page by evaluating a JavaScript call on the WebView; synchronous getters return JSON
 * strings. Shared state lives in this instance's fields, in MMKV keys and in App fields.
 */
package com.dallevan.workbench.web

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.ArrayMap
import android.view.WindowManager
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.location.Poi
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MixObject
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.dallevan.workbench.activity.DownloadActivity
import com.dallevan.workbench.activity.EventActivity
import com.dallevan.workbench.activity.Image2ctivity
import com.dallevan.workbench.activity.MsgActivity
import com.dallevan.workbench.activity.MsgListActivity
import com.dallevan.workbench.activity.Photo2Activity
import com.dallevan.workbench.activity.Photo3Activity
import com.dallevan.workbench.activity.PhotoActivity
import com.dallevan.workbench.activity.SignInActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.CardBean
import com.dallevan.workbench.bean.DouYinBean
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.bean.ProjectBean
import com.dallevan.workbench.bean.SchemeBean
import com.dallevan.workbench.bean.SiteBean
import com.dallevan.workbench.bean.message.FileBean
import com.dallevan.workbench.bean.message.MessageMainBean
import com.dallevan.workbench.bean.message.NorPhotoBean
import com.dallevan.workbench.bean.message.OpenCenterBean
import com.dallevan.workbench.bean.message.ShowToTopBean
import com.dallevan.workbench.bean.message.TakePhotoBean
import com.dallevan.workbench.bean.offline.BannerImageBean
import com.dallevan.workbench.bean.offline.PermissionsBean
import com.dallevan.workbench.bean.offline.PictureBaseBean
import com.dallevan.workbench.bean.offline.offLineDataBean
import com.dallevan.workbench.bean.poster.PosterActivityBean
import com.dallevan.workbench.bean.poster.PosterBean
import com.dallevan.workbench.bean.poster.PosterBuildBean
import com.dallevan.workbench.bean.poster.PosterComBean
import com.dallevan.workbench.bean.poster.PosterSignatureBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.constants.SDKConstants
import com.dallevan.workbench.dialog.Card2Dialog
import com.dallevan.workbench.dialog.DialogMap
import com.dallevan.workbench.dialog.Poster3Dialog
import com.dallevan.workbench.dialog.Poster4Dialog
import com.dallevan.workbench.dialog.Poster5Dialog
import com.dallevan.workbench.dialog.Poster6Dialog
import com.dallevan.workbench.dialog.PosterSignatureDialog
import com.dallevan.workbench.dialog.ProgressDialog
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.loginreg.LoginActivity
import com.dallevan.workbench.loginreg.ShareRegActivity
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.CoordinateTransformationUtils
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.MUtils
import com.dallevan.workbench.util.OpenFileUtils
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.util.StrUtils
import com.dallevan.workbench.util.ument.LoginUtils
import com.dallevan.workbench.util.ument.ShareUtils
import com.dallevan.workbench.util.ument.WXShareUtils
import com.dallevan.workbench.view.DialogUtils
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.hw.common.CommonAppConfig
import com.hw.common.bean.BaseArrayBean
import com.hw.common.bean.BaseObjectBean
import com.hw.common.event.EventMsg
import com.hw.common.manager.ActManager
import com.hw.common.utils.DownloadUtil
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.qiyukf.nimlib.sdk.RequestCallback
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.OnBotEventListener
import com.qiyukf.unicorn.api.OnMessageItemClickListener
import com.qiyukf.unicorn.api.QuickEntry
import com.qiyukf.unicorn.api.QuickEntryListener
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import com.tencent.mmkv.MMKV
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * One bridge instance serves one AgentWebUtils. Every native action reaches the page, activity and
 * WebView through agentWebUtils, so baseActivity must stay set for as long as the page can call
 * in; most methods dereference it with !!.
 */
class AppJsCallBack(internal val agentWebUtils: AgentWebUtils) {

    /**
     * Built once in init from the hosting activity. All share* bridge methods reuse it, so it
     * stays tied to the activity that existed at construction.
     */
    private val shareUtils: ShareUtils

    /**
     * Upload parameters from the most recent picker request (getPhoto, getMarkTagPhoto, getFile,
     * scanContract, takePhotos). Each new request overwrites the previous one, so only the latest
     * request's values are held.
     */
    var uploadParam: String? = null
    /**
     * Offline flag from the most recent picker request. getMarkTagPhoto and scanContract reset it
     * to an empty string; the others copy it from the bean.
     */
    var offline: String? = null
    /**
     * File type filter for getFile. It is replaced on every getFile call, and a missing filter
     * becomes an empty list rather than null.
     */
    var filterType = ArrayList<String>()

    /**
     * Pending delayed close scheduled by toChuli(1). It is cancelled and replaced on each new
     * request, so at most one close is pending per instance.
     */
    private var timer: Timer? = null
    /**
     * Message for the next RepeatDialog. differentPlaceLogin fills it, and toChuli(2) clears it
     * after the dialog is shown.
     */
    private var errorMsg: String = ""

    init {
        // Requires baseActivity to be non-null when the bridge is constructed; otherwise the !!
        // throws and the bridge is never created.
        shareUtils = ShareUtils(agentWebUtils.baseActivity!!)
    }

    /**
     * Image picker entry. The bean is parsed on the bridge thread, and its upload fields are
     * stored before anything runs on the UI thread. The permission request covers storage, camera
     * and microphone. If any permission is denied, the method only dismisses the dialog.
     */
    @JavascriptInterface
    fun getPhoto(json: String?) {
        MLog.v("getPhoto", json)
        val bean = JSON.parseObject(json, NorPhotoBean::class.java)
        uploadParam = bean.uploadParam
        offline = bean.offline
        agentWebUtils.baseActivity?.runOnUiThread {
            // The scene is read from uploadParam as a JSON map; a missing key falls back to an
            // empty string, which routes the request to the normal photo screen.
            val scene = StrUtils.jsonToMap(uploadParam)["scene"] ?: ""
            DialogUtils.showMyDialog(
                agentWebUtils.baseActivity!!,
                3
            )
            PermissionX.init(agentWebUtils.baseActivity!!)
                .permissions(
                    *PermissionUtils.external,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                )
                .onExplainRequestReason { scope: ExplainScope, deniedList: List<String?>? ->
                    scope.showRequestReasonDialog(
                        deniedList!!,
                        "需要申请相机权限",
                        "同意",
                        "拒绝"
                    )
                }
                .onForwardToSettings { scope: ForwardScope, deniedList: List<String?>? ->
                    scope.showForwardToSettingsDialog(
                        deniedList!!,
                        "您需要到设置开启权限",
                        "确定",
                        "拒绝"
                    )
                }
                .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                    DialogUtils.dismissMyDialong()
                    if (allGranted) {
                        // The three profile-image scenes go to AgentWebUtils' gallery with
                        // maxSelect and isCrop defaulting to 0 when absent. For example, scene
                        // "AVATAR" calls openGally("AVATAR", maxSelect, uploadType, isCrop), while
                        // scene "" or any other value opens PhotoActivity.
                        if (scene == "AVATAR" || scene == "BACKGROUNDIMG" || scene == "HOMEPAGEBACKGROUNDIMG") {
                            agentWebUtils.openGally(scene.toString(), bean.maxSelect?:0, bean.uploadType, bean.isCrop?:0)
                        } else {
                            getPhotoImg(bean)
                        }
                    }
                }


        }
    }

    /**
     * Passes the whole bean to PhotoActivity. The outcome returns through the activity's result
     * handling under request code 1000, not through this class.
     */
    private fun getPhotoImg(bean: NorPhotoBean) {
        var intent = Intent(agentWebUtils.baseActivity, PhotoActivity::class.java)
        intent.putExtra("norPhotoBean", bean)
        agentWebUtils.baseActivity?.startActivityForResult(intent, 1000)
    }

    /**
     * Tagged image picker. offline is cleared rather than copied from the bean. A missing required
     * field defaults to "0" before it is forwarded.
     */
    @JavascriptInterface
    fun getMarkTagPhoto(json: String?) {
        MLog.v("getMarkTagPhoto", json)
        val bean = JSON.parseObject(json, NorPhotoBean::class.java)
        uploadParam = bean.uploadParam
        offline = ""
        agentWebUtils.baseActivity?.runOnUiThread {
            toImg(bean.required ?: "0")
        }
    }

    /**
     * Must run on the UI thread, as PermissionX and the dialog need it. Only storage permissions
     * are requested here, unlike the camera-based pickers.
     */
    private fun toImg(required: String) {
        DialogUtils.showMyDialog(
            agentWebUtils.baseActivity!!,
            1
        )
        PermissionX.init(agentWebUtils.baseActivity!!)
            .permissions(*PermissionUtils.external)
            .onExplainRequestReason { scope: ExplainScope, deniedList: List<String?>? ->
                scope.showRequestReasonDialog(
                    deniedList!!,
                    "需要申请存储权限",
                    "同意",
                    "拒绝"
                )
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: List<String?>? ->
                scope.showForwardToSettingsDialog(
                    deniedList!!,
                    "您需要到设置开启权限",
                    "确定",
                    "拒绝"
                )
            }
            .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                DialogUtils.dismissMyDialong()
                if (allGranted) {
                    // These shared static results are cleared before each launch, so nothing from
                    // an earlier pick is present when Image2ctivity starts; its result comes back
                    // under request code 20002.
                    GaniConstants.outList = null
                    GaniConstants.outUri = null
                    GaniConstants.onUri = null
                    val intent = Intent(agentWebUtils.baseActivity, Image2ctivity::class.java)
                    intent.putExtra("required", required)
                    agentWebUtils.baseActivity?.startActivityForResult(intent, 20002)
                }
            }

    }

    /**
     * File picker. The filter is stored on this instance before the instance is handed to
     * GetFilePermissionListener, so the listener is created after filterType holds this request's
     * values.
     */
    @JavascriptInterface
    fun getFile(json: String) {
        MLog.v("getFile", json)
        val bean = JSON.parseObject(json, FileBean::class.java)
        uploadParam = bean.uploadParam
        offline = bean.offline
        agentWebUtils.baseActivity?.runOnUiThread {
            filterType = bean.filterType ?: ArrayList()
            PermissionUtils.external(agentWebUtils.baseActivity!!, GetFilePermissionListener(this))
        }
    }

    /**
     * Contract scan. It stores uploadParam and clears offline like getMarkTagPhoto, then requests
     * camera permissions and opens Photo3Activity.
     */
    @JavascriptInterface
    fun scanContract(json: String?) {
        MLog.v("scanContract", json)
        val bean = JSON.parseObject(json, TakePhotoBean::class.java)
        uploadParam = bean.uploadParam
        offline = ""
        agentWebUtils.baseActivity?.runOnUiThread {
            toPhoto3(bean)
        }
    }

    /**
     * Photo3Activity and the Photo2Activity launched by toPhoto2 both use request code 10000, so
     * the code alone does not tell the result handler which screen produced the result.
     */
    private fun toPhoto3(bean: TakePhotoBean) {
        DialogUtils.showMyDialog(agentWebUtils.baseActivity!!, 3)
        PermissionX.init(agentWebUtils.baseActivity!!)
            .permissions(
                *PermissionUtils.external,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
            .onExplainRequestReason { scope: ExplainScope, deniedList: List<String?>? ->
                scope.showRequestReasonDialog(deniedList!!, "需要申请相机权限", "同意", "拒绝")
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: List<String?>? ->
                scope.showForwardToSettingsDialog(
                    deniedList!!,
                    "您需要到设置开启权限",
                    "确定",
                    "拒绝"
                )
            }
            .request { allGranted: Boolean, _: List<String?>?, _: List<String?>? ->
                DialogUtils.dismissMyDialong()
                if (allGranted) {
                    val intent = Intent(agentWebUtils.baseActivity, Photo3Activity::class.java)
                    intent.putExtra("takePhotoBean", bean)
                    agentWebUtils.baseActivity?.startActivityForResult(intent, 10000)

                }
            }
    }


    /**
     * Multi-photo capture. Unlike scanContract, it keeps the bean's offline flag, and it opens
     * Photo2Activity.
     */
    @JavascriptInterface
    fun takePhotos(json: String?) {
        MLog.v("takePtotos", json)
        val bean = JSON.parseObject(json, TakePhotoBean::class.java)
        uploadParam = bean.uploadParam
        offline = bean.offline
        agentWebUtils.baseActivity?.runOnUiThread {
            toPhoto2(bean)
        }
    }

    private fun toPhoto2(bean: TakePhotoBean) {
        DialogUtils.showMyDialog(agentWebUtils.baseActivity!!, 3)
        PermissionX.init(agentWebUtils.baseActivity!!)
            .permissions(
                *PermissionUtils.external,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
            .onExplainRequestReason { scope: ExplainScope, deniedList: List<String?>? ->
                scope.showRequestReasonDialog(deniedList!!, "需要申请相机权限", "同意", "拒绝")
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: List<String?>? ->
                scope.showForwardToSettingsDialog(
                    deniedList!!,
                    "您需要到设置开启权限",
                    "确定",
                    "拒绝"
                )
            }
            .request { allGranted: Boolean, _: List<String?>?, _: List<String?>? ->
                DialogUtils.dismissMyDialong()
                if (allGranted) {
                    val intent = Intent(agentWebUtils.baseActivity, Photo2Activity::class.java)
                    intent.putExtra("takePhotoBean", bean)
                    agentWebUtils.baseActivity?.startActivityForResult(intent, 10000)

                }
            }
    }

    /**
     * Closes the current screen, except when the hosting activity is activity.MainActivity; there
     * it does nothing. If finish throws, the code falls back to WebView navigation through
     * agentWebUtils.back().
     */
    @JavascriptInterface
    fun back() {

        MLog.v("appjscallback back", agentWebUtils.baseActivity?.localClassName)
        agentWebUtils.baseActivity?.runOnUiThread {
            if (agentWebUtils.baseActivity?.localClassName != "activity.MainActivity")
                try {
                    agentWebUtils.baseActivity?.finish()
                } catch (e: Exception) {
                    agentWebUtils.back()
                }
        }
    }

    /**
     * Prefers navigating back inside the WebView. The activity is finished only when
     * agentWebUtils.back() returns false, and MainActivity is never closed from here.
     */
    @JavascriptInterface
    fun backPage() {
        MLog.v("appjscallback backPage", agentWebUtils.baseActivity?.localClassName)
        agentWebUtils.baseActivity?.runOnUiThread {
            if (agentWebUtils.baseActivity?.localClassName != "activity.MainActivity")
                if (!agentWebUtils.back())
                    agentWebUtils.baseActivity?.finish()
        }
    }

    /**
     * The MainActivity check runs on the bridge thread before posting. On other activities,
     * canBack is read with getString, which turns the number 1 into "1". So {"canBack":1} and
     * {"canBack":"1"} both enable back, and any other value disables it. A missing key is logged
     * and ignored.
     */
    @JavascriptInterface
    fun interceptBack(json: String) {
        MLog.v("interceptBack", json, agentWebUtils.baseActivity?.localClassName)
        if (agentWebUtils.baseActivity?.localClassName != "activity.MainActivity")
            agentWebUtils.baseActivity?.runOnUiThread {
                try {
                    //{"canBack":1}
                    val jObject = JSONObject(json)
                    val canBack = jObject.getString("canBack")
                    agentWebUtils.baseActivity?.setToBack("1" == canBack)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
    }

    /**
     * Requests a delayed close through the shared toChuli path, so this call is ignored once a
     * remote-login prompt has set App.timer.
     */
    @JavascriptInterface
    fun goHome() {
        MLog.v("appjscallback goHome", agentWebUtils.baseActivity?.localClassName)
        toChuli(1)
    }

    /**
     * Takes the message from the errorMsg field when the argument is JSON; otherwise the raw
     * argument becomes the message. For example, {"errorMsg":"A"} and plain A both show "A".
     */
    @JavascriptInterface
    fun differentPlaceLogin(data: String) {
        MLog.v("differentPlaceLogin", data, agentWebUtils.baseActivity?.localClassName)
        try {
            val jSONObject = JSONObject(data)
            val errorMsg = jSONObject.getString("errorMsg")
            this.errorMsg = errorMsg
        } catch (e: JSONException) {
            this.errorMsg = data
        }
        toChuli(2)
    }

    // 1：延时关闭当前页面；2：弹出异地登录提示
    @Synchronized
    private fun toChuli(type: Int) {
        // Synchronized because bridge calls can arrive on the bridge thread while the timer task
        // runs. App.timer gates both branches: type 2 stores 2 into it, so while it stays
        // non-zero, later goHome and differentPlaceLogin calls do nothing. Type 2 also cancels any
        // pending close, so the prompt is not followed by an automatic finish.
        if (type == 2 && App.timer == 0) {
            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
            App.timer = type
            // The dialog is shown, and errorMsg cleared, only when the activity still has a
            // window; otherwise the message stays for a later call, but App.timer is already set.
            if (agentWebUtils.baseActivity?.window != null) {
                RepeatDialog(agentWebUtils.baseActivity!! as Activity, errorMsg).show()
                errorMsg = ""
            }
        } else if (type == 1 && App.timer == 0) {
            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
            // A new Timer replaces any earlier one, so repeated goHome calls coalesce. With calls
            // 100 ms apart, the first is cancelled and the activity finishes 150 ms after the
            // second.
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    agentWebUtils.baseActivity?.runOnUiThread {
                        // The check runs when the timer fires, not when it is scheduled, using the
                        // class name at that moment.
                        if (agentWebUtils.baseActivity?.localClassName != "activity.MainActivity") {
                            try {
                                agentWebUtils.baseActivity?.finish()
                            } catch (e: Exception) {
                                agentWebUtils.back()
                            }
                        }
                    }
                }
            }, 150)
        }
    }

    /**
     * Opens the share-registration screen with the logged-in member's invitee code; the code is
     * null when no login bean is held.
     */
    @JavascriptInterface
    fun pushShare() {
        MLog.v("pushShare")
        agentWebUtils.baseActivity?.runOnUiThread {
            agentWebUtils.baseActivity?.startActivity(
                Intent(
                    agentWebUtils.baseActivity,
                    ShareRegActivity::class.java
                ).putExtra("inviteeCode", MemberManager.instane!!.loginBean?.inviteeCode)
            )
        }
    }

    /**
     * Logout order: LoginUtils.wxUnLogin runs first, then member state is cleared, then the login
     * screen starts, and finally the current activity finishes. LoginActivity therefore starts
     * with member state already cleared.
     */
    @JavascriptInterface
    fun pushLogin() {
        MLog.v("pushLogin")
        agentWebUtils.baseActivity?.runOnUiThread {
            LoginUtils.wxUnLogin(agentWebUtils.baseActivity!! as Activity)
            MemberManager.instane!!.logout()
            agentWebUtils.baseActivity?.startActivity(
                Intent(
                    agentWebUtils.baseActivity,
                    LoginActivity::class.java
                )
            )
            agentWebUtils.baseActivity?.finish()
        }
    }

    /**
     * The no-argument overload opens sign-in with empty project data and 0.0 coordinates.
     */
    @JavascriptInterface
    fun pushSignIn() {
        MLog.v("pushLogin")
        toSignIn()
    }

    /**
     * Reads project id, name, address, building and coordinates from JSON. Any parse error falls
     * back to the no-argument behaviour instead of failing.
     */
    @JavascriptInterface
    fun pushSignIn(data: String?) {//projectName buildingName latitude longitude
        MLog.v("pushLogin2",data)
        try {
            val bean = Gson().fromJson(data, ProjectBean::class.java)
            toSignIn(bean.id,bean.projectName,bean.projectAddress,bean.buildingName,bean.latitude,bean.longitude)
        } catch (e: Exception) {
            toSignIn()
        }
    }

    /**
     * Defaults let both pushSignIn overloads share one path. Storage and both location permissions
     * are needed; if any is refused, a centred toast is shown and SignInActivity is not opened.
     */
    private fun toSignIn(id: String?="", projectName: String?="", projectAddress: String?="", buildingName: String?="",latitude: Double?=0.0, longitude: Double?=0.0) {
        agentWebUtils.baseActivity?.runOnUiThread {
            DialogUtils.showMyDialog(agentWebUtils.baseActivity!!, 6)
            PermissionX.init(agentWebUtils.baseActivity!!)
                .permissions(*PermissionUtils.external,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                .request { allGranted: Boolean, _: List<String?>?, _: List<String?>? ->
                    DialogUtils.dismissMyDialong()
                    if (allGranted) {
                        if(agentWebUtils.baseActivity != null)
                        SignInActivity.foward(agentWebUtils.baseActivity!!,id,projectName,projectAddress,buildingName,latitude,longitude)
                    } else
                        ToastUtil.showAtCenter(agentWebUtils.baseActivity, "地理位置授权失败")

                }
        }

    }

    /**
     * Only posts an event and does not touch the UI thread; openCenter posts the same event.
     */
    @JavascriptInterface
    fun pushRoleList() {
        EventBus.getDefault().post(OpenCenterBean())
    }

    @JavascriptInterface
    fun pushMsg() {
        agentWebUtils.baseActivity?.runOnUiThread {
            agentWebUtils.baseActivity?.startActivity(
                Intent(
                    agentWebUtils.baseActivity,
                    MsgListActivity::class.java
                )
            )
        }
    }

    /**
     * The camera, microphone and storage grant must come before the customer-service session
     * opens; if any is denied, OpenQiyun is not reached.
     */
    @JavascriptInterface
    fun openService() {
        MLog.v("openService")
        agentWebUtils.baseActivity?.runOnUiThread {
            DialogUtils.showMyDialog(agentWebUtils.baseActivity!!, 3)
            PermissionX.init(agentWebUtils.baseActivity!!)
                .permissions(
                    *PermissionUtils.external,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                )
                .onExplainRequestReason { scope: ExplainScope, deniedList: List<String?>? ->
                    scope.showRequestReasonDialog(
                        deniedList!!,
                        "需要申请相机权限",
                        "同意",
                        "拒绝"
                    )
                }
                .onForwardToSettings { scope: ForwardScope, deniedList: List<String?>? ->
                    scope.showForwardToSettingsDialog(
                        deniedList!!,
                        "您需要到设置开启权限",
                        "确定",
                        "拒绝"
                    )
                }
                .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                    DialogUtils.dismissMyDialong()
                    if (allGranted)
                        OpenQiyun()
                }
        }
    }

    /**
     * Configures the Unicorn customer-service SDK with the logged-in member, then opens its chat
     * screen. updateOptions runs before setUserInfo, so the callbacks and UI settings are in place
     * when the service activity opens from onSuccess.
     */
    private fun OpenQiyun() {
        val info = YSFUserInfo()
        info.userId = MemberManager.instane!!.loginBean?.id
        info.authToken = "auth-token-from-user-server"
        // The user data is a JSON array of key/value entries built by string interpolation from
        // the login bean. A missing bean inserts the text null into each value, and email is
        // always sent empty.
        info.data =
            "[{\"key\":\"real_name\", \"value\":\"${MemberManager.instane!!.loginBean?.name}\"},{\"key\":\"mobile_phone\", \"value\":\"${MemberManager.instane!!.loginBean?.mobile}\"},{\"key\":\"email\", \"value\":\"\"},{\"key\":\"avatar\", \"value\":\"${MemberManager.instane!!.loginBean?.avatar}\"},{\"type\":\"crm_param\", \"index\":0, \"key\":\"source_type\", \"value\":\"6\", \"label\":\"访客来源\"}]"

        val options = YSFOptions()
        options.statusBarNotificationConfig = StatusBarNotificationConfig()

        val customization = UICustomization()
        customization.rightAvatar = MemberManager.instane!!.loginBean?.avatar
        options.uiCustomization = customization

        //捷径定制化 ID
        options.templateId = SDKConstants.Qiyu.TEMPLATE_ID

        // Quick-entry taps, message link taps and bot link taps all open the URL through
        // WebUtils.toWeb in this app's own web screen.
        options.quickEntryListener = object : QuickEntryListener {
            // 入口被点击
            override fun onClick(context: Context?, entryUrl: String, entry: QuickEntry?) {
                MLog.v(
                    "quickEntryListener",
                    entryUrl,
                    entry?.getId(),
                    entry?.getName(),
                    entry?.iconUrl
                )
                WebUtils.toWeb(agentWebUtils.baseActivity!! as Activity, entryUrl)
            }
        }
        options.onMessageItemClickListener = OnMessageItemClickListener { context, url ->
            MLog.v("onMessageItemClickListener", url)
            WebUtils.toWeb(agentWebUtils.baseActivity!! as Activity, url)
        }

        options.onBotEventListener = object : OnBotEventListener() {
            override fun onUrlClick(context: Context?, url: String): Boolean {
                MLog.v("onBotEventListener", url)
                WebUtils.toWeb(agentWebUtils.baseActivity!! as Activity, url)
                // After opening the URL itself, the bot listener still returns the base class's
                // result, so the return value of this override is left to the SDK's default.
                return super.onUrlClick(context, url)
            }
        }


        Unicorn.updateOptions(options)

        Unicorn.setUserInfo(info, object : RequestCallback<Void> {
            override fun onSuccess(param: Void?) {
                MLog.v("openServiceActivity")
                val urlData = "activity.MainActivity"
                val sourceTitle = "首页"
                val sendToOnlineService = "custom information string"
                val source = ConsultSource(urlData, sourceTitle, sendToOnlineService)
                source.shortcutTemplateId = SDKConstants.Qiyu.SHORTCUT_TEMPLATE_ID
                // The chat screen opens only after user info is accepted; onFailed and onException
                // only log, so the page gets no feedback on failure.
                Unicorn.openServiceActivity(
                    agentWebUtils.baseActivity,
                    "在线客服",
                    source
                )
            }

            override fun onFailed(code: Int) {
                MLog.v("errorCode", code)
            }

            override fun onException(exception: Throwable) {
                MLog.v("errorCode", exception.message)
            }
        })
    }

    @JavascriptInterface
    fun routerChange(u: String) {
        val url = if (u.startsWith("https://") || u.startsWith("http://")) u else HostManager.getH5Host() + if (u[0] == '/') u else "/$u"
        MLog.v("routerChange url:", u, agentWebUtils.startUrl, agentWebUtils.baseActivity?.localClassName)
        // No navigation happens when the route is already contained in this page's start URL.
        // Video URLs open in a player instead of a new WebActivity.
        if(!agentWebUtils.startUrl.contains(url))
        if (!OpenFileUtils.isVideo(url)) {
                    agentWebUtils.baseActivity?.runOnUiThread {
                            // A URL carrying isHiddenNav=1 opens through forward2; every other
                            // page opens through forward.
                            if (url.contains("isHiddenNav=1"))
                                WebActivity.forward2(agentWebUtils.baseActivity, "", url)
                            else
                                WebActivity.forward(agentWebUtils.baseActivity, "", url)
                    }
        } else {
            OpenFileUtils.openVideo(agentWebUtils.baseActivity, url)
        }
    }

    /**
     * Returns the stored raw login string when present; otherwise it serialises the login bean
     * with Gson. Any exception, including a missing MemberManager instance, yields "{}".
     */
    @JavascriptInterface
    fun getUserData(): String {
        MLog.v("getUserData==========")
       return try{
            if(MemberManager.instane!!.loginBeanString.isNullOrEmpty())
            Gson().toJson(MemberManager.instane!!.loginBean)
            else
                MemberManager.instane!!.loginBeanString!!
        } catch (e: Exception) {
            "{}"
        }
    }

    /**
     * Serialises the member's selected role. Any exception returns "{}", so the page always
     * receives JSON text.
     */
    @JavascriptInterface
    fun getUserRoleData(): String {
        return try {
            MLog.v("getUserRoleData==========")
            Gson().toJson(MemberManager.instane!!.selectRule)
        } catch (e: Exception) {
            "{}"
        }
    }

    @JavascriptInterface
    fun getVersion() :String{
        return CommonAppConfig.getInstance().version

    }

    /**
     * On success the chosen project is posted as a CHOOSE_PROJECT event and the activity closes. A
     * parse failure is swallowed, and the activity then stays open.
     */
    @JavascriptInterface
    fun sendData(data: String?) {
        MLog.v("sendData")
        agentWebUtils.baseActivity?.runOnUiThread {
            try {
                val bean = Gson().fromJson(data, ProjectBean::class.java)
                EventBus.getDefault().post(EventMsg("CHOOSE_PROJECT", bean))
                agentWebUtils.baseActivity?.finish()
            } catch (e: Exception) {

            }
        }

    }

    /**
     * The mobile key is required; a missing key or invalid JSON stops before any dialog. The
     * permission request uses the application context, and the number is handed to
     * CallPhonePermissionListener together with this instance.
     */
    @JavascriptInterface
    fun callPhone(data: String?) {
        MLog.v("callPhone", data)
        agentWebUtils.baseActivity?.runOnUiThread {
            try {
                val data = data ?: ""
                val jObject = JSONObject(data)
                val mobile = jObject.getString("mobile")
                DialogUtils.showMyDialog(
                    agentWebUtils.baseActivity!!,
                    4
                )
                XXPermissions.with(App.cxt!!)
                    .permission(PermissionLists.getCallPhonePermission())
                    .request(CallPhonePermissionListener(this, mobile))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Coordinates are passed to DialogMap as strings exactly as read, and no numeric check is made
     * here.
     */
    @JavascriptInterface
    fun openMap(data: String?) {
        MLog.v("openMap", data)
        agentWebUtils.baseActivity?.runOnUiThread {
            try {
                //{"latitude":"1234","longitude":"5678"}
                val data = data ?: ""
                val jObject = JSONObject(data)
                val latitude = jObject.getString("latitude")
                val longitude = jObject.getString("longitude")
                if (agentWebUtils.baseActivity != null)
                    DialogMap(agentWebUtils.baseActivity!!, latitude, longitude).show()
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Going through JSONObject first rejects anything that is not a JSON object before Gson runs.
     * On success the member's bean is replaced and CHANGE_USER_DATA is posted; any failure leaves
     * the current bean untouched.
     */
    @JavascriptInterface
    fun updateUserData(data: String?) {
        MLog.v("updateUserData", data)
        try {
            val data = data ?: ""
            val jObject = JSONObject(data)
            val bean = Gson().fromJson(jObject.toString(), LoginBean::class.java)
            if (bean != null) {
                MemberManager.instane!!.loginBean = bean
                EventBus.getDefault()
                    .post(EventMsg("CHANGE_USER_DATA"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The JSON is only forwarded to SaveImagePermissionListener together with this instance, after
     * storage permission is checked.
     */
    @JavascriptInterface
    fun saveImage(json: String) {
        MLog.v("saveImage", json)
        agentWebUtils.baseActivity?.runOnUiThread {
            PermissionUtils.external(
                agentWebUtils.baseActivity!!,
                SaveImagePermissionListener(this, json)
            )
        }
    }

    /**
     * Saves a remote image or video into the phone gallery. It needs a non-empty path key and
     * returns silently otherwise. The file is downloaded into the app-specific Downloads or
     * Pictures directory under a gani subfolder, then registered with the gallery. The loading
     * dialog shown here is dismissed on both the success and the failure callback.
     */
    fun downloadFile3(json: String) {
        val path = try {
            val jObject = JSONObject(json)
            jObject.getString("path")
        } catch (e: JSONException) {
            return
        }
        if (path.isEmpty())
            return
        agentWebUtils.baseActivity?.showLoadingDialog()
        val isVideo = OpenFileUtils.isVideo(path)
        // 视频存入下载目录，图片存入图片目录
        val dirType = if (isVideo) Environment.DIRECTORY_DOWNLOADS else Environment.DIRECTORY_PICTURES
        val targetPath: String = agentWebUtils.baseActivity!!.getExternalFilesDir(dirType)!!
            .path + "/gani/"
        val targetDir = File(targetPath)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        MLog.v("path:$path, targetPath:$targetPath")
        // Both callbacks switch to the UI thread because the toasts and dialogs need it.
        DownloadUtil().download3(path, targetPath, object : DownloadUtil.DownloadListener {
            override fun onDownloadSuccess(path: String) {
                agentWebUtils.baseActivity?.runOnUiThread {
                    MLog.v("path:$path")
                    val file = File(path)
                    if (isVideo) {
                        // Videos go through MUtils.saveVideoToGallery, and the returned Uri is
                        // broadcast for media scanning; images are inserted through MediaStore and
                        // their file Uri is broadcast.
                        val uri: Uri = MUtils.saveVideoToGallery(
                            agentWebUtils.baseActivity,
                            file,
                            file.name,
                            "Downloaded by MyApp"
                        )
                        agentWebUtils.baseActivity?.sendBroadcast(
                            Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri)
                        )
                        ToastUtil.show(agentWebUtils.baseActivity, "视频已保存至手机相册")
                    } else {
                        // Only FileNotFoundException is caught here. In that case the success
                        // toast is skipped, but the loading dialog is still dismissed below.
                        try {
                            MediaStore.Images.Media.insertImage(
                                agentWebUtils.baseActivity?.contentResolver,
                                file.absolutePath,
                                file.name,
                                null
                            )
                            agentWebUtils.baseActivity?.sendBroadcast(
                                Intent(
                                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                    Uri.fromFile(File(file.path))
                                )
                            )
                            ToastUtil.show(agentWebUtils.baseActivity, "图片已保存至手机相册")
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                    agentWebUtils.baseActivity?.disMissLoadingDialog()
                }
            }

            override fun onDownloading(progress: Int) {
            }

            override fun onDownloadFailed() {
                agentWebUtils.baseActivity?.runOnUiThread {
                    agentWebUtils.baseActivity?.disMissLoadingDialog()
                    ToastUtil.showAtCenter(agentWebUtils.baseActivity, "图片下载失败")
                }
            }
        })
    }

    /**
     * Storage permission is checked before DownloadFilePermissionListener receives the JSON and
     * this instance.
     */
    @JavascriptInterface
    fun downloadFile(json: String) {
        MLog.v("downloadFile:", json)
        agentWebUtils.baseActivity?.runOnUiThread {
            PermissionUtils.external(
                agentWebUtils.baseActivity!!,
                DownloadFilePermissionListener(this, json)
            )
        }
    }


    /**
     * With isJson true, the path key is required and fileName is optional; if fileName is missing,
     * it stays empty for download4. With isJson false, json itself is the URL and the name becomes
     * "file_" plus the current milliseconds. Files go into Downloads/<member mobile>/ inside app
     * storage.
     */
    fun downloadFile2(json: String, isJson: Boolean, isOpen: Boolean = false) {
        var path = ""
        var fileName = ""
        if (isJson) {
            try {
                val jObject = JSONObject(json)
                try {
                    fileName = jObject.getString("fileName")
                } catch (_: java.lang.Exception) {
                }
                path = jObject.getString("path")
            } catch (e: JSONException) {
                return
            }
            if (path.isEmpty())
                return
        } else {
            path = json
            fileName = "file_" + System.currentTimeMillis()
        }
        var targetPath: String = agentWebUtils.baseActivity!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
            .path + "/" + MemberManager.instane!!.loginBean?.mobile + "/"
        // A non-cancellable progress dialog follows the download through onDownloading and is
        // dismissed on both success and failure.
        val progressDialog = ProgressDialog(agentWebUtils.baseActivity!!)
        progressDialog.setCancelable(false)
        progressDialog.show()
        val targetDir = File(targetPath)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        MLog.v("path:$path, targetPath:$targetPath")
        DownloadUtil().download4(
            path, targetPath, fileName, object : DownloadUtil.DownloadListener {
                // The callback parameter is path2, so the outer source path stays distinct from
                // the saved file path.
                override fun onDownloadSuccess(path2: String) {
                    agentWebUtils.baseActivity?.runOnUiThread {
                        MLog.v("path:$path2")
                        agentWebUtils.baseActivity?.disMissLoadingDialog()
                        ToastUtil.showLong(
                            agentWebUtils.baseActivity,
                            "文件已保存至下载中心，查看路径：回到“知识库首页”->点击右上角的“下载”"
                        )
                        progressDialog.dismiss()
                        // When isOpen is set, the saved file is opened with the intent from
                        // OpenFileUtils.openFile. If startActivity throws, a second intent built
                        // with the extra true flag is tried. A null intent or a second failure
                        // shows the cannot-open toast.
                        if (isOpen) {
                            var intent = OpenFileUtils.openFile(path2)
                            if (intent != null) {
                                try {
                                    agentWebUtils.baseActivity?.startActivity(intent)
                                } catch (e: Exception) {
                                    intent = OpenFileUtils.openFile(path2, true)
                                    if (intent != null) {
                                        try {
                                            agentWebUtils.baseActivity?.startActivity(intent)
                                        } catch (e: Exception) {
                                            ToastUtil.showAtCenter(
                                                agentWebUtils.baseActivity,
                                                "打开不了本文件！"
                                            )
                                        }
                                    } else {
                                        ToastUtil.showAtCenter(
                                            agentWebUtils.baseActivity,
                                            "打开不了本文件！"
                                        )
                                    }
                                }
                            } else {
                                ToastUtil.showAtCenter(
                                    agentWebUtils.baseActivity,
                                    "打开不了本文件！"
                                )
                            }
                        }

                    }

                }

                override fun onDownloading(progress: Int) {
                    agentWebUtils.baseActivity?.runOnUiThread {
                        progressDialog.updataProgress(progress)
                    }
                }

                override fun onDownloadFailed() {
                    agentWebUtils.baseActivity?.runOnUiThread {
                        agentWebUtils.baseActivity?.disMissLoadingDialog()
                        ToastUtil.showAtCenter(agentWebUtils.baseActivity, "文件下载失败")
                        progressDialog.dismiss()
                    }
                }
            }
        )

    }

    /**
     * Storage permission is checked before PreviewFilePermissionListener gets the JSON and this
     * instance.
     */
    @JavascriptInterface
    fun previewFile(json: String) {
        MLog.v("previewFile:", json)
        agentWebUtils.baseActivity?.runOnUiThread {
            PermissionUtils.external(agentWebUtils.baseActivity!!,PreviewFilePermissionListener(this, json))
        }
    }

    /**
     * The share* bridge methods forward the raw JSON unparsed to ShareUtils with a type tag, and
     * they do not switch threads first.
     */
    @JavascriptInterface
    fun shareImage(json: String?) {
        shareUtils.doShare(ShareUtils.SHARE_TYPE.NET_IMAGE, json)
    }

    @JavascriptInterface
    fun shareText(json: String?) {
        MLog.v("shareText", json)
        // Enterprise WeChat text goes through WXShareUtils.sendSystem2, with a fallback text when
        // text is null. Other media types, or JSON that Gson cannot read, fall through to the
        // generic text share with the original JSON.
        agentWebUtils.baseActivity?.runOnUiThread {
            try {
                val shareContent = Gson().fromJson(json, ShareUtils.ShareContent::class.java)
                if (shareContent.mediaType === SHARE_MEDIA.WXWORK) {
                    val txt = shareContent.text
                    WXShareUtils.sendSystem2(txt ?: "无数据")
                } else {
                    shareUtils.doShare(ShareUtils.SHARE_TYPE.TEXT, json)
                }
            } catch (e: Exception) {
                shareUtils.doShare(ShareUtils.SHARE_TYPE.TEXT, json)
            }

        }
    }

    @JavascriptInterface
    fun shareBase64Image(json: String?) {
        shareUtils.doShare(ShareUtils.SHARE_TYPE.BASE64_IMAGE, json)
    }

    @JavascriptInterface
    fun shareWebpage(json: String?) {
        shareUtils.doShare(ShareUtils.SHARE_TYPE.URL, json)
    }

    @JavascriptInterface
    fun shareVedio(json: String?) {
        shareUtils.doShare(ShareUtils.SHARE_TYPE.NET_VIDEO, json)
    }

    @JavascriptInterface
    fun shareMiniProgram(json: String?) {
        shareUtils.doShare(ShareUtils.SHARE_TYPE.MINIP, json)
    }

    /**
     * Both userName and path must be present and non-empty; a missing key raises JSONException,
     * which is ignored.
     */
    @JavascriptInterface
    fun launchMiniProgram(json: String?) {
        MLog.v("launchMiniProgram", json)

        agentWebUtils.baseActivity?.runOnUiThread {

            try {
                val jObject = JSONObject(json)
                val wechatId = jObject.getString("userName")
                val wechatPath = jObject.getString("path")
                if (wechatId.isNotEmpty() && wechatPath.isNotEmpty()) {
                    WXShareUtils.toLaunchMini(wechatId, wechatPath)
                }
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Returns App.deviceToken as is.
     */
    @JavascriptInterface
    fun getDeviceToken(): String {
        return App.deviceToken
    }

    /**
     * Only sets setTagBack(true) on the hosting activity.
     */
    @JavascriptInterface
    fun listeningNotification() {
        MLog.v("listeningNotification")
        agentWebUtils.baseActivity?.setTagBack(true)
    }

    /**
     * The raw JSON is passed unchanged to ActManager.backToTagActivity.
     */
    @JavascriptInterface
    fun postNotification(json: String?) {
        MLog.v("postNotification", json)
        ActManager.getInstane().backToTagActivity(json)
    }


    /**
     * A fresh fix is requested only when both cached coordinates are 0.0 and LLUtils.ll3() returns
     * true; in every other case the cached App coordinates are sent back immediately.
     */
    @JavascriptInterface
    fun getLocation() {
        MLog.v("getLocation", App.latitude, App.longitude)
        agentWebUtils.baseActivity?.runOnUiThread {
            if (App.latitude == 0.0 && App.longitude == 0.0)
                if (LLUtils.ll3()) {
                    getLoc()
                } else
                    setLocation()
            else
                setLocation()
        }
    }

    /**
     * After camera and storage are granted, the scan starts with request code 5555, so the result
     * reaches the activity's result handling rather than this class.
     */
    private fun getP() {
        DialogUtils.showMyDialog(agentWebUtils.baseActivity!!, 5)
        PermissionX.init(agentWebUtils.baseActivity!!)
            .permissions(*PermissionUtils.external, Manifest.permission.CAMERA)
            .onExplainRequestReason { scope: ExplainScope, deniedList: List<String?>? ->
                scope.showRequestReasonDialog(
                    deniedList!!,
                    "需要申请相机权限",
                    "同意",
                    "拒绝"
                )
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: List<String?>? ->
                scope.showForwardToSettingsDialog(
                    deniedList!!,
                    "您需要到设置开启权限",
                    "确定",
                    "拒绝"
                )
            }
            .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                DialogUtils.dismissMyDialong()
                if (allGranted) {
                    val options =
                        HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0)
                            .create()
                    ScanUtil.startScan(
                        agentWebUtils.baseActivity,
                        5555,
                        options
                    )
                }
            }
    }

    /**
     * The data argument is only logged; scanning options are fixed in getP.
     */
    @JavascriptInterface
    fun scan(data: String?) {
        MLog.v("scan", data)
        agentWebUtils.baseActivity?.runOnUiThread {
            getP()
        }
    }

    /**
     * Opens the download list screen; data is only logged.
     */
    @JavascriptInterface
    fun downLoadCenter(data: String?) {
        MLog.v("downLoadCenter", data)
        agentWebUtils.baseActivity?.runOnUiThread {
            agentWebUtils.baseActivity?.startActivity(
                Intent(
                    agentWebUtils.baseActivity,
                    DownloadActivity::class.java
                )
            )

        }
    }

    /**
     * An empty title, a missing key or invalid JSON leaves the current title unchanged.
     */
    @JavascriptInterface
    fun setTitle(data: String?) {
        agentWebUtils.baseActivity?.runOnUiThread {
            try {
                val data = data ?: ""
                val obj = JSONObject(data)
                val title = obj.getString("title")
                if (title.isNotEmpty()) {
                    agentWebUtils.tv_title?.setText(title)
                }
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Only logs the argument and performs no other action.
     */
    @JavascriptInterface
    fun cameraLive(data: String?) {
        MLog.v("cameraLive", data)
    }

    /**
     * The bean is parsed on the UI thread, and EventActivity receives it as an extra.
     */
    @JavascriptInterface
    fun previewPoster(json: String) {
        MLog.v("previewPoster", json)
        agentWebUtils.baseActivity?.runOnUiThread {
            val bean = JSON.parseObject(json, PosterActivityBean::class.java)
            val intent = Intent(agentWebUtils.baseActivity, EventActivity::class.java)
            intent.putExtra("posterActivityBean", bean)
            agentWebUtils.baseActivity?.startActivity(intent)
        }

    }

    /**
     * Dispatches on the type field. "product", "case" and "site" all use SiteBean with
     * Poster6Dialog. "evaluate" loads banners first. The three order types load the member's QR
     * code first. A missing type becomes an empty string and, like any unknown type, does nothing.
     * The hosting activity must be a FragmentActivity for the casts.
     */
    @JavascriptInterface
    fun drawPoster(data: String) {
        MLog.v("drawPoster", data)
        agentWebUtils.baseActivity?.runOnUiThread {
            val type = try {
                val jObject = JSONObject(data)
                jObject.getString("type")
            } catch (e: JSONException) {
                ""
            }
            when (type) {
                "product" -> {
                    val bean = JSON.parseObject(data, SiteBean::class.java)
                    Poster6Dialog(agentWebUtils.baseActivity!! as FragmentActivity, bean).show()
                }
                "card" -> {
                    val bean = JSON.parseObject(data, CardBean::class.java)
                    Card2Dialog(agentWebUtils.baseActivity!! as FragmentActivity, bean).show()
                }
                "case" -> {
                    val bean = JSON.parseObject(data, SiteBean::class.java)
                    Poster6Dialog(agentWebUtils.baseActivity!! as FragmentActivity, bean).show()
                }
                "site" -> {
                    val bean = JSON.parseObject(data, SiteBean::class.java)
                    Poster6Dialog(agentWebUtils.baseActivity!! as FragmentActivity, bean).show()
                }
                "evaluate" -> {
                    val bean1 = JSON.parseObject(data, PosterComBean::class.java)
                    evalPoster(bean1)
                }
                "signature" -> {
                    val bean = JSON.parseObject(data, PosterSignatureBean::class.java)
                    PosterSignatureDialog(
                        agentWebUtils.baseActivity!! as FragmentActivity,
                        bean
                    ).show()
                }
                "bulkOrder", "dailyOrder", "allOrder" -> {
                    val bean = JSON.parseObject(data, PosterBean::class.java)
                    getInfo(bean)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Loads banner images on an IO thread and shows the poster on the main thread. An empty list,
     * a null list or either failure callback still shows the poster with no banners; the String
     * overload of onSuccees shows that message in RepeatDialog instead.
     */
    private fun evalPoster(bean1: PosterComBean) {
        RetrofitClient.getInstance()!!.sysApi!!.listAll(12)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseArrayObserver<BannerImageBean>() {
                override fun onSuccees(t: BaseArrayBean<BannerImageBean>) {
                    if (t.data == null || t.data?.size == 0) {
                        Poster3Dialog(
                            agentWebUtils.baseActivity!!,
                            bean1,
                            ArrayList<BannerImageBean>()
                        ).show()
                    } else {
                        Poster3Dialog(agentWebUtils.baseActivity!!, bean1, t.data!!).show()
                    }
                }

                override fun onSuccees(msg: String) {
                    if (agentWebUtils.baseActivity != null) {
                        RepeatDialog(agentWebUtils!!.baseActivity!! as Activity, msg).show()
                    }
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    Poster3Dialog(
                        agentWebUtils.baseActivity!!,
                        bean1,
                        ArrayList<BannerImageBean>()
                    ).show()
                }

                override fun onFailure(t: BaseArrayBean<BannerImageBean>) {
                    Poster3Dialog(
                        agentWebUtils.baseActivity!!,
                        bean1,
                        ArrayList<BannerImageBean>()
                    ).show()
                }
            })
    }

    /**
     * path is the QR code reference for the poster; callers pass an empty string when it could not
     * be obtained.
     */
    private fun showPoster(bean: PosterBean, path: String?) {
        Poster4Dialog(agentWebUtils.baseActivity!!, bean, path).show()
    }

    /**
     * With no remembered login phone in MMKV, the poster is shown at once without a QR code.
     * Otherwise the current user is fetched and their popularizeQrcode is used, with failures
     * falling back to an empty path.
     */
    private fun getInfo(bean: PosterBean) {
        if (MMKV.defaultMMKV().decodeString("KEY_SAVE_LAST_LOGIN_PHONE", "").isEmpty())
            showPoster(bean, "")
        else
            RetrofitClient.getInstance()!!.sysApi!!.getCurrentLoginUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<LoginBean>() {
                    override fun onSuccees(t: BaseObjectBean<LoginBean>) {
                        showPoster(bean, t.data?.popularizeQrcode)
                    }

                    override fun onSuccees(msg: String) {
                        if (agentWebUtils.baseActivity != null) {
                            RepeatDialog(agentWebUtils!!.baseActivity!! as Activity, msg).show()
                        }
                    }

                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                        showPoster(bean, "")
                    }

                    override fun onFailure(t: BaseObjectBean<LoginBean>) {
                        showPoster(bean, "")
                    }
                })
    }

    /**
     * Copies the argument text unchanged.
     */
    @JavascriptInterface
    fun copyUrl(data: String) {
        MLog.v("copyUrl", data)
        agentWebUtils.baseActivity?.runOnUiThread {
            APPUtils.copyStr(agentWebUtils.baseActivity!!, data)
        }
    }


    /**
     * Storage permission is checked before DownloadStreamPermissionListener receives the data and
     * this instance.
     */
    @JavascriptInterface
    fun downloadStream(data: String) {
        MLog.v("downloadStream", data)
        // 申请存储权限
        agentWebUtils.baseActivity?.runOnUiThread {
            PermissionUtils.external(
                agentWebUtils.baseActivity!!,
                DownloadStreamPermissionListener(data, this)
            )
        }
    }

    /**
     * Internal so code in the same module can start the request. The response body is handed to
     * downStream2 on the main thread, and an error shows a toast only.
     */
    internal fun downStream(path: String, map: Map<String, String>, fileName: String, type: String) {
        MLog.v("downStream", map, path)
        RetrofitClient.getInstance()!!.sysApi!!.downloadStream(path, map)
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: ResponseBody) {
                    downStream2(t, fileName, type)
                }

                override fun onError(e: Throwable) {
                    ToastUtil.show(agentWebUtils.baseActivity!!, "请求失败！")
                }

                override fun onComplete() {

                }

            })
    }

    /**
     * Runs on the main thread, so it can show the non-cancellable progress dialog. The body is
     * then written off the main thread in a GlobalScope coroutine that receives the dialog and
     * this instance, with the target being the app's Downloads/gani/ folder.
     */
    private fun downStream2(t: ResponseBody, fileName: String, type: String) {
        val SDPath: String = agentWebUtils.baseActivity!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
            .path + "/gani/"
        val progressDialog = ProgressDialog(agentWebUtils.baseActivity!!)
        progressDialog.setCancelable(false)
        progressDialog.show()
        val targetPath = SDPath
        val targetDir = File(targetPath)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        GlobalScope.launch {
            downStream2Block(t, targetPath, fileName, this@AppJsCallBack, progressDialog, type)
        }
    }


    /**
     * The bean is parsed on the bridge thread; only the dialog is shown on the UI thread.
     */
    @JavascriptInterface
    fun drawRankPoster(data: String) {
        MLog.v("drawRankPoster", data)
        val bean = JSON.parseObject(data, PosterBuildBean::class.java)
        agentWebUtils.baseActivity?.runOnUiThread {
            Poster5Dialog(agentWebUtils.baseActivity!!, bean).show()
        }
    }

    /**
     * Shooting mode string, "1" by default. setVideoSize stores it as text, so {"shootWay":2}
     * stores "2", and invalid JSON or a missing key resets it to "1".
     */
    var shootWay: String = "1"

    @JavascriptInterface
    fun setVideoSize(data: String) {
        MLog.v("setVideoSize", data)
        try {
            //{"shootWay":1}
            val jObject = JSONObject(data)
            shootWay = jObject.getString("shootWay")
        } catch (e: JSONException) {
            shootWay = "1"
        }
    }

    /**
     * Only the value "1" sets FLAG_SECURE, which keeps the window out of screenshots and screen
     * recording; any other value clears it. Parsing happens on the bridge thread and the flag
     * change on the UI thread.
     */
    @JavascriptInterface
    fun setScreenShot(data: String) {
        MLog.v("setSecure", data)
        try {
            //{"secure":"0"}      0 非安全状态 / 1 保护安全状态
            val jObject = JSONObject(data)
            val secure = jObject.getString("secure")
            agentWebUtils.baseActivity?.runOnUiThread {
                val window = agentWebUtils.baseActivity?.window
                if (secure == "1")
                    window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                else
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        } catch (e: JSONException) {
        }
    }

    /**
     * color must be an integer or numeric text that getInt accepts; anything else throws
     * JSONException, which is ignored.
     */
    @JavascriptInterface
    fun setStatusBar(data: String) {
        MLog.v("setStatusBar", data)
        try {
            val jObject = JSONObject(data)
            val color = jObject.getInt("color")
            agentWebUtils.setStatusBar(color)
        } catch (e: JSONException) {
        }
    }

    /**
     * showBack is read with getInt and passed unchanged to agentWebUtils.setNoBack.
     */
    @JavascriptInterface
    fun setNoBack(data: String) {
        MLog.v("setNoBack", data)
        try {
            //{"showBack":"1"}
            val jObject = JSONObject(data)
            val showBack = jObject.getInt("showBack")
            agentWebUtils.setNoBack(showBack)
        } catch (e: JSONException) {
        }
    }

    @JavascriptInterface
    fun openCenter() {
        MLog.v("openCenter")
        EventBus.getDefault().post(OpenCenterBean())
    }

    /**
     * Only keys with the H5_ prefix are written, so the page cannot overwrite other MMKV entries.
     * LocalData is read with getString, so a number is stored as its text.
     */
    @JavascriptInterface
    fun setLocalData(data: String?) {
        MLog.v("setLocalData",data)
        try {
            //{“LocalKey”:"xxx”,"LocalData":123}
            //xxx 且为 H5 前缀的 key
            val data = data?:""
            val jObject = JSONObject(data)
            val key = jObject.getString("LocalKey")
            val str = jObject.getString("LocalData")
            if (key.startsWith("H5_")) {
                MMKV.defaultMMKV().encode(key, str)
            }
        }catch (e: JSONException){

        }
    }

    /**
     * For {"LocalKey":"H5_a"}, the result is {"LocalKey":"H5_a","LocalData":value}, where the
     * value is an empty string when nothing is stored. A key without the prefix, or invalid JSON,
     * returns "{}".
     */
    @JavascriptInterface
    fun getLocalData(data: String?): String {
        MLog.v("getLocalData", data)
        val data = data?:""
        try {
            //{“LocalKey”:"xxx”}
            //xxx 且为 H5 前缀的 key
            val jObject = JSONObject(data)
            val key = jObject.getString("LocalKey")
            if (key.startsWith("H5_")) {
                val map = HashMap<String, String>()
                map["LocalKey"] = key
                map["LocalData"] = MMKV.defaultMMKV().decodeString(key, "")
                val str = Gson().toJson(map)
                return str
            }
        }catch (e: JSONException){

        }

        return "{}"
    }

    /**
     * Deletes only H5_ keys; other keys and invalid JSON are ignored.
     */
    @JavascriptInterface
    fun removeLocalData(data: String?) {
        MLog.v("removeLocalData", data)
        val data = data?:""
        try {
            //{“LocalKey”:"xxx”}
            //xxx 且为 H5 前缀的 key
            val jObject = JSONObject(data)
            val key = jObject.getString("LocalKey")
            if (key.startsWith("H5_")) {
                MMKV.defaultMMKV().remove(key)
            }
        }catch (e: JSONException){

        }
    }

    /**
     * The show integer is posted as a ShowToTopBean event for whoever subscribes.
     */
    @JavascriptInterface
    fun showToTop(data: String) {
        MLog.v("showToTop", data)
        //{"show":1}     0 不显示   1 显示
        try {
            val jObject = JSONObject(data)
            val show = jObject.getInt("show")
            EventBus.getDefault().post(ShowToTopBean(show))
        } catch (e: JSONException) {
        }
    }

    /**
     * The bean is parsed on the bridge thread. The install check and the share run on the UI
     * thread; without the Douyin app, only a toast is shown.
     */
    @JavascriptInterface
    fun publishPost(data: String) {
        MLog.v("publishPost", data)
        val bean = com.alibaba.fastjson.JSON.parseObject(data, DouYinBean::class.java)
        agentWebUtils.baseActivity?.runOnUiThread {
            if (CoordinateTransformationUtils.isDouyinInstalled(agentWebUtils.baseActivity!!)) {
                sendShare(bean)
            } else {
                ToastUtil.show(agentWebUtils.baseActivity, "未安装抖音")
            }

        }
    }

    /**
     * Only entries with a non-null offlineIdentifier are passed on; if none remain, nothing is
     * started.
     */
    @JavascriptInterface
    fun setRemotePicture(data: String) {
        MLog.v("setRemotePicture", data)
        agentWebUtils.baseActivity?.runOnUiThread {
            try {
                val bean = JSON.parseObject(data, PictureBaseBean::class.java)
                val s = bean?.data
                val imgs = s?.filter {
                    !(it.offlineIdentifier == null)
                }
                if (imgs != null && imgs.isNotEmpty())
                    agentWebUtils.startShangchuangOff(imgs)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Appends a record to the offline queue stored as a JSON array under the MMKV key offLineData.
     * Records with empty data are dropped. Each stored record gets an id of "ID_" plus the current
     * milliseconds, overwriting any id it had, and the record is added at the end of the array.
     */
    @JavascriptInterface
    fun saveOfflineData(data: String) {
        MLog.v("saveOfflineData", data)
        agentWebUtils.baseActivity?.runOnUiThread {
            try {
                val bean = JSON.parseObject(data, offLineDataBean::class.java)
                val bdata = bean?.data
                if (bdata != null && bdata.length > 0) {
                    bean.id = "ID_" + System.currentTimeMillis()
                    var str = MMKV.defaultMMKV().decodeString("offLineData", "")
                    if (str != null && str.length > 0) {
                        val parseArray = JSON.parseArray(str, offLineDataBean::class.java)
                        parseArray.add(bean)
                        MMKV.defaultMMKV().encode("offLineData", JSON.toJSONString(parseArray))
                    } else {
                        val parseArray = ArrayList<offLineDataBean>()
                        parseArray.add(bean)
                        MMKV.defaultMMKV().encode("offLineData", JSON.toJSONString(parseArray))
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Removes the first record whose id matches the argument's id, then drops records without an
     * id. If any remain, the shortened queue is saved and the page is asked to process the new
     * first record. For example, with queue [A,B], deleting A stores [B] and calls
     * processOfflineData(B). An empty result stores an empty string, and any exception leaves the
     * queue as it was.
     */
    @JavascriptInterface
    fun deleteOfflineData(data: String) {
        MLog.v("deleteOfflineData", data)
        agentWebUtils.baseActivity?.runOnUiThread {
            try {
                var str = MMKV.defaultMMKV().decodeString("offLineData", "")
                if (str != null && str.length > 0) {
                    val parseArray = JSON.parseArray(str, offLineDataBean::class.java)
                    val bean = JSON.parseObject(data, offLineDataBean::class.java)
                    var remove = -1
                    for ((index, value) in parseArray.withIndex()){
                        if (value.id == bean?.id)
                        {
                            remove = index
                            break
                        }
                    }
                    if(remove != -1)
                    parseArray.removeAt(remove)
                    val filter = parseArray.filter {
                        it.id?.isNotEmpty() == true
                    }
                    MLog.v("offLineData", filter.size)
                    if (filter.isNotEmpty()) {
                        MMKV.defaultMMKV().encode("offLineData", JSON.toJSONString(filter))
                        // 继续交给 H5 处理下一条离线数据
                        val processOfflineData = "processOfflineData(${JSON.toJSONString(filter[0])})"
                        MLog.v(processOfflineData)
                        agentWebUtils.agentWeb?.getWebCreator()?.getWebView()
                            ?.evaluateJavascript(
                                "$processOfflineData", null
                            )
                    }
                    else
                        MMKV.defaultMMKV().encode("offLineData", "")
                }

            } catch (e: Exception) {

            }
        }
    }

    /**
     * hasNet is "1" or "0" as text, and networkType is passed through from App.netName.
     */
    @JavascriptInterface
    fun getHasNetWork(): String {
        val map = HashMap<String, String>()
        map["hasNet"] = if (App.hasNet) "1" else "0"
        map["networkType"] = App.netName
        val str = Gson().toJson(map)
        return str
    }

    /**
     * Does nothing unless packageName is non-empty.
     */
    @JavascriptInterface
    fun openScheme(json: String) {
        MLog.v("openScheme", json)
        agentWebUtils.baseActivity?.runOnUiThread {
            val bean =
                com.alibaba.fastjson.JSON.parseObject(json, SchemeBean::class.java)
            val packageName = bean.packageName
            if(packageName != null && packageName.isNotEmpty())
                WXShareUtils.openWeChatWork(bean.packageName!!)
        }
    }

    /**
     * An explanatory dialog built from the bean is shown while the listed permissions are
     * requested. The result always reaches the page through setPermissions, including a missing or
     * empty auths list and parse errors, which both report a refusal.
     */
    @JavascriptInterface
    fun getPermissions(json: String) {
        MLog.v("getPermissions", json)
        agentWebUtils.baseActivity?.runOnUiThread {
            try {
                val bean = JSON.parseObject(json, PermissionsBean::class.java)
                if(bean?.auths != null && bean.auths!!.isNotEmpty())
                {
                    DialogUtils.showMyDialog2(agentWebUtils.baseActivity!!, bean)
                    PermissionX.init(agentWebUtils.baseActivity!!)
                        .permissions(bean.auths!!)
                        .request { allGranted: Boolean, _: List<String?>?, _: List<String?>? ->
                            DialogUtils.dismissMyDialong()
                            setPermissions(allGranted)
                        }
                }
                else
                    setPermissions(false)
            } catch ( e: Exception) {
                setPermissions(false)
            }
        }
    }

    /**
     * Reports the result to the page as getPermissions({"allGranted":1}) when granted, and with 2
     * when not.
     */
    private fun setPermissions(permissionStatus: Boolean) {
        val map = ArrayMap<String, Any>()
        map["allGranted"] = if(permissionStatus) 1 else 2
        val processOfflineData = "getPermissions(${JSON.toJSONString(map)});"
        MLog.v(processOfflineData)
        agentWebUtils.agentWeb?.getWebCreator()
            ?.getWebView()
            ?.evaluateJavascript(
                "$processOfflineData", null
            )
    }

    /**
     * The bean is parsed on the UI thread, and MsgActivity receives it as an extra.
     */
    @JavascriptInterface
    fun pushMsgList(json: String) {
        MLog.v("pushMsgList", json)
        agentWebUtils.baseActivity?.runOnUiThread {
            val bean =
                com.alibaba.fastjson.JSON.parseObject(json, MessageMainBean::class.java)
            val intent = Intent(agentWebUtils.baseActivity, MsgActivity::class.java)
            intent.putExtra("messageMainBean", bean)
            agentWebUtils.baseActivity?.startActivity(intent)
        }
    }

    /**
     * On denial, the cached coordinates, which are 0.0 on this path, are still sent so the page
     * always gets a getLocation callback.
     */
    private fun getLoc() {
        DialogUtils.showMyDialog(agentWebUtils.baseActivity!!, 2)
        PermissionX.init(agentWebUtils.baseActivity!!)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                DialogUtils.dismissMyDialong()
                if (allGranted)
                    initLoctionClient()
                else
                    setLocation()
            }
    }

    /**
     * Sends the cached App coordinates to the page as a getLocation call with latitude and
     * longitude keys; the page receives 0.0 values when no fix has been cached.
     */
    private fun setLocation(){

        val map = ArrayMap<String, Any>()
        map["latitude"] = App.latitude
        map["longitude"] = App.longitude

        val processOfflineData = "getLocation(${JSON.toJSONString(map)});"
        MLog.v("setLocation(${JSON.toJSONString(map)});")
        agentWebUtils.agentWeb?.getWebCreator()
            ?.getWebView()
            ?.evaluateJavascript(
                "$processOfflineData", null
            )
    }

    /**
     * The location client, its options and its listener are kept so the next initLoctionClient can
     * detach and stop the previous client.
     */
    private var mLocationClientOption: LocationClientOption? = null
    private var mLocationClient: LocationClient? = null
    private var mMyLocationListener : MyLocationListener? = null
    /**
     * The previous listener is unregistered and the old client stopped before a new one is built,
     * so repeated calls do not leave several clients reporting. With a 3000 ms scan span, fixes
     * keep arriving until the listener gets a usable one and stops the client.
     */
    private fun initLoctionClient() {
        LocationClient.setAgreePrivacy(true)
        mLocationClient?.unRegisterLocationListener(mMyLocationListener)
        mLocationClient?.stop()
        //初始化LocationClient类
        mLocationClient = LocationClient(agentWebUtils.baseActivity)

        mMyLocationListener = MyLocationListener()
        mLocationClient?.registerLocationListener(mMyLocationListener)
        mLocationClientOption = LocationClientOption()
        mLocationClientOption?.setOpenGps(true) //需要GNSS定位结果时设置
        mLocationClientOption?.setIsNeedLocationPoiList(true) //需要周边poi信息时设置
        mLocationClientOption?.setIsNeedAddress(true) //需要地址信息时设置
        mLocationClientOption?.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy) //设置模式为高精确模式
        mLocationClientOption?.setCoorType("bd09ll") //设置坐标系为百度
        mLocationClientOption?.setScanSpan(3 * 1000) //定位间隔
        mLocationClient?.setLocOption(mLocationClientOption)

        mLocationClient?.start()
    }
    /**
     * Inner class, so it can update this bridge's client and call setLocation on it.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation?) {
            val latitude = bdLocation?.latitude ?: 0.0
            val longitude = bdLocation?.longitude ?: 0.0
            // Any fix with a zero latitude or longitude is ignored, and the client keeps running
            // for the next scan.
            if (0.0 == latitude || 0.0 == longitude) return
            var poiName :String? = null
            var poiAddress :String? = null
            val poiList = bdLocation?.poiList
            // Only the first nearby POI is used for the address.
            if(poiList != null && poiList.isNotEmpty())
            {
                val poi : Poi=poiList[0]
                poiName =poi.name
                poiAddress=poi.addr
            }
            MLog.v("定位:",latitude,longitude ,bdLocation?.province,bdLocation?.city,bdLocation?.district,bdLocation?.street,bdLocation?.addrStr,
                bdLocation?.district,
                bdLocation?.town, poiName,
                poiAddress)
            if (0.0 != latitude && 0.0 != longitude) {
                // A fix is stored only when it has an address string. It is then saved to MMKV and
                // App, sent to the page, and the client is stopped; fixes without an address keep
                // the client running.
                if (bdLocation?.addrStr != null) {
                    MMKV.defaultMMKV().encode("KEY_LATITUDE", latitude)//纬度
                    MMKV.defaultMMKV().encode("KEY_LONGITUDE", longitude)//经度
                    App.latitude = latitude
                    App.longitude = longitude
                    // The address is chosen in this order: city plus POI name when the name is
                    // non-empty, else the address string when the POI address is empty, else the
                    // POI address. For example, city "C" and POI "P" give "CP".
                    App.address = if (!poiName.isNullOrEmpty()) bdLocation.city + poiName else if(poiAddress.isNullOrEmpty()) bdLocation.addrStr?:"" else poiAddress
                    setLocation()
                    mLocationClient?.stop()
                }
            }

        }
    }

    /**
     * Publishes media to Douyin. Non-empty localIdentifiers are used first; filePaths are used
     * only when that filtered list is empty. When mixed sharing is supported, all paths go into
     * one MixObject. Otherwise the first path alone decides whether every path is treated as video
     * or as image. Any exception shows a launch-failure toast.
     */
    private fun sendShare(bean: DouYinBean) {
        try {
            var paths = bean.localIdentifiers?.filter { !it.isNullOrEmpty() }
            // paths?.size ?: 0 == 0 covers both a null list and a list that became empty after
            // filtering; both fall back to filePaths.
            if (paths?.size ?: 0 == 0) {
                paths = bean.filePaths?.filter { !it.isNullOrEmpty() }
            }
            if (paths != null && paths.isNotEmpty()) {
                val openApi =
                    DouYinOpenApiFactory.create(agentWebUtils.baseActivity)
                val request = Share.Request()
                if (openApi?.isAppSupportMixShare == true) {
                    val mediaContent = MediaContent()
                    val video = MixObject()

                    val pathsArrayList: ArrayList<String> = ArrayList()
                    for (v in paths) {
                        pathsArrayList.add(v!!)
                    }

                    video.mMediaPaths = pathsArrayList
                    mediaContent.mMediaObject = video
                    request.mMediaContent = mediaContent
                } else {
                    if (OpenFileUtils.isVideo(paths[0]!!)) {
                        val mediaContent = MediaContent()
                        val video = VideoObject()
                        val pathsArrayList: ArrayList<String> = ArrayList()
                        for (v in paths) {
                            pathsArrayList.add(v!!)
                        }
                        video.mVideoPaths = pathsArrayList
                        mediaContent.mMediaObject = video
                        request.mMediaContent = mediaContent
                    } else {
                        val mediaContent = MediaContent()
                        val video = ImageObject()
                        val pathsArrayList: ArrayList<String> = ArrayList()
                        for (v in paths) {
                            pathsArrayList.add(v!!)
                        }
                        video.mImagePaths = pathsArrayList
                        mediaContent.mMediaObject = video
                        request.mMediaContent = mediaContent
                    }
                }

                request.shareToType = 1
                request.mState = bean.state ?: ""
                request.newShare = true

                val title = TitleObject()
                title.shortTitle = bean.shortTitle ?: ""
                title.title = bean.title ?: ""
                // Each non-null hashtag becomes a title marker whose start is taken from its index
                // field.
                bean.hashtags?.filterNotNull()?.forEach {
                    val marker = HashtagTitleMarker()
                    marker.name = it.text
                    marker.start = it.index
                    title.addMarker(marker)
                }

                val param = ShareParam()
                param.titleObject = title
                request.shareParam = param
                // shareToPublish is set only when the installed app reports support for it;
                // otherwise the request is sent without that flag.
                if (openApi?.isAppSupportShareToPublish == true) {
                    request.shareToPublish = true
                }
                openApi!!.share(request)
            } else {
                ToastUtil.show(agentWebUtils.baseActivity, "发布内容不能为空")
            }
        } catch (e: Exception) {
            ToastUtil.show(agentWebUtils.baseActivity, "启动抖音失败")
        }
    }
}
