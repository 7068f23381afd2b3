// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout isn't served): a FrameLayout
// around one content view. Pulling the content down past its top starts a refresh, pulling it up
// past its end (or, with auto load-more, scrolling to the end) starts a load-more; the listeners are
// called and the header / footer line stays until finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ScrollingView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /**
     * The header and footer are fixed text lines made here. The library instead shows
     * RefreshHeader and RefreshFooter components, which can be swapped for others.
     */
    private final TextView header;
    private final TextView footer;
    private final int triggerDistance;
    private final int touchSlop;
    private View content;
    private View watched; // the scroll target whose scrolling can start an auto load-more
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private float offset;
    private int dragging; // 1 pulling down, -1 pulling up, 0 neither

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = line(context);
        footer = line(context);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, triggerDistance, Gravity.TOP));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, triggerDistance, Gravity.BOTTOM));
    }

    private static TextView line(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the first child that is neither line becomes the content. The library can also take
        // the header and footer from the layout's own children, up to three.
        if (content == null && child != header && child != footer) content = child;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scrollTarget();
    }

    /** The view inside the content that scrolls: a list, scroll view or web view, else the content. */
    private View scrollTarget() {
        View found = findScrolling(content);
        View target = found != null ? found : content;
        if (target != null && target != watched) {
            watched = target;
            target.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (enableAutoLoadMore && canLoadMore() && v.canScrollVertically(-1) && !v.canScrollVertically(1)) {
                    startLoadMore();
                }
            });
        }
        return target;
    }

    private static View findScrolling(View view) {
        if (view == null || view.getVisibility() != VISIBLE) return null;
        if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrolling(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean canRefresh() {
        return enableRefresh && refreshListener != null && !refreshing && !loading;
    }

    private boolean canLoadMore() {
        return enableLoadMore && loadMoreListener != null && !noMoreData && !refreshing && !loading;
    }

    /** Starts a drag when the move goes past the touch slop towards an edge the content can't scroll past. */
    private boolean startDrag(float y) {
        if (dragging != 0 || content == null) return dragging != 0;
        View target = scrollTarget();
        float dy = y - downY;
        if (dy > touchSlop && canRefresh() && !target.canScrollVertically(-1)) {
            dragging = 1;
        } else if (dy < -touchSlop && enableLoadMore && loadMoreListener != null && !refreshing && !loading
                && !target.canScrollVertically(1)) {
            dragging = -1;
        }
        if (dragging != 0) downY = y;
        return dragging != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY());
            default:
                return dragging != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!startDrag(ev.getY())) return true;
                offset = (ev.getY() - downY) / 2;
                offset = dragging > 0 ? Math.min(Math.max(offset, 0), 2 * triggerDistance)
                        : Math.max(Math.min(offset, 0), -2 * triggerDistance);
                content.setTranslationY(offset);
                if (dragging > 0) {
                    show(header, offset >= triggerDistance ? "释放立即刷新" : "下拉刷新");
                } else {
                    show(footer, noMoreData ? "没有更多数据了" : -offset >= triggerDistance ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int was = dragging;
                dragging = 0;
                if (was > 0 && offset >= triggerDistance) {
                    startRefresh();
                } else if (was < 0 && -offset >= triggerDistance && canLoadMore()) {
                    startLoadMore();
                } else if (!refreshing && !loading) {
                    settle();
                }
                offset = 0;
                return true;
            default:
                return true;
        }
    }

    private void show(TextView line, String text) {
        line.setText(text);
        line.setVisibility(VISIBLE);
    }

    private void startRefresh() {
        refreshing = true;
        show(header, "正在刷新...");
        content.animate().translationY(triggerDistance).setDuration(150);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        loading = true;
        show(footer, "正在加载...");
        if (content != null) content.animate().translationY(-triggerDistance).setDuration(150);
        loadMoreListener.onLoadMore(this);
    }

    private void settle() {
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        if (content != null) content.animate().translationY(0).setDuration(200);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        if (!loading) settle();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        if (!refreshing) settle();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        return this;
    }
}
