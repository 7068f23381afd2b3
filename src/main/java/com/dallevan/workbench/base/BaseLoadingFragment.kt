/*
 * Gives fragments a status view that switches between loading and content states, with an
 * overridable retry hook. Until initView has found the view, the field is null and showLoading and
 * dismissLoading do nothing.
 */
package com.dallevan.workbench.base

import android.view.View
import com.dallevan.workbench.R
import com.dallevan.workbench.view.MultipleStatusView
import com.hw.common.base.BaseFragment

abstract class BaseLoadingFragment : BaseFragment() {
    var multipleStatusView: MultipleStatusView? = null
    protected fun showLoading() {
        multipleStatusView?.showLoading()
    }

    protected fun dismissLoading() {
        multipleStatusView?.showContent()
    }

    override fun initView(view: View) {
        multipleStatusView = view.findViewById(R.id.multiplestatusview)
        multipleStatusView?.setOnRetryClickListener(View.OnClickListener { reTry() })
    }

    open fun reTry() {}
}
