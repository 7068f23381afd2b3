package com.dallevan.workbench.app

import android.annotation.SuppressLint
import android.content.Context
import com.baidu.mapapi.SDKInitializer
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.dallevan.workbench.activity.SettingActivity
import com.dallevan.workbench.bean.GuideBean
import com.dallevan.workbench.bean.PopulPageBean
import com.dallevan.workbench.bean.statistics.TypeBean
import com.dallevan.workbench.constants.SDKConstants
import com.dallevan.workbench.util.MLog
import com.hw.common.CommonAppContext
import com.hw.common.utils.SpUtil
import com.kongqw.network.monitor.NetworkMonitorManager
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.tencent.wework.api.IWWAPI
import com.tencent.wework.api.WWAPIFactory
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.entity.UMessage
import com.umeng.socialize.PlatformConfig
import org.greenrobot.eventbus.EventBus

/**
 * The application: process-wide state read through App.x, screen metrics, and the SDK set-up,
 * which runs only once the user has agreed to the service terms (StartActivity saves that).
 */
class App : CommonAppContext() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var cxt: App? = null

        /** Launch-link and push parameters, routed by MainActivity.getRouter. */
        var shareUrl: String = ""
        var smsCode: String = ""
        var codeType: String = ""
        var wxUrlParam: String = ""
        var notifiUrl: String = ""

        /** Umeng push device token, empty until registration succeeds. */
        var deviceToken: String = ""

        /** Token and user id of a login that must change its initial password first. */
        var temporaryToken: String = ""
        var temporaryId: String = ""

        var hasNet: Boolean = true
        var netName: String = ""
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var address: String = ""

        var guideBeanArrayList: ArrayList<GuideBean> = ArrayList()
        var typeList: ArrayList<TypeBean> = ArrayList()
        @JvmField
        var populPageBeanArrayList: ArrayList<PopulPageBean> = ArrayList()

        /** Set by BaseActivity when the screen density is capped at 480. */
        var isBigP: Boolean = false

        var mydm: Float = 1f
        var screenWidth: Int = 0
        var screenHeight: Int = 0
        /** Status bar height in dp (statusBarHeight) and in px (statusBarHeightNew), sent to H5. */
        var statusBarHeight: Int = 0
        var statusBarHeightNew: Int = 0

        /** 0 while no "logged in elsewhere" dialog is showing. */
        var timer: Int = 0
        var whiteFlag: Boolean = true
        var whiteScreenTime: Long = 5000

        var wxApi: IWXAPI? = null
        var wwApi: IWWAPI? = null
    }

    override fun onCreate() {
        super.onCreate()
        cxt = this
        MMKV.initialize(this)
        val dm = resources.displayMetrics
        mydm = dm.density
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        statusBarHeightNew = if (resId > 0) resources.getDimensionPixelSize(resId) else 0
        statusBarHeight = (statusBarHeightNew / mydm).toInt()
        NetworkMonitorManager.getInstance().init(this)
        // QiYu takes its key here; MainActivity starts it (Unicorn.initSdk) once the terms were agreed.
        Unicorn.config(this, SDKConstants.Qiyu.APP_KEY, YSFOptions())
        // On the first run the SDKs start from StartActivity's agree instead.
        if (SpUtil.getInstance().getBooleanValue("KEY_SAVE_AGREE_SERVICE")) {
            initUment()
            initBaiduMapSdk()
            initDouYin()
        }
    }

    /**
     * Umeng statistics and share, the WeChat and WeCom APIs, and push when it is switched on.
     */
    fun initUment() {
        UMConfigure.init(
            this, SDKConstants.Ument.APP_KEY, SDKConstants.Ument.CHANNEL,
            UMConfigure.DEVICE_TYPE_PHONE, SDKConstants.Ument.APP_SECRET
        )
        PlatformConfig.setWeixin(SDKConstants.Wechat.APP_ID, SDKConstants.Wechat.APP_SECRET)
        wxApi = WXAPIFactory.createWXAPI(this, SDKConstants.Wechat.APP_ID, true)
        wxApi?.registerApp(SDKConstants.Wechat.APP_ID)
        wwApi = WWAPIFactory.createWWAPI(this)
        wwApi?.registerApp(SDKConstants.Wework.SCHEMA)
        if (SpUtil.getInstance().getBooleanValue(SettingActivity.KEY_SAVE_PUSH_ENABLE, true)) {
            initUpush(this)
        }
    }

    /**
     * Registers for push: the token becomes deviceToken, and a message that arrives while the app
     * runs is posted on EventBus, where MainActivity shows it as a notification.
     */
    fun initUpush(context: Context?) {
        val pushAgent = PushAgent.getInstance(context)
        pushAgent.setMessageHandler(object : UmengMessageHandler() {
            override fun dealWithNotificationMessage(context: Context, msg: UMessage) {
                EventBus.getDefault().post(msg)
            }
        })
        pushAgent.register(object : UPushRegisterCallback {
            override fun onSuccess(token: String) {
                deviceToken = token
            }

            override fun onFailure(errCode: String, errDesc: String) {
                MLog.v("push register", errCode, errDesc)
            }
        })
    }

    fun initBaiduMapSdk() {
        SDKInitializer.setAgreePrivacy(this, true)
        SDKInitializer.initialize(this)
    }

    fun initDouYin() {
        DouYinOpenApiFactory.init(DouYinOpenConfig(SDKConstants.DouYin.APP_ID))
    }

    /**
     * Called after each login. The camera and video screens of this app keep no per-user worker,
     * so there is nothing to restart here.
     */
    fun initCameraVideo() {
    }
}
