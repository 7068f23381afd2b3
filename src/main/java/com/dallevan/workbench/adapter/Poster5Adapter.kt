/*
 * Binds a poster entry: avatar, participant and company names, a count, and optional background
 * drawables taken from the item. listRules selects one of two layouts. With 1, the default, the
 * ll_1 group is shown; any other value, including null, shows tv_3 alone.
 */
package com.dallevan.workbench.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.poster.PosterBuildBean
import com.hw.common.custom.CircleImageView
import com.squareup.picasso.Picasso

class Poster5Adapter(
    layoutResId: Int,
    data: MutableList<PosterBuildBean.PosterBuild2Bean>,
    var listRules: Int? = 1
) :
    BaseQuickAdapter<PosterBuildBean.PosterBuild2Bean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: PosterBuildBean.PosterBuild2Bean) {
        val view = helper.getView<CircleImageView>(R.id.iv_2)
        // indexBg and indexImg hold drawable resource ids and are applied only when they are set.
        if (item.indexBg != null) helper.setBackgroundRes(R.id.rl_1, item.indexBg!!)
        helper.setText(R.id.tv_1, item.participantName)
        helper.setText(R.id.tv_2, item.companyName)
        // tv_3 falls back to participantName when companyName is null or empty. For example, a
        // companyName of "" shows the participant's name.
        helper.setText(
            R.id.tv_3,
            if (item.companyName.isNullOrEmpty()) item.participantName else item.companyName
        )
        helper.setText(R.id.tv_4, "${item.createNumber}")
        // If the avatar fails to load, the default avatar drawable is shown.
        Picasso.get().load(item.imgPath).error(R.drawable.icon_default_avatar).into(view)
        helper.setGone(R.id.ll_1, listRules == 1)
        helper.setGone(R.id.tv_3, listRules != 1)
        if (item.indexImg != null) helper.setBackgroundRes(R.id.iv_1, item.indexImg!!)
    }
}
