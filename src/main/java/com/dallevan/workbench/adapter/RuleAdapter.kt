/*
 * Lists organisation and role entries so the user can pick one. Each row shows a display name and
 * a role name, and the row at position p gets the selected background, iv_2, and accent text
 * colors.
 */
package com.dallevan.workbench.adapter

import android.graphics.Color
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.LoginBean

class RuleAdapter(layoutResId: Int, data: List<LoginBean.OrgListBean>) :
    BaseQuickAdapter<LoginBean.OrgListBean, BaseViewHolder>(layoutResId, data) {
    /**
     * -1 matches no bound row, so nothing is highlighted until setP is called. p is compared with
     * layout positions, which also count any header rows.
     */
    private var p = -1
    fun setP(p: Int) {
        this.p = p
    }

    override fun convert(helper: BaseViewHolder, item: LoginBean.OrgListBean?) {
        // The name uses the shop name first, then channelName. When hierarchy is "3", it uses
        // companyNickname first, then channelName. A passing test also shows item is non-null, so
        // item is used without ?.
        var companyNickname = item?.shop?.name ?: item?.channelName
        if (item?.hierarchy == "3")
            companyNickname = item.companyNickname ?: item.channelName
        helper.setText(R.id.tv_1, companyNickname)
        helper.setText(R.id.tv_2, item?.roleName)

        // Every style is set in both branches because holders are reused, so the previous
        // selection's look never carries over.
        if (helper.layoutPosition == p) {
            helper.getView<LinearLayout>(R.id.ll_1).setBackgroundResource(R.drawable.select_bg_1)
            helper.setGone(R.id.iv_2, true)
            helper.setTextColor(R.id.tv_1, Color.parseColor("#1c53d1"))
            helper.setTextColor(R.id.tv_2, Color.parseColor("#1c53d1"))
        } else {
            helper.getView<LinearLayout>(R.id.ll_1).setBackgroundResource(R.drawable.select_bg)
            helper.setGone(R.id.iv_2, false)
            helper.setTextColor(R.id.tv_1, Color.parseColor("#262626"))
            helper.setTextColor(R.id.tv_2, Color.parseColor("#595959"))
        }
    }
}
