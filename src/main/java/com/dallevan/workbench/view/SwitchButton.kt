package com.dallevan.workbench.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Two-state toggle drawn as a rounded track with a round thumb: blue track, thumb right when
 * open; grey track, thumb left when closed. A tap flips it and tells the listener.
 */
class SwitchButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class State { OPEN, CLOSE }

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(button: SwitchButton, isChecked: Boolean)
    }

    private var state: State = State.CLOSE
    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        isClickable = true
        setOnClickListener {
            setClick(if (state == State.OPEN) State.CLOSE else State.OPEN, true)
        }
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    /**
     * Sets the state; the listener hears of it only when notify is true.
     */
    fun setClick(state: State, notify: Boolean) {
        if (this.state == state) return
        this.state = state
        invalidate()
        if (notify) listener?.onCheckedChanged(this, state == State.OPEN)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize((48 * density).toInt(), widthMeasureSpec),
            resolveSize((28 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val r = h / 2
        paint.color = if (state == State.OPEN) Color.parseColor("#2A6AE9") else Color.parseColor("#DDDDDD")
        rect.set(0f, 0f, w, h)
        canvas.drawRoundRect(rect, r, r, paint)
        paint.color = Color.WHITE
        val cx = if (state == State.OPEN) w - r else r
        canvas.drawCircle(cx, r, r - 2 * resources.displayMetrics.density, paint)
    }
}
