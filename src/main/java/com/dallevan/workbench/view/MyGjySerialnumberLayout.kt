/*
 * Builds a row of six equal TextView boxes and lays a full-size EditText over it, so a tap
 * anywhere on the row focuses the EditText. The typed text is transparent and the cursor is
 * hidden, which leaves the boxes as the only visible digits. After every edit the watcher copies
 * one character into each box and passes the whole string to the listener. Subclasses change only
 * the box background through boxBackground.
 */
package com.dallevan.workbench.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Six-box verification code input. The digits go into one hidden EditText laid over the boxes;
 * each box shows one digit, and the listener gets the whole code after every change.
 */
open class MyGjySerialnumberLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface OnInputListener {
        fun onSucess(code: String)
    }

    private val boxes = ArrayList<TextView>()
    private val editText = EditText(context)
    private var listener: OnInputListener? = null

    init {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val margin = (6 * resources.displayMetrics.density).toInt()
        // Width 0 with weight 1 splits the row evenly among the six boxes; the margins are 6dp on
        // each side.
        for (i in 0 until 6) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.textSize = 22f
            box.setTextColor(Color.parseColor("#333333"))
            // This runs during construction, so an override must not read the subclass's own
            // properties, which are not set yet.
            box.background = boxBackground()
            val lp = LinearLayout.LayoutParams(0, (48 * resources.displayMetrics.density).toInt(), 1f)
            lp.setMargins(margin, 0, margin, 0)
            row.addView(box, lp)
            boxes.add(box)
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        // Capping the text at six characters keeps every index of the code inside the boxes list.
        editText.filters = arrayOf(InputFilter.LengthFilter(6))
        editText.setTextColor(Color.TRANSPARENT)
        editText.background = null
        editText.isCursorVisible = false
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString() ?: ""
                for (i in boxes.indices) {
                    // For example "123" fills boxes 0 to 2 and clears 3 to 5; clearing also
                    // removes digits after a deletion.
                    boxes[i].text = if (i < code.length) code[i].toString() else ""
                }
                // Called on every change, with partial and empty codes too, so a caller has to
                // check for six digits itself.
                listener?.onSucess(code)
            }
        })
        // Added after the row so it sits on top and receives the touches.
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Box look; MyGjySerialnumberLayout2 draws its boxes filled instead of outlined. */
    protected open fun boxBackground(): GradientDrawable = GradientDrawable().apply {
        setStroke((1 * resources.displayMetrics.density).toInt(), Color.parseColor("#DDDDDD"))
        cornerRadius = 4 * resources.displayMetrics.density
    }

    fun setOnInputListener(listener: OnInputListener?) {
        this.listener = listener
    }

    /**
     * Clears the digits, e.g. before a new code is requested.
     */
    fun updateView() {
        // setText fires afterTextChanged, which clears the boxes and hands the listener an empty
        // code.
        editText.setText("")
    }
}
