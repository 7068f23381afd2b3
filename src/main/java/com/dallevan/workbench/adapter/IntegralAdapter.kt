/*
 * Draws the days of a sign-in points calendar. Days with status 1 show the signed state, and the
 * others show "+points". todayFlag == 1 marks today's row, which gets the highlighted background.
 * Text colours are reset before each bind, so a recycled row does not keep colours from its
 * previous item.
 */
package com.dallevan.workbench.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.invite.IntegralBean

/**
 * 积分
 */
class IntegralAdapter(layoutResId: Int, data: MutableList<IntegralBean>?) : BaseQuickAdapter<IntegralBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: IntegralBean) {
        helper.let {
            item.let {
                helper.setText(R.id.tv_2, item.dayStr)
                restoreColor(helper, R.id.tv_1)
                restoreColor(helper, R.id.tv_2)
                // Every branch sets the background and the icon alpha, so those never carry over;
                // tv_2's colour is set in only one branch and relies on the reset above.
                if (item.status == 1) {
                    helper.setTextColor(R.id.tv_1, Color.parseColor("#f7921e"))
                    helper.setBackgroundRes(R.id.ll_1, R.drawable.jifenqiandao_bg)
                    helper.setImageResource(R.id.iv_1, R.drawable.icon_signed)
                    helper.setText(R.id.tv_1, "已签到")
                    helper.setAlpha(R.id.iv_1, 1f)
                    if (item.todayFlag == 1) {
                        helper.setText(R.id.tv_2, "今日已签")
                    }
                } else {
                    helper.setImageResource(R.id.iv_1, R.drawable.icon_points)
                    helper.setText(R.id.tv_1, "+${item.points}")
                    if (item.todayFlag == 1) {
                        helper.setAlpha(R.id.iv_1, 1f)
                        helper.setBackgroundRes(R.id.ll_1, R.drawable.jifenqiandao_bg)
                        helper.setText(R.id.tv_2, "签到")
                        helper.setTextColor(R.id.tv_2, Color.parseColor("#f7921e"))
                    } else {
                        helper.setAlpha(R.id.iv_1, 0.6f)
                        helper.setTextColor(R.id.tv_1, Color.parseColor("#8c8c8c"))
                        helper.setBackgroundRes(R.id.ll_1, R.drawable.jifenqiandao_bg2)
                    }
                }
            }
        }
    }

    private fun restoreColor(helper: BaseViewHolder, viewId: Int) {
        val view = helper.getView<TextView>(viewId)
        // The first bind saves the layout's colours as a tag keyed by the view id. Example: a
        // recycled row that showed a signed day, with tv_1 highlighted, now shows status 0 with
        // todayFlag 1; that branch sets no tv_1 colour, so tv_1 goes back to the saved one.
        val original = view.getTag(viewId) as? ColorStateList ?: view.textColors.also { view.setTag(viewId, it) }
        view.setTextColor(original)
    }
}
