/*
 * Binds LabelBean.Label2Bean items to rows of the layout passed in by the caller, showing each
 * label's name in tv_1.
 */
package com.dallevan.workbench.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.label.LabelBean

/**
 * 最近使用的标签
 */
class LabelLocalAdapter(layoutResId: Int, data: List<LabelBean.Label2Bean>?) : BaseQuickAdapter<LabelBean.Label2Bean, BaseViewHolder>(layoutResId, data) {

    /**
     * BaseQuickAdapter calls this for each row that is bound, with that row's item.
     */
    override fun convert(helper: BaseViewHolder, item: LabelBean.Label2Bean) {
        helper.setText(R.id.tv_1, item.name)
    }
}
