/*
 * Runs a two-step verification-code request for one mobile number and scene. showAuthDialog
 * fetches a verification image and shows it in Auth2Dialog; when the dialog reports a position
 * through OnAuthDialogChoose, getCode sends that position along with the number and scene. A
 * success posts a Yanzheng event on the default EventBus, so screens waiting for the code can
 * react without holding a direct reference. Each request shows the activity's loading dialog, and
 * each success or failure callback that has a body dismisses it.
 */
package com.dallevan.workbench.util

import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.AuthBean
import com.dallevan.workbench.bean.Yanzheng
import com.dallevan.workbench.dialog.Auth2Dialog
import com.dallevan.workbench.net.RetrofitClient
import com.hw.common.base.BaseActivity
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class AuthCode2Utils(var activity: BaseActivity, var mobile: String, var model: String){


    fun showAuthDialog(){
        activity.showLoadingDialog()
        // Work runs on the io scheduler with callbacks on the main thread, and bindToLifecycle
        // ties the subscription to the activity's lifecycle; the cast only makes the transformer
        // match the compose signature.
        RetrofitClient.getInstance()!!.sysApi!!
                .getVerifyImage(mobile)!!
                .subscribeOn(Schedulers.io())!!
                .observeOn(AndroidSchedulers.mainThread())!!
                .compose((activity.bindToLifecycle<BaseObjectBean<AuthBean>>()) as ObservableTransformer<BaseObjectBean<AuthBean>, BaseObjectBean<AuthBean>>)
                .subscribe(object : BaseObserver<AuthBean>() {
                    override fun onSuccees(t: BaseObjectBean<AuthBean>) {
                        activity.disMissLoadingDialog()
                        // The dialog receives this helper and the image data; its callback feeds
                        // the chosen position into getCode.
                        Auth2Dialog(this@AuthCode2Utils,t.data,object : OnAuthDialogChoose {
                            override fun onAuthImageSuccessPosition(position: Int) {
                                getCode(position)
                            }

                        }).show()
                    }
                    override fun onSuccees(msg: String) {
                    }

                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                        activity.disMissLoadingDialog()
                        ToastUtil.showNetError(activity)
                    }

                    override fun onFailure(t: BaseObjectBean<AuthBean>) {
                        activity.disMissLoadingDialog()
                        ToastUtil.show(activity,t.msg)
                    }
                })
    }

    fun getCode(position: Int){
        activity.showLoadingDialog()
        // position comes from the image dialog and scene comes from model.
        val map: MutableMap<String, Any> = HashMap()
        map["mobile"] = mobile
        map["position"] = position
        map["scene"] = model
        RetrofitClient.getInstance()!!.sysApi!!
                .getVerifyCode(map)!!
                .subscribeOn(Schedulers.io())!!
                .observeOn(AndroidSchedulers.mainThread())!!
                .compose((activity.bindToLifecycle<BaseObjectBean<Any>>()) as ObservableTransformer<BaseObjectBean<Any>, BaseObjectBean<Any>>)
                .subscribe(object : BaseObserver<Any>() {
                    override fun onSuccees(t: BaseObjectBean<Any>) {
                        MLog.v("获取验证码",t)
                        ToastUtil.show(activity,t.msg)
                        activity.disMissLoadingDialog()
                        // Posted only after the loading dialog is dismissed, so listeners see the
                        // request as finished.
                        EventBus.getDefault().post(Yanzheng())
                    }
                    override fun onSuccees(msg: String) {
                    }
                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                        activity.disMissLoadingDialog()
                        ToastUtil.showNetError(activity)
                        MLog.v("获取验证码失败0")
                    }
                    override fun onFailure(t: BaseObjectBean<Any>) {
                        activity.disMissLoadingDialog()
                        ToastUtil.show(activity,t.msg)
                        MLog.v("获取验证码失败",t)
                        // A failure with code 122 still posts Yanzheng, so subscribers react as
                        // they do on success.
                        if(t.code==122){
                            EventBus.getDefault().post(Yanzheng())
                        }
                    }
                })
    }

    /**
     * Lets the image dialog hand its result back without referring to getCode itself.
     */
    interface OnAuthDialogChoose{
        fun onAuthImageSuccessPosition(position: Int)
    }
}
