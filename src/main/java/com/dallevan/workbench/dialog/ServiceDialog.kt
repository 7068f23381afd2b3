/*
 * Asks the user to accept the service agreement and privacy policy before continuing. The two link
 * texts open the matching pages under the H5 host in WebActivity. The disagree and agree texts go
 * to the OnDialogClickCallBack passed in. The dialog never dismisses itself on those choices, so
 * the caller decides what happens next.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.manager.HostManager
import com.hw.common.base.BaseDialog

class ServiceDialog(context: Context, onDialogClick: OnDialogClickCallBack) : BaseDialog(context),
    View.OnClickListener {
    private var tv_fwxy: TextView? = null
    private var tv_yszc: TextView? = null
    private var tv_noagree: TextView? = null
    private var tv_agree: TextView? = null
    private var im_close: ImageView? = null
    private var onDialogClick: OnDialogClickCallBack
    override fun getLayoutId(): Int {
        return R.layout.dialog_service
    }

    override fun initView() {
        tv_fwxy = findViewById(R.id.tv_fwxy) as TextView?
        tv_yszc = findViewById(R.id.tv_yszc) as TextView?
        tv_noagree = findViewById(R.id.tv_noagree) as TextView?
        tv_agree = findViewById(R.id.tv_agree) as TextView?
        im_close = findViewById(R.id.im_close) as ImageView?
        tv_fwxy?.setOnClickListener(this)
        tv_yszc?.setOnClickListener(this)
        tv_noagree?.setOnClickListener(this)
        tv_agree?.setOnClickListener(this)
        im_close?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_fwxy -> {
                // The page URL is the H5 host plus a fixed path, with an empty title passed to
                // WebActivity.
                WebActivity.forward(context, "", HostManager.getH5Host() + "/login/ServiceAgreement")
            }
            R.id.tv_yszc -> {
                WebActivity.forward(context, "", HostManager.getH5Host() + "/login/PrivacyPolicy")
            }
            R.id.tv_noagree -> {
                // The dialog stays open here and on agree, so the callback must dismiss it or
                // leave the app if needed.
                onDialogClick.onDialogClickCancel()
            }
            R.id.tv_agree -> {
                onDialogClick.onDialogClickSure()
            }
        }
    }

    init {
        // The callback is stored before any click can happen, and the back key and outside taps
        // are turned off so the user must pick one of the two options.
        this.onDialogClick = onDialogClick
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
