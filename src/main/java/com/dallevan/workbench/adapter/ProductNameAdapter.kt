/*
 * Shows product names as tabs. The row at position p, which is set by setP and starts at 0, gets
 * the indicator view and bold text.
 */
package com.dallevan.workbench.adapter

import android.graphics.Typeface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R

class ProductNameAdapter(layoutResId: Int, data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    private var p = 0
    fun setP(p: Int) {
        this.p = p
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_1, item)
        // Both values are set for every row because holders are reused. This way a row that was
        // selected before goes back to a hidden indicator and the default typeface.
        helper.setGone(R.id.view_1, helper.layoutPosition == p)
        helper.setTypeface(
            R.id.tv_1, if (helper.layoutPosition == p) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        )
    }
}
