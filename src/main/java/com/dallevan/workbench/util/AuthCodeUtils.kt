/*
 * Runs a two-step SMS verification flow for the given mobile number against the tv_getcode view of
 * the host activity. showAuthDialog fetches an image challenge and shows an AuthDialog, whose
 * OnAuthDialogChoose callback passes a position to getCode. getCode requests the code for that
 * position and the scene in model, and on success starts a 60-second resend countdown on codeView.
 * The countdown lives in mDisposable and must be released through onActivityDestory when the
 * activity is destroyed.
 */
package com.dallevan.workbench.util

import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.AuthBean
import com.dallevan.workbench.dialog.AuthDialog
import com.dallevan.workbench.net.RetrofitClient
import com.hw.common.base.BaseActivity
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AuthCodeUtils(var activity: BaseActivity, var mobile: String, var model: String) {

    /**
     * Resolved from the activity at construction, so the layout holding tv_getcode must be set
     * before this object is created.
     */
    var codeView: TextView = activity.findViewById<TextView>(R.id.tv_getcode)
    var mDisposable: Disposable? = null

    /**
     * Shows the loading dialog and disables codeView before fetching the image challenge. Failures
     * dismiss the loading dialog, toast an error and re-enable the button.
     */
    fun showAuthDialog() {
        activity.showLoadingDialog()
        codeView.isEnabled = false
        RetrofitClient.getInstance()!!
            .sysApi!!
            .getVerifyImage(mobile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle())
            .subscribe(object : BaseObserver<AuthBean>() {
                override fun onSuccees(t: BaseObjectBean<AuthBean>) {
                    activity.disMissLoadingDialog()
                    // The dialog receives this helper and the fetched challenge data, and its
                    // callback forwards the chosen position to getCode.
                    var authDialog = AuthDialog(
                        this@AuthCodeUtils,
                        t.data,
                        object : OnAuthDialogChoose {
                            override fun onAuthImageSuccessPosition(position: Int) {
                                getCode(position)
                            }
                        })
                    authDialog.show()
                }

                override fun onSuccees(msg: String) {

                }

                override fun onFailure(t: BaseObjectBean<AuthBean>) {
                    activity.disMissLoadingDialog()
                    ToastUtil.show(activity, t.msg)
                    codeView.isEnabled = true
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    activity.disMissLoadingDialog()
                    ToastUtil.showNetError(activity)
                    codeView.isEnabled = true
                }
            })
    }

    /**
     * Builds the request body from mobile, the dialog's position and model as "scene". The button
     * stays disabled while the request runs and through the countdown that follows success.
     */
    fun getCode(position: Int) {
        activity.showLoadingDialog()
        codeView.isEnabled = false
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        map["position"] = position
        map["scene"] = model
        RetrofitClient.getInstance()!!
            .sysApi!!
            .getVerifyCode(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccees(t: BaseObjectBean<Any>) {
                    ToastUtil.show(activity, t.msg)
                    activity.disMissLoadingDialog()
                    // Any countdown still running is disposed before a new one replaces it, so
                    // only one interval updates codeView.
                    mDisposable?.dispose()
                    // 60-second countdown before the code can be requested again
                    mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Long> { l ->
                            var last = (60 - l)
                            // The first tick (l = 0) arrives immediately and shows 60 seconds;
                            // each later tick counts down by one until l = 60 shows 0.
                            codeView.setText("重发验证码（${last.toInt()}秒）")
                            codeView.isEnabled = false
                            codeView.setTextColor(activity.resources.getColor(R.color.gray1))
                            // At l = 60 the interval disposes itself, and the label and enabled
                            // state are restored; the gray1 text color set above is left in place.
                            if (l == 60L) {
                                mDisposable?.dispose()
                                codeView.setText("重发验证码")
                                codeView.isEnabled = true
                            }
                        })
                }

                override fun onSuccees(msg: String) {

                }

                override fun onFailure(t: BaseObjectBean<Any>) {
                    activity.disMissLoadingDialog()
                    MLog.v("getVerifyCode", t)
                    ToastUtil.show(activity, t.msg)
                    codeView.isEnabled = true
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    activity.disMissLoadingDialog()
                    ToastUtil.showNetError(activity)
                    codeView.isEnabled = true
                }
            })
    }

    interface OnAuthDialogChoose {
        /***
         * 图片验证码成功之后 返回position用于发送实现验证码
         */
        fun onAuthImageSuccessPosition(position: Int)
    }

    /**
     * activity 销毁时需要调用
     */
    fun onActivityDestory() {
        // Needed because the countdown interval is not bound to the activity lifecycle, while the
        // network requests are.
        mDisposable?.dispose()
    }

    companion object {
        /**
         * These string values are what callers pass as model, which getCode sends as "scene".
         */
        const val AUTH_MODE_LOGIN = "1"//登录
        const val AUTH_MODE_REGISTER = "2"//注册
        const val AUTH_MODE_FORGOT = "3"//忘记密码

        const val AUTH_MODE_NEW = "5"
        const val AUTH_MODE_MEMBERCHECK = "4"//开卡验证身份信息
    }

}
