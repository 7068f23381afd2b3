/*
 * Shows label groups, and each row holds its own nested list of at most three labels built with
 * LabelAdapter. A tap on a nested label goes to LabelAllListener. The tv_2 view is toggled when a
 * group has more than three labels and is registered as a child click for the outer adapter's
 * listener.
 */
package com.dallevan.workbench.adapter

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.label.LabelBean

/**
 * 所有标签
 */
class LabelAllAdapter(layoutResId: Int, data: MutableList<LabelBean>?, var listener: LabelAllListener) : BaseQuickAdapter<LabelBean, BaseViewHolder>(layoutResId, data) {
    private var productAdapter: LabelAdapter? = null
    override fun convert(helper: BaseViewHolder, item: LabelBean) {
        helper.let {
            item.let {
                helper.setGone(R.id.tv_2, (item.imageLabelVOList?.size ?: 0) > 3)
                helper.setText(R.id.tv_1, item.name)
                val recycler = helper.getView<RecyclerView>(R.id.recycler)
                // slice(0..2) takes indices 0 to 2, so a group of five labels shows its first
                // three and a group of two shows both.
                val list: List<LabelBean.Label2Bean>? = if ((item.imageLabelVOList?.size ?: 0) > 3) {
                    item.imageLabelVOList?.slice(0..2)
                } else {
                    item.imageLabelVOList
                }

                // A new adapter and layout manager are built on every bind, and the field keeps
                // only the adapter of the row bound last.
                productAdapter = LabelAdapter(R.layout.recycler_product_item, list)
                recycler.layoutManager = LinearLayoutManager(mContext)
                recycler.adapter = productAdapter
                recycler.itemAnimator = DefaultItemAnimator()
                // The nested position indexes the full list, which matches because the shown list
                // is always its prefix.
                productAdapter?.setOnItemClickListener { adapter, view, position ->
                    listener.setItem(item.imageLabelVOList!![position])
                }

                helper.addOnClickListener(R.id.tv_2)
            }
        }
    }

    interface LabelAllListener {
        fun setItem(item: LabelBean.Label2Bean)
    }
}
