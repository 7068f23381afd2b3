package com.dallevan.workbench.mine

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dallevan.workbench.AppTest

/** Issue 12's tests: what a user's finger does on the lists, the back office's data. */
abstract class MineTest : AppTest() {
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** A finger drag over [v] by [dy] pixels (down > 0 pulls to refresh, < 0 pulls up for more). */
    fun drag(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val y0 = v.height / 2f
        fun ev(action: Int, y: Float) = MotionEvent.obtain(t, t, action, v.width / 2f, y, 0).also { v.dispatchTouchEvent(it) }
        ev(MotionEvent.ACTION_DOWN, y0)
        for (i in 1..10) ev(MotionEvent.ACTION_MOVE, y0 + dy * i / 10)
        ev(MotionEvent.ACTION_UP, y0 + dy)
    }
}
