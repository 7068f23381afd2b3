/*
 * Shows a searchable, paginated list of products loaded from the server in pages of 10 and lets
 * the user pick one. onCreate reads isImage2, binds the views, wires both adapters and then loads
 * page 1. Pull-to-refresh and a search from the keyboard reset to page 1, while load-more asks for
 * the next page; all of them share mList2 and pageNum. Tapping a product passes its name, cover
 * image path and id on, either to Image3Activity or back to the caller as a result, and this
 * screen then finishes.
 */
package com.dallevan.workbench.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.adapter.ProductAdapter
import com.dallevan.workbench.adapter.ProductNameAdapter
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.ProductBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.hw.common.bean.BaseListBean
import com.hw.common.bean.BaseObjectBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ProductActivity : Activity(), TextView.OnEditorActionListener {

    private var ll_titlt_left: LinearLayout? = null
    private var et_1: EditText? = null
    private var recyclerView1: RecyclerView? = null
    private var smartrefreshlayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    private var productAdapter: ProductAdapter? = null
    private var productNameAdapter: ProductNameAdapter? = null

    /**
     * A single fixed tab label; the horizontal strip only tracks which tab is selected.
     */
    private val mList = arrayListOf("物品")
    /**
     * The one list behind productAdapter: a refresh replaces its contents and a load-more appends
     * to it.
     */
    private val mList2 = mutableListOf<ProductBean>()
    /**
     * The 1-based page most recently requested; it is changed before each request and stepped back
     * when a load-more fails.
     */
    private var pageNum = 1
    /**
     * Search filter sent with every request; it stays empty until the user submits a search.
     */
    private var codeName = ""

    /**
     * True opens Image3Activity on a tap; false returns the pick to the calling activity.
     */
    private var isImage2 = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product)

        // With no extra present this defaults to false, so the screen works in result mode.
        isImage2 = intent.getBooleanExtra("isImage2", false)

        initUI()
        initData()
        getProduct(true)
    }

    private fun initData() {
        productNameAdapter = ProductNameAdapter(R.layout.recycler_productname_item, mList)
        recyclerView1?.layoutManager =
            LinearLayoutManager(App.cxt, LinearLayoutManager.HORIZONTAL, false)
        recyclerView1?.adapter = productNameAdapter
        recyclerView1?.itemAnimator = DefaultItemAnimator()
        // setP records the tapped position, and the full redraw lets the old and new tabs both
        // repaint their selected state.
        productNameAdapter?.setOnItemClickListener { adapter, view, position ->
            productNameAdapter?.setP(position)
            productNameAdapter?.notifyDataSetChanged()
        }

        productAdapter = ProductAdapter(R.layout.recycler_product_item, mList2)
        recyclerView?.layoutManager = LinearLayoutManager(App.cxt)
        recyclerView?.adapter = productAdapter
        recyclerView?.itemAnimator = DefaultItemAnimator()
        productAdapter?.setOnItemClickListener { adapter, view, position ->
            if (isImage2) {
                val intent = Intent(this@ProductActivity, Image3Activity::class.java)
                intent.putExtra("productName", mList2[position].name)
                intent.putExtra("productUrl", mList2[position].coverImgPath ?: "")
                intent.putExtra("productId", mList2[position].id ?: "")
                startActivity(intent)
                finish()
            } else {
                val intent = Intent()
                intent.putExtra("productName", mList2[position].name)
                intent.putExtra("productUrl", mList2[position].coverImgPath ?: "")
                intent.putExtra("productId", mList2[position].id ?: "")
                // The caller must check for result code 9999 to read the three extras.
                setResult(9999, intent)
                finish()
            }
        }
        smartrefreshlayout?.setOnRefreshListener {
            getProduct(true)
        }
        smartrefreshlayout?.setOnLoadMoreListener {
            // Only ask for the next page while every loaded page came back full
            if (mList2.size >= pageNum * 10) {
                getProduct(false)
            } else {
                // Without this call the load-more spinner would keep turning when there is nothing
                // left to fetch.
                smartrefreshlayout?.finishLoadMore()
            }
        }
    }

    /**
     * flag true restarts at page 1 and replaces the list; false fetches the following page and
     * appends it.
     */
    private fun getProduct(flag: Boolean) {
        if (flag) {
            pageNum = 1
        } else {
            pageNum++
        }
        val map = HashMap<String, Any>()
        map["appAddedState"] = 1
        map["codeName"] = codeName
        // The page size of 10 here must match the 10 used in the load-more check, or paging stops
        // early or runs on.
        RetrofitClient.instance!!.sysApi!!.getProductList(
            RequestBodyUtil.getRequestBody(map),
            pageNum, 10
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseListBean<ProductBean>>() {
                override fun onSuccees(t: BaseObjectBean<BaseListBean<ProductBean>>) {
                    // Both indicators are closed on success, since the same path serves refresh
                    // and load-more.
                    smartrefreshlayout?.finishRefresh()
                    smartrefreshlayout?.finishLoadMore()
                    // An empty refresh still clears the list, so results from an earlier search do
                    // not linger; an empty load-more leaves the list as it was.
                    if (t.data?.list?.isNotEmpty() == true) {
                        if (flag) {
                            mList2.clear()
                        }
                        mList2.addAll(t.data?.list!!)
                        // The adapter is given the same mList2 instance each time, so it shows the
                        // list in its current state.
                        productAdapter?.setNewData(mList2)
                    } else {
                        if (flag) {
                            mList2.clear()
                        }
                        productAdapter?.setNewData(mList2)
                    }
                }

                override fun onSuccees(msg: String) {
                    // A success that carries only a message shows that message in a dialog.
                    RepeatDialog(this@ProductActivity, msg).show()
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    // Undoing the increment lets the next load-more ask for the same page again.
                    if (!flag) {
                        pageNum--
                    }
                    smartrefreshlayout?.finishRefresh()
                    smartrefreshlayout?.finishLoadMore()
                }

                override fun onFailure(t: BaseObjectBean<BaseListBean<ProductBean>>) {
                    if (!flag) {
                        pageNum--
                    }
                    smartrefreshlayout?.finishRefresh()
                    smartrefreshlayout?.finishLoadMore()
                }
            })
    }

    private fun initUI() {
        ll_titlt_left = findViewById(R.id.ll_titlt_left)
        et_1 = findViewById(R.id.et_1)
        recyclerView1 = findViewById(R.id.recyclerView1)
        smartrefreshlayout = findViewById(R.id.smartrefreshlayout)
        recyclerView = findViewById(R.id.recyclerView)

        et_1?.setOnEditorActionListener(this)
        ll_titlt_left?.setOnClickListener { finish() }
    }

    override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
        if (p1 == EditorInfo.IME_ACTION_SEARCH) {
            hideInputMethod()
            // The trimmed text becomes the filter, and the search starts over at page 1.
            codeName = et_1?.text?.trim().toString()
            getProduct(true)
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false
    }

    private fun hideInputMethod() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS closes the keyboard unless it was forced open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
