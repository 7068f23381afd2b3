/*
 * Keeps a status code and makes exactly one group of children visible for it. Each show method for
 * a non-content state inflates its view on first use, adds it as a child and keeps it in a field,
 * then hides every other child. showContent does the reverse: it hides the state views and shows
 * all remaining children. Every path goes through changeStatus first, so the listener hears of a
 * change before the visibility is updated.
 */
package com.dallevan.workbench.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dallevan.workbench.R

/**
 * Shows one of five states in its place: the children given in the layout (content), or the
 * loading, empty (R.id.im_empty + R.id.empty_view_tv), error or no-network view (msv_*_view
 * layouts, inflated when first shown). Tapping the error or no-network view calls the retry
 * listener.
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_LOADING = 1
        const val STATUS_EMPTY = 2
        const val STATUS_ERROR = 3
        const val STATUS_NO_NETWORK = 4
    }

    interface OnViewStatusChangeListener {
        fun onChange(oldViewStatus: Int, newViewStatus: Int)
    }

    /**
     * Always one of the STATUS_* constants; other code can read it, but only changeStatus writes
     * it.
     */
    var viewStatus = STATUS_CONTENT
        private set

    private var mLoadingView: View? = null
    private var mEmptyView: View? = null
    private var mErrorView: View? = null
    private var mNoNetworkView: View? = null
    private var mOnRetryClickListener: OnClickListener? = null
    private var mOnViewStatusChangeListener: OnViewStatusChangeListener? = null

    fun setOnRetryClickListener(listener: OnClickListener?) {
        mOnRetryClickListener = listener
    }

    fun setOnViewStatusChangeListener(listener: OnViewStatusChangeListener?) {
        mOnViewStatusChangeListener = listener
    }

    /**
     * Null until showEmpty has run once, because the empty view is only inflated then.
     */
    fun getmEmptyView(): View? = mEmptyView

    fun showContent() {
        changeStatus(STATUS_CONTENT)
        // Any child that is not one of the four state views counts as content, so several layout
        // children can be shown together.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (isStateView(child)) View.GONE else View.VISIBLE
        }
    }

    fun showLoading() {
        // The non-null assertion holds because the field was just assigned if it was null.
        if (mLoadingView == null) mLoadingView = inflateStateView(R.layout.msv_loading_view, false)
        show(mLoadingView!!, STATUS_LOADING)
    }

    fun showEmpty() {
        if (mEmptyView == null) mEmptyView = inflateStateView(R.layout.msv_empty_view, false)
        show(mEmptyView!!, STATUS_EMPTY)
    }

    fun showError() {
        if (mErrorView == null) mErrorView = inflateStateView(R.layout.msv_error_view, true)
        show(mErrorView!!, STATUS_ERROR)
    }

    fun showNoNetwork() {
        if (mNoNetworkView == null) mNoNetworkView = inflateStateView(R.layout.msv_no_network_view, true)
        show(mNoNetworkView!!, STATUS_NO_NETWORK)
    }

    private fun show(view: View, status: Int) {
        changeStatus(status)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (child === view) View.VISIBLE else View.GONE
        }
    }

    private fun changeStatus(newStatus: Int) {
        // A repeated call such as showLoading twice changes nothing here and fires no callback.
        if (viewStatus == newStatus) return
        val old = viewStatus
        viewStatus = newStatus
        mOnViewStatusChangeListener?.onChange(old, newStatus)
    }

    private fun isStateView(view: View): Boolean =
        view === mLoadingView || view === mEmptyView || view === mErrorView || view === mNoNetworkView

    private fun inflateStateView(layoutId: Int, retry: Boolean): View {
        // With attachToRoot false, inflate returns the state view itself with layout params from
        // this parent; addView then puts it last, drawn above the content.
        val view = LayoutInflater.from(context).inflate(layoutId, this, false)
        // The retry listener is read at click time, so one set after the view was inflated still
        // takes effect.
        if (retry) view.setOnClickListener { mOnRetryClickListener?.onClick(it) }
        addView(view)
        return view
    }
}
