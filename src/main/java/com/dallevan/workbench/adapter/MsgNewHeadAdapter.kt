/*
 * Fills the single text view of each row with the message type name of its MessageNewBean, and
 * sets nothing else while binding.
 */
package com.dallevan.workbench.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.message.MessageNewBean

class MsgNewHeadAdapter(layoutResId: Int, data: List<MessageNewBean>) :
    BaseQuickAdapter<MessageNewBean, BaseViewHolder>(layoutResId, data) {
    private var p = 0
    fun setP(p: Int) {
        this.p = p
    }

    override fun convert(helper: BaseViewHolder, item: MessageNewBean) {
        helper.setText(R.id.tv_1, item.messageTypeName)
    }
}
