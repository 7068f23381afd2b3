/*
 * Wraps a title-bar LinearLayout, either passed in or found in an activity by R.id.ll_title_root,
 * and finds its child views once during construction. Setter methods fill the center and right
 * texts and show the back icon. onClick routes taps on the left, right and close areas to the
 * matching OnTitleClickListener callback. The left area responds only after setLeftBack has been
 * called, while the right and close areas are wired at construction.
 */
package com.dallevan.workbench.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dallevan.workbench.R

class CommTitltBar(view: View, private val onTitleClickListener: OnTitleClickListener) : View.OnClickListener {
    var ll_title_root: LinearLayout = view as LinearLayout
    var tv_center: TextView? = null
    var tv_right: TextView? = null
    var im_left: ImageView? = null
    var iv_share: ImageView? = null
    var iv_share2: ImageView? = null
    var ll_left: LinearLayout? = null
    var ll_right: LinearLayout? = null
    var ll_title_left_close: LinearLayout? = null

    init {
        init()
    }

    /**
     * Delegates to the primary constructor, so the activity's root view must be a LinearLayout and
     * the activity's content view must already be set.
     */
    constructor(activity: AppCompatActivity, onTitleClickListener: OnTitleClickListener) : this(
        activity.findViewById<LinearLayout>(
            R.id.ll_title_root
        ), onTitleClickListener
    )

    private fun init() {
        tv_center = ll_title_root.findViewById(R.id.tv_title_center)
        tv_right = ll_title_root.findViewById(R.id.tv_title_right)
        im_left = ll_title_root.findViewById(R.id.im_title_left)
        iv_share = ll_title_root.findViewById(R.id.iv_share)
        iv_share2 = ll_title_root.findViewById(R.id.iv_share2)
        ll_left = ll_title_root.findViewById(R.id.ll_titlt_left)
        ll_right = ll_title_root.findViewById(R.id.ll_titlt_right)
        // An id missing from the layout leaves its field null, and later safe calls on that field
        // do nothing.
        ll_title_left_close = ll_title_root.findViewById(R.id.ll_title_left_close)

        ll_right?.setOnClickListener(this)
        ll_title_left_close?.setOnClickListener(this)
    }

    fun setLeftBack() {
        im_left?.visibility = View.VISIBLE
        ll_left?.setOnClickListener(this)
    }

    fun setTitle(key: String?) {
        tv_center?.text = key
    }

    fun setRightText(key: String?) {
        tv_right?.text = key
        // A view keeps only one click listener, so setting it again here, after init, changes
        // nothing.
        ll_right?.setOnClickListener(this)
    }

    fun setRightTextColor(color: Int) {
        tv_right?.setTextColor(color)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_titlt_left -> {
                onTitleClickListener.onLeftClick()
            }

            R.id.ll_titlt_right -> {
                onTitleClickListener.onRightClick()
            }

            R.id.ll_title_left_close -> {
                onTitleClickListener.onFinishClick()
            }
        }
    }

    //点击回调
    interface OnTitleClickListener {
        fun onLeftClick()

        fun onRightClick()

        fun onFinishClick()
    }
}
