/*
 * Runs a two-step SMS verification flow for the given mobile number and shows the result on views
 * looked up from the host activity. showAuthDialog fetches an image challenge and opens an
 * Auth3Dialog. That dialog reports a position back through OnAuthDialogChoose, which calls getCode
 * to request the code for that position and the scene in model. On success, or on server code 122,
 * the view swaps from ll_qian to ll_hou and a 60-second resend countdown starts on codeView. The
 * countdown is held in mDisposable, which the host must dispose through onActivityDestory.
 */
package com.dallevan.workbench.util

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.AuthBean
import com.dallevan.workbench.dialog.Auth3Dialog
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

class AuthCode3Utils(var activity: BaseActivity, var mobile: String, var model: String) {
    /**
     * Looked up once at construction, so the activity's content view must already contain these
     * ids; a missing view fails the non-null property assignment.
     */
    var codeView: TextView = activity.findViewById<TextView>(R.id.tv_2)
    /**
     * The running countdown subscription, shared by both countdown paths in getCode; null until
     * the first countdown starts.
     */
    var mDisposable: Disposable? = null
    /**
     * ll_qian is hidden and ll_hou shown when a countdown starts; neither is ever switched back by
     * this class.
     */
    var ll_qian: LinearLayout = activity.findViewById<LinearLayout>(R.id.ll_qian)
    var ll_hou: LinearLayout = activity.findViewById<LinearLayout>(R.id.ll_hou)

    /**
     * First step of the flow: loads the image challenge for mobile and hands its data to the
     * dialog. The request is tied to the activity lifecycle through bindToLifecycle.
     */
    fun showAuthDialog() {
        activity.showLoadingDialog()
        // Disabled so the code button cannot start a second request while this one is in flight;
        // every failure branch re-enables it.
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
                    // The callback passed here is the only link from the dialog back to getCode,
                    // so the chosen position flows straight into the code request.
                    var authDialog = Auth3Dialog(
                        this@AuthCode3Utils,
                        t.data,
                        object : OnAuthDialogChoose {
                            override fun onAuthImageSuccessPosition(position: Int) {
                                getCode(position)
                            }
                        })
                    authDialog.show()
                }

                override fun onSuccees(msg: String) {
                    activity.disMissLoadingDialog()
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
     * Second step: sends mobile, the position reported by the dialog, and model as "scene" to
     * request the verification code. It keeps codeView disabled until a failure or the end of the
     * countdown.
     */
    fun getCode(position: Int) {
        activity.showLoadingDialog()
        codeView.isEnabled = false
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        map["position"] = position
        map["scene"] = model
        MLog.v("呵呵", map)
        RetrofitClient.getInstance()!!
            .sysApi!!
            .getVerifyCode(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccees(t: BaseObjectBean<Any>) {
                    ToastUtil.show(activity, "请输入验证码")
                    activity.disMissLoadingDialog()
                    ll_qian.setVisibility(View.GONE)
                    ll_hou.setVisibility(View.VISIBLE)
                    // Disposes any earlier countdown first so two intervals never write to
                    // codeView at once.
                    mDisposable?.dispose()
                    // 60-second countdown before the code can be requested again
                    mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Long> { l ->
                            var last = (60 - l)
                            // interval(0, 1s) emits l = 0 immediately, so the label starts at 60
                            // seconds; at l = 59 it reads 1, and at l = 60 it reads 0 just before
                            // the reset below.
                            codeView.setText("重发验证码（${last.toInt()}秒）")
                            codeView.isEnabled = false
                            codeView.setTextColor(Color.parseColor("#999999"))
                            // After about 60 seconds (61 ticks) the interval stops itself, and the
                            // button shows the plain resend label, is re-enabled, and gets its
                            // active color back.
                            if (l == 60L) {
                                mDisposable?.dispose()
                                codeView.setText("重发验证码")
                                codeView.isEnabled = true
                                codeView.setTextColor(Color.parseColor("#2a6ae9"))
                            }
                        })
                }

                override fun onFailure(t: BaseObjectBean<Any>) {
                    activity.disMissLoadingDialog()
                    MLog.v("getVerifyCode", t)
                    // A failure carrying code 122 is handled exactly like success, except that no
                    // toast is shown. Any other failure shows the server message and re-enables
                    // the button.
                    if (t.getCode() == 122){
                        ll_qian.setVisibility(View.GONE)
                        ll_hou.setVisibility(View.VISIBLE)
                        mDisposable?.dispose()
                        mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<Long> { l ->
                                var last = (60 - l)
                                codeView.setText("重发验证码（${last.toInt()}秒）")
                                codeView.isEnabled = false
                                codeView.setTextColor(Color.parseColor("#999999"))
                                if (l == 60L) {
                                    mDisposable?.dispose()
                                    codeView.setText("重发验证码")
                                    codeView.isEnabled = true
                                    codeView.setTextColor(Color.parseColor("#2a6ae9"))
                                }
                            })
                    }else{
                        ToastUtil.show(activity, t.msg)
                        codeView.isEnabled = true
                    }

                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    activity.disMissLoadingDialog()
                    MLog.v("getVerifyCode", e?.message)
                    ToastUtil.showNetError(activity)
                    codeView.isEnabled = true
                }

                override fun onSuccees(msg: String) {
                    activity.disMissLoadingDialog()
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
        // The countdown is not bound to the activity lifecycle, unlike the requests, so it would
        // keep ticking against destroyed views unless this is called.
        mDisposable?.dispose()
    }

    companion object {
        /**
         * One of these values is passed as model and sent as the "scene" field in getCode.
         */
        const val AUTH_MODE_LOGIN = "1"//登录
        const val AUTH_MODE_REGISTER = "2"//注册
        const val AUTH_MODE_FORGOT = "3"//忘记密码
        const val AUTH_MODE_MEMBERCHECK = "4"//开卡验证身份信息
        const val AUTH_MODE_NEW = "5"
    }

}
