/*
 * Wraps WeChat authorization through the Umeng social SDK, plus three backend calls that bind,
 * unbind and query a WeChat account for the logged-in member. wxLogin checks that WeChat is
 * installed, requests the user's platform info and passes the returned map to the caller's WXInfo
 * callback. The caller can then hand that map to bind. bind, unbind and getBindInfo all key their
 * request on the mobile number in MemberManager's login bean. They all subscribe on the IO
 * scheduler and observe on the main thread, and their results are only logged.
 */
package com.dallevan.workbench.util.ument

import android.app.Activity

import com.dallevan.workbench.bean.wx.BindInfoBean
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.MLog
import com.hw.common.base.BaseActivity
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object LoginUtils {
    //微信授权登录
    fun wxLogin(baseActivity: BaseActivity,wxInfo: WXInfo) {
        // Returns early with a toast when WeChat is missing, so no auth listener is registered and
        // WXInfo is never called.
        if (!UMShareAPI.get(baseActivity).isInstall(baseActivity, SHARE_MEDIA.WEIXIN)) {
            ToastUtil.show(baseActivity, "请先安装微信应用！")
            return
        }

        val authListener = object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {
            }
            override fun onComplete(platform: SHARE_MEDIA,
                                    action: Int, data: Map<String, String>) {
                // Only a completed authorization reaches the caller. Errors and cancellation show
                // a toast and leave WXInfo uncalled.
                wxInfo.info(data)
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                ToastUtil.show(baseActivity, "一键登录失败，请检查您的网络设置")
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                ToastUtil.show(baseActivity, "微信授权取消！")
            }
        }

        // The outcome arrives only through the authListener callbacks above, not as a return
        // value.
        UMShareAPI.get(baseActivity).getPlatformInfo(baseActivity, SHARE_MEDIA.WEIXIN, authListener)
    }

    fun wxUnLogin(baseActivity: Activity) {
    }

    //绑定
    fun bind(data: Map<String, String>) {
        val map = hashMapOf<String,Any?>()
        // getInstane()!! throws if no manager exists. If there is no loginBean, the safe call
        // sends a null phone.
        map["phone"] = MemberManager.getInstane()!!.loginBean?.mobile
        map["accessToken"] = data["accessToken"]
        map["unionid"] = data["unionid"]
        map["openid"] = data["openid"]
        map["iconurl"] = data["iconurl"]
        map["gender"] = data["gender"]
        // The backend's nickname field is filled from the auth map's "name" key.
        map["nickname"] = data["name"]
        // The location fields default to an empty string when absent, while the other auth fields
        // stay null if missing.
        map["city"] = data["city"] ?: ""
        map["country"] = data["country"] ?: ""
        map["province"] = data["province"] ?: ""
        // Logs a copy of the map without the accessToken entry, so the token stays out of the log
        // while the request still carries it.
        MLog.v("wxMobileAuthorizedBind",map - "accessToken")
        RetrofitClient.getInstance()!!.sysApi!!.wxMobileAuthorizedBind(RequestBodyUtil.getRequestBody(map))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>(){
                override fun onSuccees(t: BaseObjectBean<Any>) {
                    MLog.v("xxxxxf",t)
                }

                override fun onSuccees(msg: String) {
                    MLog.v("xxxxxf")
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("onFailure",e?.message)
                }

                override fun onFailure(t: BaseObjectBean<Any>) {
                    MLog.v("onFailure",t)
                }
            })
    }

    //解绑
    fun unbind() {
        val map = hashMapOf<String,Any?>()
        map["phone"] = MemberManager.getInstane()!!.loginBean?.mobile
        // The platform is sent as the fixed value 1 alongside the member's phone.
        map["platform"] = 1
        MLog.v("authorizedUnbind",map)
        RetrofitClient.getInstance()!!.sysApi!!.authorizedUnbind(RequestBodyUtil.getRequestBody(map))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>(){
                override fun onSuccees(t: BaseObjectBean<Any>) {
                    MLog.v("xxxxxf",t)
                }

                override fun onSuccees(msg: String) {
                    MLog.v("xxxxxf")
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("onFailure",e?.message)
                }

                override fun onFailure(t: BaseObjectBean<Any>) {
                    MLog.v("onFailure",t)
                }
            })
    }

    //获取绑定信息
    fun getBindInfo() {
        MLog.v("getAuthorizedBind",MemberManager.getInstane()!!.loginBean?.mobile)
        // Unlike bind and unbind, the mobile number is passed as a direct argument rather than in
        // a request body.
        RetrofitClient.getInstance()!!.sysApi!!.getAuthorizedBind(MemberManager.getInstane()!!.loginBean?.mobile)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BindInfoBean>(){
                override fun onSuccees(t: BaseObjectBean<BindInfoBean>) {
                    MLog.v("xxxxxf",t)
                }

                override fun onSuccees(msg: String) {
                    MLog.v("xxxxxf")
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("onFailure",e?.message)
                }

                override fun onFailure(t: BaseObjectBean<BindInfoBean>) {
                    MLog.v("onFailure",t)
                }
            })
    }

    /**
     * Implemented by the caller of wxLogin to receive the Umeng auth data map, for example to pass
     * it on to bind.
     */
    interface WXInfo {
        fun info(data: Map<String,String>)
    }
}
