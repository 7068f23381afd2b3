/*
 * Shows label group names as tabs: the row at selectedPosition is bold and has view_1 toggled, and
 * the other rows use the default typeface.
 */
package com.dallevan.workbench.adapter

import android.graphics.Typeface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.label.LabelGroupBean

/**
 * 标签名称
 */
class LabelName2Adapter(layoutResId: Int, data: MutableList<LabelGroupBean>?) : BaseQuickAdapter<LabelGroupBean, BaseViewHolder>(layoutResId, data) {
    private var selectedPosition = 0

    /**
     * Only stores the index; rows show the new state once the adapter binds them again, for
     * example after a data-set refresh.
     */
    fun setP(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    override fun convert(helper: BaseViewHolder, item: LabelGroupBean) {
        helper.let {
            item.let {
                helper.setText(R.id.tv_1, item.name)
                helper.setGone(R.id.view_1, helper.layoutPosition == selectedPosition)
                helper.setTypeface(R.id.tv_1, if (helper.layoutPosition == selectedPosition) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
            }
        }
    }
}
