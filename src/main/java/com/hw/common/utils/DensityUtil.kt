/*
 * Turns dp into whole pixels using the display density.
 */
package com.hw.common.utils

import android.content.Context

object DensityUtil {

    /**
     * dp to px, rounded.
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds the result: 1.5dp at density 3 gives 5.
        return (dpValue * scale + 0.5f).toInt()
    }
}
