/*
 * Shows a numbered list of photos given as file paths: each row gets its 1-based position and a
 * 100×100 rounded thumbnail that Picasso loads from the local file.
 */
package com.dallevan.workbench.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.squareup.picasso.Picasso
import java.io.File
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

/**
 * 拍照
 */
class CameraAdapter(layoutResId: Int, data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.let {
            // layoutPosition is zero-based, so the first row reads "1".
            it.setText(R.id.tv_1, (it.layoutPosition + 1).toString() + "")
            val img_1 = it.getView<ImageView>(R.id.img_1)
            val file = File(item!!)
            Picasso.get().load(file).resize(100, 100).transform(RoundedCornersTransformation(4, 0)).into(img_1)
        }
    }
}
