package com.dallevan.workbench.util

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Tells a blank (white) web page from a drawn one by sampling the screenshot.
 */
object WhiteScreenUtils {
    private const val GRID = 20
    private const val WHITE_MIN = 240
    private const val WHITE_SHARE = 0.95

    /**
     * True when at least 95 % of a 20x20 grid of sample pixels are near-white.
     */
    fun isMostlyWhite(bitmap: Bitmap): Boolean {
        val w = bitmap.width
        val h = bitmap.height
        if (w == 0 || h == 0) return true
        var white = 0
        var total = 0
        for (i in 0 until GRID) {
            for (j in 0 until GRID) {
                val c = bitmap.getPixel((w - 1) * i / (GRID - 1), (h - 1) * j / (GRID - 1))
                if (Color.red(c) >= WHITE_MIN && Color.green(c) >= WHITE_MIN && Color.blue(c) >= WHITE_MIN) white++
                total++
            }
        }
        return white >= total * WHITE_SHARE
    }
}
