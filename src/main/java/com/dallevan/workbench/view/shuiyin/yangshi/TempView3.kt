/*
 * A third list-with-header variant, whose header is a RelativeLayout that setShowTitle shows or
 * hides. setTime writes a separate c_tv_1 text. Rows reuse item_temp1, setData refills the mList
 * the adapter shares, and a tap on any row is forwarded as a bare Listener.onClick.
 */
package com.dallevan.workbench.view.shuiyin.yangshi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R

class TempView3 : LinearLayout {
    private var c_recyclerV: RecyclerView? = null
    private var mList: ArrayList<String>? = null
    private var mAdapter: TempAdapter? = null
    private var ll_1: RelativeLayout? = null
    private var mlistener: Listener? = null
    private var c_tv_1: TextView? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        val root = inflate(context, R.layout.ui_temp_item3, this)
        c_recyclerV = root.findViewById(R.id.c_recyclerV)
        ll_1 = root.findViewById(R.id.ll_1)
        // Found before any row exists, so this is the view's own c_tv_1, which setTime writes, and
        // not the same id inside the item_temp1 rows.
        c_tv_1 = root.findViewById(R.id.c_tv_1)
        mList = arrayListOf()
        val manager = LinearLayoutManager(context)
        c_recyclerV?.layoutManager = manager
        mAdapter = TempAdapter(R.layout.item_temp1, mList)
        c_recyclerV?.adapter = mAdapter

        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mlistener?.onClick()
        }
    }

    fun setData(list: List<String>) {
        mList?.clear()
        mList?.addAll(list)
        // As in TempView2, the cast is evaluated only when mAdapter is non-null, which also means
        // mList has been created.
        mAdapter?.setNewData(mList as List<String>)
    }

    fun setShowTitle(isShow: Boolean, name: String) {
        ll_1?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setListenter(mlistener: Listener) {
        this.mlistener = mlistener
    }

    /**
     * Does not touch the list, so rows keep their own c_tv_1 text.
     */
    fun setTime(time: String) {
        c_tv_1?.text = time
    }

    private inner class TempAdapter(layoutResId: Int, data: List<String>?)
        : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.setText(R.id.c_tv_1, item)
        }

    }

}
