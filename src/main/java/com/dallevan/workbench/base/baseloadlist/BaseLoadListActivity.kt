/*
 * Runs a paged list screen whose subclasses supply the adapter, item listeners, title and
 * loadPageData, which must request page currentPage and pass the response to observable. getList
 * restarts at page 1 and sets isRrefresh, so the next response clears list before anything is
 * appended. Pull-to-refresh calls getList, while load-more raises currentPage first. The observer
 * rebuilds list, switches the status view and sets the refresh layout's load-more state, and its
 * failure handlers undo a page advance. A scroll listener sums vertical movement to show or hide a
 * jump-to-top button.
 */
package com.dallevan.workbench.base.baseloadlist

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.util.TimeUtil
import com.dallevan.workbench.view.CommTitltBar
import com.dallevan.workbench.view.MultipleStatusView
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.bean.BaseListBean
import com.hw.common.bean.BaseObjectBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.concurrent.TimeUnit

/**
 * K is the row type held in list; the observer only mutates list and calls notifyDataSetChanged,
 * so rows appear only if the adapter from getAdapter reads this same list.
 */
abstract class BaseLoadListActivity<K> : BaseTitleActivity(), OnLoadMoreListener, OnRefreshListener,
    MultipleStatusView.OnViewStatusChangeListener, CommTitltBar.OnTitleClickListener {
    private var recyclerView: RecyclerView? = null
    private var iv_totop: ImageView? = null
    private var multipleStatusView: MultipleStatusView? = null
    private var errorView: View? = null
    private var emptyView: View? = null
    private var netErrorView: View? = null
    override var commTitltBar: CommTitltBar? = null
    protected var handler: Handler = Handler()
    /**
     * Hook run after each non-empty page is appended and before the adapter is notified; it does
     * nothing unless overridden.
     */
    open fun fixListData() {}
    @JvmField
    protected val list = ArrayList<K>()
    protected var mAdapter: BaseQuickAdapter<*, *>? = null
    @JvmField
    var currentPage = 1
    /**
     * Set by getList and reset to false by the first response, whether it succeeds or fails, so
     * only that response clears list.
     */
    protected var isRrefresh = true
    var smartRefreshLayout: SmartRefreshLayout? = null

    var isShowTop = false
    /**
     * Running sum of dy since the view was set up, e.g. scrolling down 2100 then up 200 leaves
     * 1900, which hides the button again.
     */
    var t = 0

    fun getList(): List<K> {
        return list
    }

    protected abstract fun getOnItemLongClickListener(): BaseQuickAdapter.OnItemLongClickListener

    protected abstract fun getOnItemClickListener(): BaseQuickAdapter.OnItemClickListener

    abstract fun getAdapter() : BaseQuickAdapter<*,*>

    /**
     * Starts a fresh load from page 1; the loading view is shown only when asked, so
     * pull-to-refresh keeps its own header instead.
     */
    fun getList(isShowLoading: Boolean) {
        if (isShowLoading) {
            multipleStatusView?.showLoading()
        }
        currentPage = 1
        isRrefresh = true
        loadPageData()

    }

    abstract fun loadPageData()


    /**
     * Called after each successful page to decide whether more pages can load.
     */
    protected fun setRrefreshState(hasMoreOage: Boolean) {
        smartRefreshLayout?.run {
            if (hasMoreOage) {
                setEnableRefresh(true)
                setEnableAutoLoadMore(true)
                setEnableLoadMore(true)
                // Clears an earlier no-more-data mark so load-more works again after a refresh.
                resetNoMoreData()

            } else {
                setEnableRefresh(true)
                setEnableAutoLoadMore(false)
                // show the "no more data" footer after a short delay
                TimeUtil(300, TimeUnit.MILLISECONDS).todo = (object : TimeUtil.Todo {
                    override fun something() {
                        smartRefreshLayout?.setEnableLoadMore(true)
                        smartRefreshLayout?.finishLoadMoreWithNoMoreData()
                    }
                })

            }
            // Both branches end any running refresh or load-more animation here.
            finishRefresh()
            finishLoadMore()

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.base_loading_list_activity
    }

    override fun initView() {
        recyclerView = findViewById(R.id.recyclerView)
        iv_totop = findViewById(R.id.iv_totop)
        smartRefreshLayout = findViewById(R.id.smartrefreshlayout)
        multipleStatusView = findViewById(R.id.multiplestatusview)
        commTitltBar = CommTitltBar(this, this)
        commTitltBar?.setTitle(getTitleStr())
        commTitltBar?.setLeftBack()

        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .titleBar(commTitltBar?.ll_title_root).init()
        // Load-more stays off until a successful page turns it on through setRrefreshState.
        smartRefreshLayout?.setEnableLoadMore(false)
        iv_totop?.setOnClickListener() {
            recyclerView?.smoothScrollToPosition(0)
        }
        recyclerView?.layoutManager = LinearLayoutManager(mCxt)
        val tvRight = commTitltBar?.ll_right?.findViewById<TextView>(R.id.tv_title_right)
        tvRight?.text = "已读"
        tvRight?.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.msg_clean,0,0)
        smartRefreshLayout?.setOnLoadMoreListener(this)
        smartRefreshLayout?.setOnRefreshListener(this)//刷新
        multipleStatusView?.setOnViewStatusChangeListener(this)
        // Retry from the error, empty or network views restarts at page 1.
        multipleStatusView?.setOnRetryClickListener() {
            multipleStatusView?.showLoading()
            getList(true)
        }
        // Click listeners are attached before the adapter is set on the list.
        mAdapter = getAdapter()
        mAdapter?.setOnItemClickListener(getOnItemClickListener())
        mAdapter?.setOnItemLongClickListener(getOnItemLongClickListener())
        recyclerView?.adapter = mAdapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                t += dy
                // Threshold is 2000 px of summed movement; isShowTop keeps visibility from being
                // set on every scroll event, and a sum of exactly 2000 changes nothing.
                if (t > 2000 && !isShowTop) {
                    isShowTop = true
                    iv_totop?.visibility = View.VISIBLE
                } else if (t < 2000 && isShowTop) {
                    isShowTop = false
                    iv_totop?.visibility = View.GONE

                }
            }
        })
        // First load runs once the views are wired, showing the loading state.
        getList(true)


    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request; both failure handlers step it back.
        currentPage++
        loadPageData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        getList(false)
    }

    protected abstract override fun getTitleStr():String

    @JvmField
    var observable: BaseObserver<BaseListBean<K>> = object : BaseObserver<BaseListBean<K>>() {

         override fun onSuccees(t: BaseObjectBean<BaseListBean<K>>) {
            try {

                if (isRrefresh) {
                    list.clear()
                    isRrefresh = false
                }
                //数据填充
                currentPage = t.data?.pageNum ?: 0
                if(t.data?.list?.isNotEmpty() == true){

                    list.addAll(t.data!!.list!!)
                    fixListData()
                }

                // Content or empty view depends on the whole accumulated list, not just this page.
                if (list.isNotEmpty()) {
                    multipleStatusView?.showContent()
                    mAdapter?.notifyDataSetChanged()
                } else {
                    mAdapter?.notifyDataSetChanged()
                    multipleStatusView?.showEmpty()
                }
                // A missing hasNextPage counts as no further pages.
                setRrefreshState(t.data?.hasNextPage ?: false)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A success carrying only a message shows it in a dialog and leaves the list unchanged.
        override fun onSuccees(msg: String) {
            RepeatDialog(this@BaseLoadListActivity, msg).show()
        }

         // Handles transport errors; the layout's animations are stopped first so they do not keep
         // spinning.
         override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
            smartRefreshLayout?.finishRefresh()
            smartRefreshLayout?.finishLoadMore()
            if (isRrefresh) {
                list.clear()
                isRrefresh = false
                mAdapter?.notifyDataSetChanged()
            }

            // A failed first page shows the no-network view and turns load-more off, while a
            // failed later page is rolled back, e.g. 3 to 2, so the next load-more asks for page 3
            // again.
            if (currentPage == 1) {
                multipleStatusView?.showNoNetwork()
                smartRefreshLayout?.setEnableAutoLoadMore(false)
                smartRefreshLayout?.setEnableLoadMore(false)
            } else {
                currentPage--
                multipleStatusView?.showContent()
            }
        }

        // Handles responses rejected by the server the same way, but a failed first page shows the
        // error view.
        override fun onFailure(t: BaseObjectBean<BaseListBean<K>>) {
            smartRefreshLayout?.finishRefresh()
            smartRefreshLayout?.finishLoadMore()
            if (isRrefresh) {
                list.clear()
                isRrefresh = false
                mAdapter?.notifyDataSetChanged()
            }

            if (currentPage == 1) {
                multipleStatusView?.showError()
                smartRefreshLayout?.setEnableAutoLoadMore(false)
                smartRefreshLayout?.setEnableLoadMore(false)
            } else {
                currentPage--
                multipleStatusView?.showContent()
            }
        }

    }

    /**
     * The empty view is looked up and filled with its image and text the first time it appears,
     * since emptyView is only null until then.
     */
    override fun onChange(oldViewStatus: Int, newViewStatus: Int) {

        // status 2: empty view shown; set it up only once
        if (newViewStatus == 2 && emptyView == null) {
            emptyView = multipleStatusView?.getmEmptyView()
            emptyView?.findViewById<View>(R.id.im_empty)?.setBackgroundResource(getEmptyRes())
            (emptyView?.findViewById<View>(R.id.empty_view_tv) as TextView).setText(getEmptyStr())

        }

    }

    private fun getEmptyRes(): Int {
        return R.drawable.icon_nohouse
    }

    private fun getEmptyStr(): String {

        return "暂无数据"
    }

}
