/*
 * Shows download progress as a bar and a percentage label. Setting the bar maximum to 100 lets
 * updataProgress take a 0–100 percent value directly, so 42 fills the bar to 42 and shows 42%.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.dallevan.workbench.R
import com.hw.common.base.BaseDialog

class ProgressDialog(context: Context) : BaseDialog(context) {
    private var progressBar: ProgressBar? = null
    private var tv_download: TextView? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_progress
    }

    override fun initView() {
        progressBar = findViewById<View>(R.id.progress) as ProgressBar?
        tv_download = findViewById<View>(R.id.tv_download) as TextView?
        progressBar?.max = 100
    }

    /**
     * The label and bar get the same value, so callers pass a percent, not a byte count.
     */
    fun updataProgress(progress: Int) {
        tv_download?.text = "下载进度：$progress%"
        progressBar?.progress = progress
    }
}
