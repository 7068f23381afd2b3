/*
 * Shows a notice that cannot be cancelled, and its only button signs the user out and restarts the
 * app at LoginActivity. A non-empty msg replaces the layout's text.
 */
package com.dallevan.workbench.dialog

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.loginreg.LoginActivity
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.ument.LoginUtils
import com.hw.common.base.BaseDialog

class RepeatDialog(private val mActivity: Activity, var msg: String) : BaseDialog(mActivity) {

    private var tv_updata: TextView? = null
    private var tv_1: TextView? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_zhanxian
    }

    private var isMain = false
    override fun initView() {
        tv_updata = findViewById<View>(R.id.tv_right) as TextView?
        tv_1 = findViewById<View>(R.id.tv_1) as TextView?
        tv_updata?.setOnClickListener {
            // The order is: close the dialog, reset App.timer, sign out of WeChat, log the member
            // out, then open login.
            dismiss()
            App.timer=0
            //退出微信
            LoginUtils.wxUnLogin(mActivity)
            //取消登录
            MemberManager.getInstane()?.logout()

            val intent = Intent(mActivity, LoginActivity::class.java)
            // CLEAR_TASK with NEW_TASK empties the current task, so pressing back from login
            // cannot return to signed-in screens.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            mActivity.startActivity(intent)
        }
    }

    init {
        // An empty msg keeps whatever text the layout already holds in tv_1.
        if (msg.isNotEmpty()) {
            tv_1?.text = msg
        }
        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }
}
