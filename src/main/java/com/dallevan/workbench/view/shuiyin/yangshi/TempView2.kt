/*
 * Works like TempView1 but uses ui_temp_item2, and its header also carries a title text set by
 * setShowTitle. Data flows from setData into mList, which the adapter shares, and any row tap is
 * forwarded as a bare Listener.onClick.
 */
package com.dallevan.workbench.view.shuiyin.yangshi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R

class TempView2 : LinearLayout {
    private var c_recyclerV: RecyclerView? = null
    private var mList: ArrayList<String>? = null
    private var mAdapter: TempAdapter? = null
    private var ll_1: LinearLayout? = null
    private var tv_1: TextView? = null
    private var mlistener: Listener? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        val root = inflate(context, R.layout.ui_temp_item2, this)
        c_recyclerV = root.findViewById(R.id.c_recyclerV)
        ll_1 = root.findViewById(R.id.ll_1)
        // This lookup runs while the list has no rows, so it finds the header's tv_1 and not the
        // tv_1 inside an item.
        tv_1 = root.findViewById(R.id.tv_1)
        mList = arrayListOf()
        val manager = LinearLayoutManager(context)
        c_recyclerV?.layoutManager = manager
        mAdapter = TempAdapter(R.layout.item_temp2, mList)
        c_recyclerV?.adapter = mAdapter

        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mlistener?.onClick()
        }
    }

    fun setData(list: List<String>) {
        mList?.clear()
        mList?.addAll(list)
        // The cast runs only when mAdapter is non-null. mAdapter and mList are both set in
        // initView, so after the one-argument constructor the whole call is skipped instead of
        // failing on a null mList.
        mAdapter?.setNewData(mList as List<String>)
    }

    fun setShowTitle(isShow: Boolean, name: String) {
        ll_1?.visibility = if (isShow) View.VISIBLE else View.GONE
        tv_1?.text = name
    }

    fun setListenter(mlistener: Listener) {
        this.mlistener = mlistener
    }

    private inner class TempAdapter(layoutResId: Int, data: List<String>?)
        : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.setText(R.id.tv_1, item)
        }

    }
}
