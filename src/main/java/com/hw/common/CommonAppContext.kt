/*
 * Application base class that keeps a static reference to itself and counts started activities in
 * order to report app launch and stop events to a server. The counter goes up in onActivityStarted
 * and down in onActivityStopped. The first start with a logged-in user and a non-empty
 * App.deviceToken marks the app as in front, builds a launch code from an MD5 hash and posts a
 * start event. When the count drops to zero, a stop event is posted with the same code. The static
 * fields launchCode and mFront link the two events, and setAPPData clears them after a stop so
 * that the next start creates a fresh code.
 */
package com.hw.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDex
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.DevicesInfo
import com.dallevan.workbench.util.MD5Util
import com.hw.common.bean.BaseObjectBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.HashMap

open class CommonAppContext : Application() {

    companion object {
        @JvmField
        var sInstance: CommonAppContext? = null
        /**
         * This is true between a reported start and the next time the started count reaches zero,
         * which stops a second start event from being sent while the user moves between screens.
         */
        var mFront = false
        /**
         * Pairs a stop event with its start event; an empty value means no start was reported, so
         * no stop is sent.
         */
        var launchCode: String = ""
        var statisticsCode: String = ""
        var shareCode: String = ""
    }

    override fun onCreate() {
        super.onCreate()
        sInstance = this
        registerActivityLifecycleCallbacks()
    }

    /**
     * Counts activities between onStart and onStop. Opening a second screen takes the count from 1
     * to 2 before the first screen stops and it returns to 1, so normal navigation never reaches
     * zero.
     */
    private var mCount = 0
    private fun registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                mCount++
                //如果用户已登录,且推送ID不为空,且尚未进入前台,我们才提交启动信息
                if (MemberManager.getInstane()!!.loginBean?.id?.isNotEmpty() == true && App.deviceToken.isNotEmpty() && !mFront) {
                    mFront = true
                    //生成启动码
                    launchCode = MD5Util.MD5Encode_UTF8("Acme" + App.deviceToken + Date().time) ?: ""
                    //上传启动数据
                    setAPPData(true)
                }
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                mCount--
                if (mCount == 0) {
                    mFront = false
                    //上传中止数据
                    if (launchCode.isNotEmpty()) setAPPData(false)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * 上传启动数据
     */
    fun setAPPData(isStart: Boolean) {
        //默认值
        var map = HashMap<String, Any?>()
        map["terminalVersion"] = DevicesInfo.getDeviceAndroidVersion()
        map["appVersion"] = DevicesInfo.getVerName(this)
        map["deviceName"] = DevicesInfo.getDeviceModel()
        map["os"] = DevicesInfo.getDeviceBrand() + " " + DevicesInfo.getDeviceAndroidVersion()
        map["deviceToken"] = App.deviceToken
        map["launchCode"] = launchCode
        // Only the start event carries the user, company and platform fields; the stop event sends
        // the device data, the launch code and eventType 1.
        if (isStart) {
            //事件类型(0:启动 1:中止)
            map["eventType"] = 0
            map["userId"] = MemberManager.getInstane()!!.loginBean?.id
            map["companyId"] = MemberManager.getInstane()!!.loginBean?.companyId
            map["companyName"] = MemberManager.getInstane()!!.loginBean?.companyName
            map["platform"] = "2"
        } else {
            map["eventType"] = 1
            // The map has already captured the code before this line clears it, so the stop report
            // still carries it while the next start must generate a new one.
            launchCode = ""
            mFront = false
        }
        // Every observer callback is empty, so neither success nor failure changes any state here.
        RetrofitClient.getInstance()!!.sysApi!!
            .createOrUpdate(RequestBodyUtil.getRequestBody(map))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any?>() {
                override fun onSuccees(t: BaseObjectBean<Any?>) {}
                override fun onSuccees(msg: String) {}
                override fun onFailure(t: BaseObjectBean<Any?>) {}
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {}
            })
    }

    /**
     * The framework calls this before onCreate, so MultiDex is installed before any code in
     * onCreate runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs once the base context is attached, since it reads the application's info from it.
        MultiDex.install(this)
    }


}
