/*
 * Binds one notice into a row and shows or hides parts of it from the notice's fields: the row
 * body, the time label, the new marker and the view-link controls.
 */
package com.dallevan.workbench.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.message.NoticeBean

class MsgNewAdapter(layoutResId: Int, data: List<NoticeBean>) :
    BaseQuickAdapter<NoticeBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: NoticeBean) {
        helper.setGone(R.id.ll_1, !item.isDelete)
        helper.setGone(R.id.tv_time, !item.myTime.isNullOrEmpty())
        helper.setText(R.id.tv_time, item.myTime)
        helper.setText(R.id.tv_content, item.noticeContent)
        // The new marker shows only when readFlag is exactly 0.
        helper.setGone(R.id.tv_new, item.readFlag == 0)

        // The divider and the view action share the same url test, so they appear or disappear
        // together.
        helper.setGone(R.id.view_1, !item.url.isNullOrEmpty())
        helper.setGone(R.id.tv_view, !item.url.isNullOrEmpty())
    }
}
