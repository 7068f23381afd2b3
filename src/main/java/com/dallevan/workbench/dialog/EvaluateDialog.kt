/*
 * Shows a non-cancelable evaluation-notice pop-up whose text, image and button label come from an
 * EvaluateBean. Building the dialog also posts a read acknowledgement for the current user and
 * role, so each new instance sends it once, whether or not it is shown. The button opens a page
 * through toActivity and then dismisses, and the close icon only dismisses.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MsgActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.EvaluateBean
import com.dallevan.workbench.bean.message.MessageMainBean
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.MLog
import com.hw.common.base.BaseDialog
import com.hw.common.bean.BaseObjectBean
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

class EvaluateDialog(
    private val mActivity: Context,
    var msg: EvaluateBean
) : BaseDialog(mActivity) {

    private var iv_1: RoundedImageView? = null
    private var iv_3: ImageView? = null
    private var tv_2: TextView? = null
    private var tv_3: TextView? = null

    /**
     * Each bean field is applied only when it is non-null and non-empty; otherwise the layout's
     * own content stays, and safe calls skip any view not yet looked up.
     */
    init {
        if (msg.popupContent?.isNotEmpty() == true) {
            tv_2?.text = msg.popupContent
        }
        if (msg.popupUrl?.isNotEmpty() == true) {
            Picasso.get().load(msg.popupUrl).into(iv_1)
        }
        if (msg.buttonContent?.isNotEmpty() == true) {
            tv_3?.text = msg.buttonContent
        }

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps do not close the dialog, so only the two click listeners
        // below call dismiss.
        setCancelable(false)
        updateBadEvaluateRead()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_evaluate
    }

    override fun initView() {
        tv_2 = findViewById(R.id.tv_2)
        tv_3 = findViewById(R.id.tv_3)
        iv_1 = findViewById(R.id.iv_1)
        iv_3 = findViewById(R.id.iv_3)
        tv_3?.setOnClickListener {
            toActivity()
            dismiss()
        }
        iv_3?.setOnClickListener { dismiss() }
    }

    /**
     * Posts userId and the selected role type; either is null when MemberManager has no login bean
     * or selected rule. A success is only logged and every failure is ignored.
     */
    private fun updateBadEvaluateRead() {
        val data = HashMap<String, Any?>()
        data["userId"] = MemberManager.instane!!.loginBean?.id
        data["userFunctionType"] = MemberManager.instane!!.selectRule?.roleType

        RetrofitClient.instance!!.sysApi!!
                .updateBadEvaluateRead(RequestBodyUtil.getRequestBody(data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any?>() {
                    override fun onSuccees(t: BaseObjectBean<Any?>) {
                        MLog.v("updateBadEvaluateRead", t)
                    }

                    override fun onSuccees(msg: String) {}
                    override fun onFailure(t: BaseObjectBean<Any?>) {}
                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {}
                })
    }

    private fun toActivity() {
        if (msg.skipUrl?.isNotEmpty() == true) {
            var skipUrl = msg.skipUrl!!
            if (!skipUrl.startsWith("https://") && !skipUrl.startsWith("http://")) {
                if (skipUrl[0] != '/') {
                    skipUrl = "/$skipUrl"
                }
                skipUrl = HostManager.h5Host + skipUrl
            }
            // A URL containing isHiddenNav=1 anywhere goes to forward2; every other URL goes to
            // forward.
            if (skipUrl.contains("isHiddenNav=1")) {
                WebActivity.forward2(mActivity, "", skipUrl)
            } else {
                WebActivity.forward(mActivity, "", skipUrl)
            }
        } else {
            // Without a skip URL, opens MsgActivity with a module bean for EVALUATE_NOTICE, passed
            // as a Serializable extra under messageMainBean.
            val bean = MessageMainBean()
            bean.moduleCode = "EVALUATE_NOTICE"
            bean.moduleName = "评价通知"
            val intent = Intent(mActivity, MsgActivity::class.java)
            intent.putExtra("messageMainBean", bean as Serializable)
            mActivity.startActivity(intent)
        }
    }

}
