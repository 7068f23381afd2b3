/*
 * A ProgressBar that uses the horizontal style by default and writes a whole-number percentage
 * over the centre of the bar after its normal drawing.
 */
package com.dallevan.workbench.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * Horizontal progress bar (0..100) with the percentage written in its middle.
 */
class MyProgress @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
        textSize = 12 * context.resources.displayMetrics.scaledDensity
    }

    init {
        max = 100
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Integer division: progress 37 of 100 gives "37%", and with max set to 200, progress 50
        // gives "25%".
        val text = "${progress * 100 / max}%"
        // ascent is negative, so taking off half of descent plus ascent centres the text
        // vertically on the middle line.
        val y = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, width / 2f, y, textPaint)
    }
}
