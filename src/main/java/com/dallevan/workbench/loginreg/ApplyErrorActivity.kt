/*
 * Shows the review-failed screen for a phone number passed in by the caller, and closes at once if
 * that number is missing or empty. Tapping the confirm view looks up the employee by that number
 * on an IO thread, then handles the reply on the main thread. On success it opens the registration
 * screen with the record's data and closes; on failure it shows a toast and stays open.
 */
package com.dallevan.workbench.loginreg

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView

import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.ApplyDataBean
import com.dallevan.workbench.net.RetrofitClient
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *  @description: 审核失败
 */
class ApplyErrorActivity : BaseTitleActivity() {

    companion object {
        @JvmStatic
        fun forward(context: Context,phone: String?) {
            val intent = Intent(context, ApplyErrorActivity::class.java)
            // initData reads the number back from this same "phone" key.
            intent.putExtra("phone",phone)
            context.startActivity(intent)
        }
    }

    override fun getUmengPageName(): String {
        return "审核失败"
    }

    override fun getLayoutId(): Int {
        return R.layout.act_applyerror
    }

    override fun initData() {
        super.initData()
        phone = intent.getStringExtra("phone")
        // The lookup needs a non-empty number, so the screen is closed before any request can be
        // made.
        if (TextUtils.isEmpty(phone)){
            finish()
        }
    }

    override fun initView() {
        super.initView()
        tv_sure = findViewById(R.id.tv_sure) as TextView?
        tv_sure?.setOnClickListener {
            showLoadingDialog()
            // The !! calls throw if the client or its sysApi is null.
            RetrofitClient.getInstance()!!.sysApi!!.getEmployeeByMobile(phone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<ApplyDataBean>() {
                        override fun onSuccees(t: BaseObjectBean<ApplyDataBean>) {
                            disMissLoadingDialog()
                            // If the reply has no data, or getTransData returns null, registration
                            // is not opened, but the screen still closes.
                            t.data?.getTransData()?.let {
                                RegisterAcitivity.forward(mCxt,it)
                            }
                            finish()
                        }

                        // A network or other error keeps the screen open, so the user can tap
                        // again to retry.
                        override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                            ToastUtil.showNetError(mCxt)
                            disMissLoadingDialog()
                        }

                        override fun onFailure(t: BaseObjectBean<ApplyDataBean>) {
                            disMissLoadingDialog()
                            // Shows the failure message sent back by the server.
                            ToastUtil.show(mCxt, t.msg)
                        }

                        override fun onSuccees(msg: String) {

                        }

                    })
        }
    }

    private var tv_sure : TextView? = null

    /**
     * Holds an empty string until initData replaces it with the intent extra.
     */
    var phone: String? = ""

    override fun onFinishClick() {
    }

    override fun onLeftClick() {
        finish()
    }

    override fun getTitleStr(): String {
        return ""
    }

    override fun onRightClick() {

    }
}
