package com.dallevan.workbench.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

/**
 * The six-box code input of the login screens, with filled grey boxes.
 */
class MyGjySerialnumberLayout2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MyGjySerialnumberLayout(context, attrs, defStyleAttr) {

    override fun boxBackground(): GradientDrawable = GradientDrawable().apply {
        setColor(Color.parseColor("#F5F6F8"))
        cornerRadius = 4 * resources.displayMetrics.density
    }
}
