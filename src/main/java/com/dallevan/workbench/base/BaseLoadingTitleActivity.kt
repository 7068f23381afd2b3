/*
 * Uses the same loading and retry pattern as the fragment version, for activities with a title
 * bar. initView runs the title setup first, then looks up the status view in the activity's
 * layout.
 */
package com.dallevan.workbench.base

import android.view.View
import com.dallevan.workbench.R
import com.dallevan.workbench.view.MultipleStatusView

abstract class BaseLoadingTitleActivity : BaseTitleActivity() {
    var multipleStatusView: MultipleStatusView? = null
    protected fun showLoading() {
        multipleStatusView?.showLoading()
    }

    protected fun dismissLoading() {
        multipleStatusView?.showContent()
    }

    override fun initView() {
        super.initView()
        multipleStatusView = findViewById(R.id.multiplestatusview)
        multipleStatusView?.setOnRetryClickListener(View.OnClickListener { reTry() })
    }

    open fun reTry() {}
}
