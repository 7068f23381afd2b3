/*
 * Binds a notice message's title, content and time into a row, and shows a new marker for unread
 * ones.
 */
package com.dallevan.workbench.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.NoticeMsgBean

class NoticeMsgAdapter(layoutResId: Int, data: List<NoticeMsgBean>) :
    BaseQuickAdapter<NoticeMsgBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: NoticeMsgBean) {
        helper.setText(R.id.tv_title, item.messageTitle)
        helper.setText(R.id.tv_content, item.messageContent)
        helper.setText(R.id.tv_time, item.time)
        // read is a string. Only exactly "0" shows the marker, while null or any other value hides
        // it.
        helper.setGone(R.id.tv_new, "0" == item.read)
    }
}
