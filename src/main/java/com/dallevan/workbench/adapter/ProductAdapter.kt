/*
 * Binds a product row: the cover image, the product name, and a label that carries the reference
 * count.
 */
package com.dallevan.workbench.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.ProductBean
import com.squareup.picasso.Picasso

class ProductAdapter(layoutResId: Int, data: List<ProductBean>) :
    BaseQuickAdapter<ProductBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: ProductBean) {
        // The product icon is used both when there is no cover path and when Picasso fails to load
        // one.
        if (!item.coverImgPath.isNullOrEmpty())
            Picasso.get().load(item.coverImgPath).error(R.drawable.icon_product)
                .into(helper.getView<ImageView>(R.id.iv_1))
        else
            helper.setImageResource(R.id.iv_1, R.drawable.icon_product)
        helper.setText(R.id.tv_1, item.name)
        // referenceNum is text. When it is null or empty the label starts with 0, otherwise with
        // its value; for example, "12" yields "12个住友已添加标签".
        helper.setText(
            R.id.tv_2,
            "${if (!item.referenceNum.isNullOrEmpty()) item.referenceNum else 0}个住友已添加标签"
        )
    }
}
