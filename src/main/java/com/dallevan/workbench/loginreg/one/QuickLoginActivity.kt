/*
 * Runs a one-tap phone login that starts on this screen and completes a server login combined with
 * the values in GaniConstants.wxInfoMap. Once all requested permissions are granted, initView
 * builds the token listener and auth helper, configures the auth page and asks the SDK for a login
 * token. A successful token is sent by wxLogin together with the map values and device details.
 * The server's reply leads to the waiting page, the role selection page, or a token refresh and
 * then MainActivity. The listener is detached while a request is in flight and attached again on
 * most failure paths, so the user can retry.
 */
package com.dallevan.workbench.loginreg.one

import android.Manifest
import android.content.Intent
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.activity.RuleSelectActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.bean.wx.AliyunPhoneBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.loginreg.WattingApplyActivity
import com.dallevan.workbench.loginreg.one.config.BaseUIConfig
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.DevicesInfo
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hw.common.base.BaseActivity
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.permissionx.guolindev.PermissionX
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class QuickLoginActivity:BaseActivity() {
    private var mUIConfig: BaseUIConfig? = null
    private var mTokenResultListener: TokenResultListener? = null
    private val mUIType = 0x001
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null

    /**
     * Snapshot of GaniConstants.wxInfoMap. wxLogin dereferences it with !!, so it must be non-null
     * by the time a token arrives.
     */
    private var data: Map<String, String>? = null
    override fun initView() {
        data = GaniConstants.wxInfoMap
        // Nothing starts unless every permission is granted. If any is denied, the activity stays
        // open with no auth page and no retry.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.READ_PHONE_STATE,*PermissionUtils.external
            )
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "需要申请权限", "同意", "拒绝")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "您需要到设置开启权限", "确定", "拒绝")
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    // Order matters here: sdkInit must create mPhoneNumberAuthHelper before
                    // BaseUIConfig.init receives it, and oneKeyLogin calls configAuthPage on the
                    // resulting mUIConfig.
                    sdkInit("YOUR_AUTH_SDK_INFO")
                    mUIConfig = BaseUIConfig.init(mUIType, this, mPhoneNumberAuthHelper)
                    oneKeyLogin()
                }
            }
    }

    fun sdkInit(secretInfo: String?) {
        // One listener handles both token outcomes. It is shared by reference, so the later
        // getInstance call and every setAuthListener(mTokenResultListener) re-attach reuse this
        // same object.
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                MLog.v("onTokenSuccess："+ret)
                try {
                    val tokenRet = TokenRet.fromJson(ret)
                    // Only code "600000" carries a token worth sending to the server. The raw JSON
                    // is parsed a second time into AliyunPhoneBean to read its token field.
                    if ("600000" == tokenRet.code){
                        //获取到阿里token，传给后台登录
                        var aliyunPhoneBean=Gson().fromJson(ret,AliyunPhoneBean::class.java)
                        wxLogin(aliyunPhoneBean.token)
                        // Detaching the listener keeps further SDK callbacks from starting a
                        // second login while wxLogin is pending. The failure paths of the server
                        // calls attach it again.
                        mPhoneNumberAuthHelper?.setAuthListener(null)
                    }else{
                        // Any other success code, or a parse error, only hides the loading, so the
                        // auth page stays up for another attempt.
                        mPhoneNumberAuthHelper?.hideLoginLoading()
                    }
                }catch (e:Exception){
                    mPhoneNumberAuthHelper?.hideLoginLoading()
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(ret: String) {
                MLog.v("获取token失败："+ret)
                mPhoneNumberAuthHelper?.hideLoginLoading()
                try {
                    val tokenRet = TokenRet.fromJson(ret)
                    //700000 直接关闭页面，其他错误切换到其他登录方式
                    if ("700000" == tokenRet?.code) {
                        finish()
                    } else {
                        ToastUtil.show(this@QuickLoginActivity,"一键登录失败切换到其他登录方式")
                        startActivity(Intent(this@QuickLoginActivity,OtherLoginActivity::class.java))
                        finish()
                    }
                }catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                mPhoneNumberAuthHelper?.quitLoginPage()
                mPhoneNumberAuthHelper?.setAuthListener(null)
            }

        }
        // The helper is created here with the activity context. oneKeyLogin replaces it with an
        // instance built from applicationContext and the same listener.
        mPhoneNumberAuthHelper =
            PhoneNumberAuthHelper.getInstance(this, mTokenResultListener)
        mPhoneNumberAuthHelper?.reporter?.setLoggerEnable(true)
        //设置AuthSDK信息
        mPhoneNumberAuthHelper?.setAuthSDKInfo(secretInfo)
    }
    private fun oneKeyLogin() {
        //SDK初始化
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper
            .getInstance(applicationContext, mTokenResultListener)
        mPhoneNumberAuthHelper?.checkEnvAvailable()
        // 配置授权页界面
        mUIConfig?.configAuthPage()
        // 由用户自行控制一键登录点击后的UI变化
        mPhoneNumberAuthHelper?.userControlAuthPageCancel()

        mPhoneNumberAuthHelper?.setAuthPageUseDayLight(true)

        // 横屏时锁定竖屏，竖屏锁定横屏
        mPhoneNumberAuthHelper?.keepAuthPageLandscapeFullSreen(true)

        // 扩展授权页复选框样式
        mPhoneNumberAuthHelper?.expandAuthPageCheckedScope(true)

        //唤起授权页
        mPhoneNumberAuthHelper?.getLoginToken(this, 5000)
    }
    /**
     *微信登录接口，附带阿里云一键登录token
     */
    private fun wxLogin( data0: String) {
        // The request is a nested map: the login type plus three sub-maps (map values, the one-tap
        // token, device info), serialized by RequestBodyUtil.getRequestBody2.
        val wxMobileAuthorizedLoginReq = HashMap<String, Any?>()
        val wxLoginReq = HashMap<String, Any?>()
        val aliYunMobileAuthorizationReq = HashMap<String, Any?>()
        val deviceInfoReq = HashMap<String, Any?>()
        wxLoginReq["accessToken"] = data!!["accessToken"]
        wxLoginReq["unionid"] = data!!["unionid"]
        wxLoginReq["openid"] = data!!["openid"]
        wxLoginReq["iconurl"] = data!!["iconurl"]
        wxLoginReq["gender"] = data!!["gender"]
        wxLoginReq["nickname"] = data!!["name"]
        // Only city, country and province fall back to an empty string. The other map entries go
        // through as null when missing.
        wxLoginReq["city"] = data!!["city"]?:""
        wxLoginReq["country"] = data!!["country"]?:""
        wxLoginReq["province"] = data!!["province"]?:""
        aliYunMobileAuthorizationReq["aliyunAccessToken"] = data0
        deviceInfoReq["platform"] = "2"
        // Coordinates come from values previously stored in MMKV. decodeDouble yields its default
        // value when a key was never written.
        deviceInfoReq["longitude"] = MMKV.defaultMMKV().decodeDouble("KEY_LONGITUDE")
        deviceInfoReq["latitude"] = MMKV.defaultMMKV().decodeDouble("KEY_LATITUDE")
        deviceInfoReq["terminalVersion"] = DevicesInfo.getDeviceAndroidVersion()
        deviceInfoReq["appVersion"] = DevicesInfo.getVerName(this)
        deviceInfoReq["deviceName"] = DevicesInfo.getDeviceModel()
        deviceInfoReq["os"] =
            DevicesInfo.getDeviceBrand() + " " + DevicesInfo.getDeviceAndroidVersion()
        wxMobileAuthorizedLoginReq["wxAuthLoginType"] = 3 //微信登录
        wxMobileAuthorizedLoginReq["wxAuthorizationReq"] = wxLoginReq //微信登录参数
        wxMobileAuthorizedLoginReq["aliyunMobileAuthorizationReq"] =
            aliYunMobileAuthorizationReq //阿里云一键登录参数
        wxMobileAuthorizedLoginReq["deviceInfoReq"] = deviceInfoReq //设备参数
        RetrofitClient.getInstance()!!.sysApi!!
            .wxMobileAuthorizedLogin(
                RequestBodyUtil.getRequestBody2(wxMobileAuthorizedLoginReq)
            )
            .subscribeOn(Schedulers.io()) //Schedulers.io() 代表io操作的线程, 通常用于网络,读写文件等io密集型的操作
            .observeOn(AndroidSchedulers.mainThread()) //ObserveOn(): 指定观察者的回调运行的线程.指定在主线程运行
            .subscribe(object : BaseObserver<JsonObject>() {
                override fun onSuccees(bean: BaseObjectBean<JsonObject>) {
                    // The loading is hidden before branching, so it clears for every response
                    // code.
                    mPhoneNumberAuthHelper?.hideLoginLoading()
                    // 18 and 20 open the waiting page without finishing this one; 19 only hides
                    // the loading and attaches the token listener again; any other code is
                    // treated as a login result in bean.data.
                    if (bean.code==18||bean.code==20){
                        startActivity(Intent(this@QuickLoginActivity,WattingApplyActivity::class.java))
                    }else if (bean.code==19){
                        // 不做处理
                        mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
                    }else{
                        // bean.data is passed on as a JSON string. If data is null the string is
                        // "null", Gson returns null, and LoginSuccess takes its "no matching role"
                        // branch.
                        LoginSuccess(bean.data.toString())
                    }
                }

                // On a network failure the page stays open. Re-attaching the listener lets the
                // next token start a new login.
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("onFailure",e?.message)
                    ToastUtil.showNetError(this@QuickLoginActivity)
                    mPhoneNumberAuthHelper?.hideLoginLoading()
                    mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
                }

                override fun onSuccees(msg: String) {
                    mPhoneNumberAuthHelper?.hideLoginLoading()
                }

                override fun onFailure(bean: BaseObjectBean<JsonObject>) {
                    MLog.v("onFailure",bean)
                    mPhoneNumberAuthHelper?.hideLoginLoading()
                    mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
                }
            })
    }
    /**
     * 登录成功后续步骤
     */
    private fun LoginSuccess(dataJson:String) {
        // Takes the server's login result. Stores it, preselects the first org and initializes
        // camera video before choosing between role selection and a direct token refresh.
        var loginBean= Gson().fromJson(dataJson, LoginBean::class.java)
        if (loginBean!=null&& !loginBean.orgList.isNullOrEmpty()) {
            MemberManager.getInstane()!!.login(loginBean,dataJson)
            // The first org is stored as the selected role even when there are several.
            // RuleSelectActivity may then change that choice.
            val selectRule: LoginBean.OrgListBean = loginBean.orgList!![0]!!
            MemberManager.getInstane()!!.selectEdRule(selectRule)
            App.cxt?.initCameraVideo()
            // For example, with three orgs the user goes to RuleSelectActivity. With exactly one,
            // the token is refreshed for that role and the user goes straight to MainActivity.
            if (loginBean.orgList?.size!=1){
                //多个角色 去选择角色
                startActivity(Intent(this,RuleSelectActivity::class.java))
                finish()
            }else{
                //直接刷新token。改变角色进入首页
                val data = HashMap<String, Any?>()
                data["channelId"] = selectRule.channelId //                读取返回角色信息
                data["channelName"] = selectRule.channelName //                读取返回角色信息
                data["companyId"] = selectRule.companyId
                data["companyName"] = selectRule.companyName
                data["functionType"] = selectRule.roleType //             读取返回角色信息
                data["hierarchy"] =
                    selectRule.hierarchy //             读取返回角色信息
                data["roleId"] = selectRule.roleId //                 读取返回角色信息
                // Shop fields are sent only when the shop id is non-empty. Otherwise the keys are
                // left out of the request entirely.
                if (selectRule.shop?.id?.isNotEmpty() == true) {
                    data["shopId"] = selectRule.shop?.id
                    data["shopName"] = selectRule.shop?.name
                }
                RetrofitClient.getInstance()!!.sysApi!!
                    .refreshToken(RequestBodyUtil.getRequestBody(data))
                    .subscribeOn(Schedulers.io()) //Schedulers.io() 代表io操作的线程, 通常用于网络,读写文件等io密集型的操作
                    .observeOn(AndroidSchedulers.mainThread()) //ObserveOn(): 指定观察者的回调运行的线程.指定在主线程运行
                    .subscribe(object : BaseObserver<JsonObject>() {
                        override fun onSuccees(bean: BaseObjectBean<JsonObject>) {
                            // A success with null data does nothing: no navigation, and the
                            // listener stays detached.
                            if (bean.data!=null){
                                // The refreshed result replaces the login stored at the start of
                                // LoginSuccess.
                                var loginBean2= Gson().fromJson(bean.data.toString(), LoginBean::class.java)
                                MemberManager.getInstane()!!.login(loginBean2,bean.data.toString())
                                MemberManager.getInstane()!!.setHeadquarters()
                                val intent = Intent(this@QuickLoginActivity, MainActivity::class.java)
                                // Clearing the task removes this activity as well, which is why
                                // there is no finish call on this path.
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK //清空 任务栈
                                //首次登录且角色类型为8时带上首次登录标记
                                if (loginBean.firstLoginFlag == 0 && selectRule.roleType == "8") {
                                    intent.putExtra("firstLoginFlag", true)
                                }
                                startActivity(intent)
                            }

                       }
                        // Both refresh failures re-attach the token listener so the user can log
                        // in again from the auth page.
                        override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                            ToastUtil.showNetError(this@QuickLoginActivity)
                            mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
                        }

                        override fun onSuccees(msg: String) {
                        }

                        override fun onFailure(bean: BaseObjectBean<JsonObject>) {
                            ToastUtil.showAtCenter(this@QuickLoginActivity, bean.msg)
                            mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
                        }

                    })
            }
        }else{
            // A null result or an empty org list ends here: the listener is restored and the error
            // toast is shown.
            mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
            ToastUtil.showBottomError(this, "无匹配角色，请联系管理员")
            return
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Closes the SDK auth page together with this activity.
        mPhoneNumberAuthHelper?.quitLoginPage()
    }

    override fun getLayoutId(): Int = R.layout.activity_quick_login
    //获取页面名称
    override fun getUmengPageName(): String = "登录页"

}
