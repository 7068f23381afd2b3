/*
 * Turns each 《…》 title in a text into a coloured link without underline. Each link is numbered in
 * the order it appears, and that number is passed to the listener when the link is tapped.
 */
package com.dallevan.workbench.util.rich

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Text whose 《…》 titles are coloured links; tapping the n-th title (from 1) calls listener(n).
 */
class RichTextUtils(
    context: Context,
    private val text: String,
    private val listener: (Int) -> Unit
) {

    fun setType(textView: TextView?, color: Int) {
        if (textView == null) return
        val span = SpannableString(text)
        var index = 0
        var start = text.indexOf('《')
        while (start >= 0) {
            // The search for 》 starts at the current 《. If a 《 has no closing 》, the scan stops
            // there, and any later titles get no link.
            val end = text.indexOf('》', start)
            if (end < 0) break
            // n is captured separately for each span, so in "读《A》和《B》" tapping A reports 1 and
            // tapping B reports 2.
            val n = ++index
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener(n)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf('《', end)
        }
        textView.text = span
        textView.movementMethod = LinkMovementMethod.getInstance()
        // Without LinkMovementMethod the spans would not react to taps. The transparent highlight
        // hides the tap background.
        textView.highlightColor = Color.TRANSPARENT
    }
}
