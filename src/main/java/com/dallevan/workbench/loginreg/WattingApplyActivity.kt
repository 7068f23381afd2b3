/*
 * Shows the waiting-for-review screen; both the title bar's left action and the system back key
 * leave it by opening LoginActivity.
 */
package com.dallevan.workbench.loginreg

import android.content.Intent

import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseTitleActivity

class WattingApplyActivity : BaseTitleActivity() {

    override fun getUmengPageName(): String {
        return "等待审核"
    }

    override fun getTitleStr(): String {
        return ""
    }

    override fun onFinishClick() {

    }

    override fun onLeftClick() {

        finish()
        // finish() only marks this screen for closing, so the login screen still starts after it.
        startActivity(Intent(mCxt,LoginActivity::class.java))
    }

    override fun onRightClick() {

    }

    override fun getLayoutId(): Int {
        return R.layout.act_watting
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed() already finishes this screen; the login screen is launched after
        // that.
        startActivity(Intent(mCxt,LoginActivity::class.java))
    }
}
