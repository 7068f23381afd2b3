/*
 * Shows a notice that cannot be cancelled, with one button, tv_agree, which closes the dialog and
 * then calls the callback's onDialogClickSure. This class never calls onDialogClickCancel, and
 * back presses and outside touches are turned off.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dallevan.workbench.R
import com.hw.common.base.BaseDialog

class LoginResetDialog(
    context: Context,
    private val onDialogClick: OnDialogClickCallBack
) :   BaseDialog(context),
    View.OnClickListener {
    private var tv_agree: TextView? = null


    override fun getLayoutId(): Int {
        return R.layout.dialog_login_reset
    }

    override fun initView() {
        tv_agree = findViewById(R.id.tv_agree)
        tv_agree?.setOnClickListener(this)

    }

    init {

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_agree -> {
                // Dismiss is requested before the callback runs.
                dismiss()
                onDialogClick.onDialogClickSure()
            }

        }
    }
}
