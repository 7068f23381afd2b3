/*
 * Shows a vertical list of strings under a header that can be hidden. The adapter is built over
 * mList, so setData refills that same list and hands it back to the adapter. A tap on any row only
 * raises Listener.onClick, without passing the position or the item.
 */
package com.dallevan.workbench.view.shuiyin.yangshi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R

class TempView1 : LinearLayout {
    private var c_recyclerV: RecyclerView? = null
    private val mList: ArrayList<String> = arrayListOf()
    private var c_mAdapter: TempAdapter? = null
    private var ll_1: LinearLayout? = null
    private var mlistener: Listener? = null

    /**
     * Skips inflation, so the list is never built and every method here does nothing.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        val root = inflate(context, R.layout.ui_temp_item1, this)
        c_recyclerV = root.findViewById(R.id.c_recyclerV)
        ll_1 = root.findViewById(R.id.ll_1)
        val manager = LinearLayoutManager(context)
        c_recyclerV?.layoutManager = manager
        // Rows use item_temp1 and show each string in c_tv_1.
        c_mAdapter = TempAdapter(R.layout.item_temp1, mList)
        c_recyclerV?.adapter = c_mAdapter
        c_mAdapter?.setOnItemClickListener { adapter, view, position ->
            mlistener?.onClick()
        }
    }

    /**
     * Clears and refills mList in place, so the adapter's data object never changes, and passing
     * an empty list empties the view.
     */
    fun setData(list: List<String>) {
        mList.clear()
        mList.addAll(list)
        c_mAdapter?.setNewData(mList)
    }

    fun setShowTitle(isShow: Boolean, name: String) {
        ll_1?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setListenter(mlistener: Listener) {
        this.mlistener = mlistener
    }

    inner class TempAdapter(layoutResId: Int, data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.setText(R.id.c_tv_1, item)
        }

    }

}
