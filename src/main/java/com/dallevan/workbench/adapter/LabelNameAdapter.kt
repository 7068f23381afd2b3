/*
 * Shows label group names, each with an icon that Picasso loads from iconPath.
 */
package com.dallevan.workbench.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.label.LabelGroupBean
import com.squareup.picasso.Picasso

/**
 * 标签名称
 */
class LabelNameAdapter(layoutResId: Int, data: MutableList<LabelGroupBean>?) : BaseQuickAdapter<LabelGroupBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: LabelGroupBean) {
        helper.let {
            item.let {
                helper.setText(R.id.tv_1, item.name)
                val img_1 = helper.getView<ImageView>(R.id.iv_1)
                val path = item.iconPath
                // For a null or empty path, the pending request is cancelled before the image is
                // cleared. Without that, a load started for the holder's previous item could
                // finish later and put that item's icon into this row.
                if (path.isNullOrEmpty()) {
                    Picasso.get().cancelRequest(img_1)
                    img_1.setImageDrawable(null)
                } else {
                    Picasso.get().load(path).into(img_1)
                }
            }
        }
    }
}
