/*
 * Shows a confirmation dialog on a transparent window and reports the user's choice through
 * OnDialogClickCallBack. Its layout supplies two clickable text views, and each click first closes
 * the dialog and then calls one method of the callback.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dallevan.workbench.R
import com.hw.common.base.BaseDialog

class CameraDialog(context: Context, private var onDialogClick: OnDialogClickCallBack) :
    BaseDialog(context), View.OnClickListener {
    init {
        window?.setBackgroundDrawableResource(android.R.color.transparent) //设置dialog背景为透明
        // Both the back key and outside touches are ignored, so the user can close the dialog only
        // with the two text views handled in onClick.
        setCancelable(false)//外部触摸dialog无效,返回键无效
        setCanceledOnTouchOutside(false)//外部dialog点击无效
    }

    private var tv_1: TextView? = null
    private var tv_noagree: TextView? = null
    private var tv_agree: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_camera
    }

    override fun initView() {
        tv_1 = findViewById(R.id.tv_1)
        tv_noagree = findViewById(R.id.tv_noagree)
        tv_agree = findViewById(R.id.tv_agree)


        tv_noagree?.setOnClickListener(this)
        tv_agree?.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_agree->{
                dismiss()
                onDialogClick.onDialogClickCancel()
            }
            R.id.tv_noagree ->{
                dismiss()
                onDialogClick.onDialogClickSure()
            }
        }
    }
}
