/*
 * Lists single labels with an icon, the name and a line giving the group name and how many people
 * have added the label.
 */
package com.dallevan.workbench.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.label.LabelBean
import com.squareup.picasso.Picasso

/**
 * 标签
 */
class LabelAdapter(layoutResId: Int, data: List<LabelBean.Label2Bean>?) : BaseQuickAdapter<LabelBean.Label2Bean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: LabelBean.Label2Bean) {
        helper.let {
            item.let {
                // A null or empty iconPath shows the icon_product placeholder, and a failed load
                // falls back to the same drawable.
                item.iconPath?.let {
                    if (it.length > 0) {
                        Picasso.get().load(item.iconPath).error(R.drawable.icon_product).into(helper.getView<ImageView>(R.id.iv_1))
                    } else {
                        helper.setImageResource(R.id.iv_1, R.drawable.icon_product)
                    }
                } ?: let {
                    helper.setImageResource(R.id.iv_1, R.drawable.icon_product)
                }
                helper.setText(R.id.tv_1, item.name)
                // A missing quoteNum prints 0, so a label from group "A" with no count reads "A·0"
                // followed by the fixed suffix.
                helper.setText(R.id.tv_2, "${item.imageLabelGroupName}·${(item.quoteNum ?: 0)}个人已添加")

            }
        }
    }
}
