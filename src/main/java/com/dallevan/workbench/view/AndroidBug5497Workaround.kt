package com.dallevan.workbench.view

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * In a full-screen (immersive) activity adjustResize does not shrink the content when the soft
 * keyboard opens, so an input near the bottom ends up under it. This shrinks the content view to
 * the visible height whenever that changes.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }

    private val childOfContent: View? =
        activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        childOfContent?.viewTreeObserver?.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val child = childOfContent ?: return
        val r = Rect()
        child.getWindowVisibleDisplayFrame(r)
        val usableHeightNow = r.bottom
        if (usableHeightNow != usableHeightPrevious) {
            val fullHeight = child.rootView.height
            val keyboard = fullHeight - usableHeightNow
            // Only a difference of more than a quarter of the screen is taken for a keyboard.
            child.layoutParams.height = if (keyboard > fullHeight / 4) usableHeightNow else fullHeight
            child.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }
}
