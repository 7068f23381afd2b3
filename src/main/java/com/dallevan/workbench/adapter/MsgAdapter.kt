/*
 * Binds each message-module summary into a list row: the unread badge, the module name, the
 * formatted time and content of the latest notice, and the module icon loaded with Picasso.
 */
package com.dallevan.workbench.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.message.MessageMainBean
import com.hw.common.utils.DateFormatUtil
import com.squareup.picasso.Picasso

class MsgAdapter(layoutResId: Int, data: List<MessageMainBean>) :
    BaseQuickAdapter<MessageMainBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MessageMainBean) {
        helper.setText(R.id.tv_1, "${item.notReadNoticeNums}")
        // A null count becomes 0 here, so the badge is shown only when at least one notice is
        // unread.
        helper.setGone(R.id.tv_1, (item.notReadNoticeNums ?: 0) > 0)
        helper.setText(R.id.tv_2, item.moduleName)
        helper.setText(R.id.tv_3, DateFormatUtil.getDateParesNew(item.lastNoticeCreateTime))
        helper.setText(R.id.tv_4, item.lastNoticeContent)
        // Picasso is called only when an icon URL is present.
        if (!item.iconUrl.isNullOrEmpty())
            Picasso.get().load(item.iconUrl).into(helper.getView<ImageView>(R.id.iv_1))
    }
}
