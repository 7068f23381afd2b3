/*
 * Handles the refresh response for AuthDialog. Success swaps in the new AuthBean, cancels the
 * spinning animation, unlocks the refresh icon and seek bar, and redraws; a network error shows a
 * generic message, a failed response shows the server's msg, and both dismiss the dialog.
 */
package com.dallevan.workbench.dialog

import android.view.animation.Animation
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.AuthBean
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil

class AuthDialogObserver(private val dialog: AuthDialog,
                         private val rotateAnimation: Animation
) : BaseObserver<AuthBean>() {


    override fun onSuccees(t: BaseObjectBean<AuthBean>) {
        // Must precede setUpDataView, which decodes from authBean.
        dialog.authBean = t.data
        rotateAnimation.cancel()
        dialog.im_refresh?.isEnabled = true
        dialog.seekbar?.isEnabled = true
        dialog.setUpDataView()
    }
    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
        // Generic network-error text, whatever the throwable was.
        ToastUtil.show(dialog.context, dialog.context.resources.getString(R.string.Common_NetErrorMsg))
        dialog.dismiss()
    }

    override fun onSuccees(msg: String) {

    }

    override fun onFailure(t: BaseObjectBean<AuthBean>) {
        ToastUtil.show(dialog.context, t.msg)
        dialog.dismiss()
    }


}
