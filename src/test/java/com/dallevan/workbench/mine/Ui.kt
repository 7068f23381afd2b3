package com.dallevan.workbench.mine

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.web.AppJsCallBack
import org.robolectric.Shadows.shadowOf

/** What a user's finger and an H5 page do, for the tests of issue 12. */
object Ui {
    private fun <T : View> find(v: View, cls: Class<T>): T? = if (cls.isInstance(v)) cls.cast(v)
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    /** The bridge that a tab's page of [a] got as "nativeObject" (the work tab's after the start). */
    fun bridge(a: Activity): AppJsCallBack =
        shadowOf(find(a.window.decorView, WebView::class.java)!!).getJavascriptInterface("nativeObject") as AppJsCallBack

    /** A finger drag over [v] by [dy] pixels (down > 0 pulls to refresh, < 0 pulls up for more). */
    fun drag(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val y0 = v.height / 2f
        fun ev(action: Int, y: Float) = MotionEvent.obtain(t, t, action, v.width / 2f, y, 0).also { v.dispatchTouchEvent(it) }
        ev(MotionEvent.ACTION_DOWN, y0)
        for (i in 1..10) ev(MotionEvent.ACTION_MOVE, y0 + dy * i / 10)
        ev(MotionEvent.ACTION_UP, y0 + dy)
    }

    /** The row at [pos] of [list], scrolled to and laid out as the next frame would. */
    fun row(list: RecyclerView, pos: Int): View {
        list.scrollToPosition(pos)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Taps (or long-presses) the row at [pos] of [list]. */
    fun tap(list: RecyclerView, pos: Int, long: Boolean = false) {
        if (long) row(list, pos).performLongClick() else row(list, pos).performClick()
    }
}
