/*
 * Builds one watermark option row: a labelled switch, a second label and an icon, set up from XML
 * attributes and then by setters. User toggles pass a cap check against max before they reach the
 * ShuiyinSelectListener. setIsCheck and the isSetByCode flag let the owner change the switch
 * without that event reaching the listener. Row taps are forwarded only while isT is true, and the
 * same flag shows the icon.
 */
package com.dallevan.workbench.view.shuiyin.yangshi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.dallevan.workbench.R
import com.hw.common.utils.toastUtils.ToastUtil

class ShuiyinSelect : LinearLayout {
    private var mContext: Context? = null
    private var tv_1: TextView? = null
    private var tv_0: TextView? = null
    private var iv_0: ImageView? = null
    private var listener: ShuiyinSelectListener? = null
    private var ll_0: LinearLayout? = null
    private var switch_0: Switch? = null
    private var max: Int = 0
    // Set before a programmatic change of the switch so that its change event is skipped
    private var isSetByCode: Boolean = false
    private var isT: Boolean = false

    /**
     * Inflates nothing, so every child view stays null: the setters do nothing and getIsCheck
     * returns false.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        // initView has to run before the attributes are applied, because the attributes are
        // written into the views it looks up.
        initView(context)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyShuiyinView)
        // Attributes are read by index: 2 is the label, 1 is the isT flag, and 0 is a flag that
        // disables the switch.
        val name = typedArray.getString(2)
        isT = typedArray.getBoolean(1, false)
        val isFalse = typedArray.getBoolean(0, false)
        if (isFalse) {
            switch_0?.isEnabled = false
        }
        tv_1?.text = name
        iv_0?.visibility = if (isT) View.VISIBLE else View.GONE
        typedArray.recycle()
    }

    private fun initView(context: Context) {
        val root = inflate(context, R.layout.ui_shuiyin_item1, this)
        switch_0 = root.findViewById(R.id.switch_000)
        tv_1 = root.findViewById(R.id.tv_111)
        ll_0 = root.findViewById(R.id.ll_0)
        tv_0 = root.findViewById(R.id.tv_0)
        iv_0 = root.findViewById(R.id.iv_0)
        switch_0?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isSetByCode) {
                isSetByCode = false
                return@setOnCheckedChangeListener
            }
            // Only turning the switch on is capped. With max at 6 or more, the toggle is undone
            // and a toast is shown. Undoing it fires this listener again with false, so the owner
            // still receives onCheckedChanged(false).
            if (isChecked) {
                if (max >= 6) {
                    switch_0?.isChecked = false
                    ToastUtil.show(mContext, "开启不能超过6个")
                    return@setOnCheckedChangeListener
                }
            }
            listener?.onCheckedChanged(this, isChecked)
        }
        ll_0?.setOnClickListener {
            if (isT)
                // A null TextView gives the string "null" here, because toString on a nullable
                // receiver does not throw.
                listener?.onClick(this, tv_1?.text.toString(), tv_0?.text.toString())
        }
    }

    fun setListener(listener: ShuiyinSelectListener) {
        this.listener = listener
    }

    fun setIsCheck(isChecked: Boolean) {
        // The early return is required. Setting the same value fires no change event, so
        // isSetByCode would stay true and silently swallow the user's next toggle.
        if (switch_0?.isChecked == isChecked) return
        isSetByCode = true
        switch_0?.isChecked = isChecked
    }

    fun setData(name: String) {
        tv_1?.text = name
    }

    fun setData2(name: String) {
        tv_0?.text = name
    }

    /**
     * Only this setter changes max, and the row never counts enabled switches itself, so the cap
     * compares against whatever value the owner last passed.
     */
    fun setMax(max: Int) {
        this.max = max
    }

    /**
     * Besides showing or hiding the icon, this flag also gates the row click set up in initView.
     */
    fun setIsT(isT: Boolean) {
        this.isT = isT
        iv_0?.visibility = if (isT) View.VISIBLE else View.GONE
    }

    fun getIsCheck(): Boolean = switch_0?.isChecked ?: false

}
