package com.dallevan.workbench.activity

import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.fragment.MsgNewFragment

/**
 * 消息中心: the page's pushMsg opens it; MsgNewFragment is its content.
 */
class MsgListActivity : BaseTitleActivity() {

    override fun getLayoutId(): Int = R.layout.activity_msg_list

    override fun getTitleStr(): String = "消息中心"

    override fun initView() {
        super.initView()
        // A recreated activity gets its fragment back from the fragment manager.
        if (supportFragmentManager.findFragmentById(R.id.fl_msg) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_msg, MsgNewFragment()).commit()
        }
    }

    override fun onLeftClick() {
        finish()
    }

    override fun onRightClick() {
    }

    override fun onFinishClick() {
    }

    override fun getUmengPageName(): String = getTitleStr()
}
