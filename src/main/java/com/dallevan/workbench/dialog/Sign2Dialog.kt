/*
 * Shows a sign-in reward: the points earned and the run of consecutive sign-in days. It closes
 * only through tv_3 or iv_3, because it is not cancelable.
 */
package com.dallevan.workbench.dialog

import android.app.Activity
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dallevan.workbench.R
import com.hw.common.base.BaseDialog

class Sign2Dialog(private val mActivity: Activity, var day: Int, var point: Int) :
    BaseDialog(mActivity) {
    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var iv_3: ImageView? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_sign2
    }

    override fun initView() {
        tv_1 = findViewById<View>(R.id.tv_1) as TextView?
        tv_2 = findViewById<View>(R.id.tv_2) as TextView?
        tv_3 = findViewById<View>(R.id.tv_3) as TextView?
        iv_3 = findViewById<View>(R.id.iv_3) as ImageView?

        tv_3?.setOnClickListener { dismiss() }
        iv_3?.setOnClickListener { dismiss() }
    }

    init {
        // From API 24 on, fromHtml takes a mode flag, and older versions use the one-argument
        // form. With point = 5, the text reads 恭喜您获得 5 积分 with the 5 coloured.
        tv_1?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                "恭喜您获得 <font color='#f7921e'>$point</font> 积分",
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml("恭喜您获得 <font color='#f7921e'>$point</font> 积分")
        }
        // With day = 3, the text becomes 已连续签到3天.
        tv_2?.text = "已连续签到${day}天"
        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The transparent background lets the layout's own shape show, and turning off cancel
        // forces the user to close through the two views.
        setCancelable(false)
    }
}
