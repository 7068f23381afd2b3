package com.dallevan.workbench.dialog

import android.app.Activity
import android.widget.TextView

import com.dallevan.workbench.R
import com.hw.common.base.BaseDialog

class DeleteDialog(private val mActivity: Activity, private val con:String,var huidiao: Huidiao) : BaseDialog(mActivity) {
    private var tv_updata: TextView? = null
    private var tv_1: TextView? = null
    private var tv_2: TextView? = null

    /**
     * initView, called from BaseDialog's constructor, has found the views by now (a null
     * initializer above does not reset them). A view that is still null gets no text or listener.
     */
    init {
        tv_1?.text = con
        // Only the confirm view calls huidiao.yes(). Cancel just dismisses, and back and outside
        // taps are disabled.
        tv_updata?.setOnClickListener {
            dismiss()
            huidiao.yes()
        }
        tv_2?.setOnClickListener {
            dismiss()
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent) //设置dialog背景为透明
        setCancelable(false)//外部触摸dialog无效,返回键无效
    }

    //设置点击事件
    interface Huidiao{
        fun yes()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_delete
    }

    override fun initView() {
        tv_updata = findViewById(R.id.tv_right)
        tv_1 = findViewById(R.id.tv_1)
        tv_2 = findViewById(R.id.tv_cancel)
    }
}
