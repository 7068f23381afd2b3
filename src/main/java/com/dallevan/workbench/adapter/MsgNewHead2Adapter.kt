/*
 * Renders module tabs with unread counts and highlights the one row whose layout position equals
 * p. That row gets the indicator and larger bold text, and every other row gets smaller regular
 * text. setP only stores the index, so a row changes its look only when it is rebound, for example
 * after the caller notifies the adapter.
 */
package com.dallevan.workbench.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.message.MessageNewBean

class MsgNewHead2Adapter(layoutResId: Int, data: List<MessageNewBean.MessageNewItemBean>) :
    BaseQuickAdapter<MessageNewBean.MessageNewItemBean, BaseViewHolder>(layoutResId, data) {
    private var p = 0
    fun setP(p: Int) {
        this.p = p
    }

    override fun convert(helper: BaseViewHolder, item: MessageNewBean.MessageNewItemBean) {
        helper.setText(R.id.tv_1, item.moduleName)
        helper.setText(R.id.tv_2, "${item.notReadNoticeNums}")
        helper.setGone(R.id.tv_2, item.notReadNoticeNums == null || item.notReadNoticeNums != 0)
        // setVisible keeps the indicator's space on unselected rows instead of removing it from
        // the layout.
        helper.setVisible(R.id.view_1, helper.layoutPosition == p)

        //设置加粗字体
        val view: TextView? = helper.getView(R.id.tv_1)
        // Both branches set size, color and weight because holders are reused. Without the else
        // branch, a recycled row could keep the bold selected style.
        if (helper.layoutPosition == p) {
            view?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            view?.setTextColor(Color.parseColor("#262626"))
            view?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            view?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            view?.setTextColor(Color.parseColor("#595959"))
            view?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }
}
