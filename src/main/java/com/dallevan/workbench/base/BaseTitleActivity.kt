/*
 * Adds a shared title bar and status-bar styling to activities. initView builds the bar with this
 * activity as its click listener, sets the back button and title, and then applies a white status
 * bar with dark icons around the bar's root.
 */
package com.dallevan.workbench.base

import com.dallevan.workbench.R
import com.dallevan.workbench.view.CommTitltBar
import com.gyf.immersionbar.ImmersionBar

abstract class BaseTitleActivity : BaseBinderActivity(), CommTitltBar.OnTitleClickListener {

    open var commTitltBar: CommTitltBar? = null
    @JvmField
    var immersionBar: ImmersionBar? = null

    /**
     * Called from initView, so it must return its value at that point.
     */
    protected abstract fun getTitleStr(): String?

    override  fun initView() {
        commTitltBar = CommTitltBar(this, this)
        commTitltBar?.setLeftBack()
        commTitltBar?.setTitle(getTitleStr())
        immersionBar =
            ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true)
        immersionBar?.titleBar(commTitltBar?.ll_title_root)
        immersionBar?.init()

    }

}
