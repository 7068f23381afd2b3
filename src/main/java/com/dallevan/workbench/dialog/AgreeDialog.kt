/*
 * Shows a consent dialog whose text links open two agreement pages in WebActivity and which tells
 * the caller only about the agree button, through onDialogClickSure; the disagree button just
 * closes it.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.util.rich.RichTextUtils
import com.hw.common.base.BaseDialog

class AgreeDialog(context: Context, private var onDialogClick: OnDialogClickCallBack) :
    BaseDialog(context), View.OnClickListener {
    private var tv_1: TextView? = null
    private var tv_noagree: TextView? = null
    private var tv_agree: TextView? = null

    /**
     * Back presses and outside taps are disabled, so the dialog can only be left through one of
     * its two buttons.
     */
    init {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_agree
    }

    override fun initView() {
        tv_1 = findViewById(R.id.tv_1)
        tv_noagree = findViewById(R.id.tv_noagree)
        tv_agree = findViewById(R.id.tv_agree)
        tv_noagree?.setOnClickListener(this)
        tv_agree?.setOnClickListener(this)
        // The callback gets the index of the tapped link: 1 opens the privacy policy page and any
        // other value opens the service agreement, each URL built by appending a path to
        // HostManager.h5Host.
        var c = RichTextUtils(
            context,
            "在您登录之前，请您阅读完整版的《隐私协议》和《用户服务协议》，并同意服务协议中的所有条款"
        ) { i ->
            if (i == 1) {
                WebActivity.forward(context,"",HostManager.h5Host + "/login/PrivacyPolicy")
            } else {
                WebActivity.forward(context, "",HostManager.h5Host + "/login/ServiceAgreement")
            }
        }
        c.setType(tv_1, Color.parseColor("#2A6AE9"))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_noagree -> dismiss()
            R.id.tv_agree -> {
                dismiss()
                onDialogClick.onDialogClickSure()

            }
        }
    }
}
