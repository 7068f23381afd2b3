/*
 * Shows a non-cancelable prompt on a transparent window that either opens the work report web page
 * for one project and building, or simply closes. Both click handlers end by dismissing the
 * dialog.
 */
package com.dallevan.workbench.dialog

import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.manager.HostManager
import com.hw.common.base.BaseDialog

class SignDialog(
    private val mActivity: Activity,
    var projectId: String,
    var projectName: String,
    var buildingName: String
) : BaseDialog(mActivity) {
    init {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }

    private var tv_3: TextView? = null
    private var iv_3: ImageView? = null
    override fun initView() {
        tv_3 = findViewById(R.id.tv_3)
        iv_3 = findViewById(R.id.iv_3)
        tv_3?.setOnClickListener {
            // Only projectName and buildingName pass through Uri.encode, so a name with spaces
            // arrives percent-encoded; projectId goes into the query as is and must already be
            // URL-safe.
            WebActivity.forward(
                mActivity,
                "工作汇报",
                "${HostManager.h5Host}/task/taskReport" + "?entrance=2&projectId=${projectId}&projectName=${Uri.encode(projectName)}&buildingName=${Uri.encode(buildingName)}"
            )
            dismiss()
        }
        iv_3?.setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_sign
    }
}
