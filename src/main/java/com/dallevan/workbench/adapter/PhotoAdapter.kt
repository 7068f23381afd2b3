/*
 * Shows one uploaded-file slot. A row with a file path shows the picture loaded by Picasso inside
 * rl_1, and a row without one shows iv_1 instead.
 */
package com.dallevan.workbench.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.FileUpdataBean
import com.squareup.picasso.Picasso

class PhotoAdapter(layoutResId: Int, data: List<FileUpdataBean>) :
    BaseQuickAdapter<FileUpdataBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: FileUpdataBean) {
        // Exactly one of iv_1 and rl_1 is visible per row, chosen by whether filePath is null or
        // empty.
        if (!item.filePath.isNullOrEmpty()) {
            helper.setGone(R.id.iv_1, false)
            helper.setGone(R.id.rl_1, true)
            val view = helper.getView<ImageView>(R.id.iv_2)
            Picasso.get().load(item.filePath).into(view)
        } else {
            helper.setGone(R.id.iv_1, true)
            helper.setGone(R.id.rl_1, false)
        }
        // This is registered in both states, so taps on iv_3 reach the adapter's child-click
        // listener.
        helper.addOnClickListener(R.id.iv_3)
    }
}
