/*
 * Renders live-stream device cards. Each card has a title built from project and place, the
 * company's display name, a rounded preview picture and the device name. The online status decides
 * which of the status views appear.
 */
package com.dallevan.workbench.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.live.LiveBean
import com.dallevan.workbench.view.shuiyin.RoundTransform
import com.squareup.picasso.Picasso

/**
 * 直播
 */
class LiveAdapter(layoutResId: Int, data: MutableList<LiveBean>?) : BaseQuickAdapter<LiveBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: LiveBean) {
        helper.let {
            item.let {
                // The elvis binds before the comparison, so a null or empty place gives just the
                // project name, while project "A" with place "B" gives "A-B".
                helper.setText(R.id.tv_1, if (item.usedPlaceName?.length ?: 0 > 0) {
                    "${item.projectName}-${item.usedPlaceName}"
                } else {
                    item.projectName
                })
                // The nickname is used when it is non-empty; otherwise the full company name is
                // shown.
                helper.setText(R.id.tv_2, if (item.companyNickname?.length ?: 0 > 0) {
                    item.companyNickname
                } else {
                    item.companyName
                })
                helper.setText(R.id.tv_3, item.deviceName)
                helper.setText(R.id.tv_4, item.deviceName)
                // The device name is written to both tv_3 and tv_4, which are toggled by opposite
                // conditions on onlineStatus == 1, so exactly one of them shows.
                helper.setGone(R.id.tv_3, item.onlineStatus == 1)
                helper.setGone(R.id.tv_4, item.onlineStatus != 1)

                Picasso.get().load(item.picturePath).transform(RoundTransform(mContext)).into(helper.getView<ImageView>(R.id.iv_1))

                // iv_2 and tv_5 use the same pairing as tv_3 and tv_4, so each status view follows
                // the same online test as its text.
                helper.setGone(R.id.iv_2, item.onlineStatus == 1)
                helper.setGone(R.id.tv_5, item.onlineStatus != 1)

            }
        }
    }
}
