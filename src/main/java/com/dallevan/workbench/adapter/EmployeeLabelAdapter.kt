/*
 * Renders employee labels as text rows and styles the last row of the data list apart from the
 * rest, with its own text colour and a drawable on each side.
 */
package com.dallevan.workbench.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.EmployeeLabelBean

/**
 * 员工标签
 */
class EmployeeLabelAdapter(layoutResId: Int, data: MutableList<EmployeeLabelBean>?) : BaseQuickAdapter<EmployeeLabelBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: EmployeeLabelBean) {
        helper.let {
            item.let {
                helper.setText(R.id.tv_1, item.labelName)
                // The last-row test compares the holder position with data.size - 1; with three
                // labels, only position 2 matches.
                helper.setTextColor(R.id.tv_1, mContext.getColor(if (helper.layoutPosition == data.size - 1) R.color.color_262626 else R.color.color_4e678d))
                if (helper.layoutPosition == data.size - 1) {
                    helper.getView<TextView>(R.id.tv_1).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tag, 0, R.drawable.label_right, 0)
                } else {
                    // Holders are recycled, so clearing the drawables here keeps a view that once
                    // showed the last row from keeping its icons.
                    helper.getView<TextView>(R.id.tv_1).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }
        }
    }
}
