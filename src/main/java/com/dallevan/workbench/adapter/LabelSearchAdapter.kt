/*
 * Lists label search results and colours the first match of the current search term inside each
 * label name; setName sets the term used by rows bound after the call.
 */
package com.dallevan.workbench.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.label.LabelBean

/**
 * 标签搜索
 */
class LabelSearchAdapter(layoutResId: Int, data: MutableList<LabelBean.Label2Bean>?) : BaseQuickAdapter<LabelBean.Label2Bean, BaseViewHolder>(layoutResId, data) {
    private var name = ""
    fun setName(name: String) {
        this.name = name
    }

    override fun convert(helper: BaseViewHolder, item: LabelBean.Label2Bean) {
        helper.let {
            item.let {
                // An empty term shows the plain name.
                if (this.name != "") {
                    val string = SpannableString(item.name)
                    val span: ForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#1c53d1"))
                    // Example: term "ab" in name "xaby" gives s = 1, so the span covers indices 1
                    // to 3; a null name gives -1 and falls to the plain text.
                    val s: Int = item.name?.indexOf(name) ?: -1
                    if (s != -1 && s + name.length <= (item.name?.length ?: 0)) {
                        string.setSpan(span, s, s + name.length, 33)
                        helper.setText(R.id.tv_1, string)
                    } else {
                        helper.setText(R.id.tv_1, item.name)
                    }
                } else {
                    helper.setText(R.id.tv_1, item.name)
                }

                // Same second line as LabelAdapter: the group name, a dot and the count, with 0
                // for a null quoteNum.
                helper.setText(R.id.tv_2, "${item.imageLabelGroupName}·${(item.quoteNum ?: 0)}个人已添加")

            }
        }
    }
}
