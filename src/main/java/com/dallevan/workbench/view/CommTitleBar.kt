/*
 * Wraps an already inflated title-bar LinearLayout, finds its left icon and left touch area once
 * at construction, and forwards taps on that area to the supplied OnTitleClickListener.
 */
package com.dallevan.workbench.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dallevan.workbench.R

class CommTitleBar(view: View, private val onTitleClickListener: OnTitleClickListener) : View.OnClickListener {
    /**
     * The cast throws if the passed view is not a LinearLayout; the lookups in init search inside
     * it.
     */
    var ll_title_root_0: LinearLayout? = view as LinearLayout
    var ll_left_0: LinearLayout? = null
    var im_left_0: ImageView? = null

    init {
        init()
    }

    private fun init() {
        im_left_0 = ll_title_root_0?.findViewById(R.id.im_title_left_0)
        ll_left_0 = ll_title_root_0?.findViewById(R.id.ll_titlt_left_0)
        ll_left_0?.setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_titlt_left_0 -> {
                onTitleClickListener.onLeftClick()
            }
        }
    }

    //点击回调
    interface OnTitleClickListener {
        fun onLeftClick()
    }

}
