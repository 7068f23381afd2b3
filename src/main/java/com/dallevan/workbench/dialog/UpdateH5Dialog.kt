/*
 * Holds a non-cancelable dialog on a transparent window built from dialog_layout_updateh5,
 * carrying a Huidiao callback; the handler written for tv_updata dismisses the dialog first and
 * then calls yes().
 */
package com.dallevan.workbench.dialog

import android.app.Activity
import android.widget.TextView
import com.dallevan.workbench.R
import com.hw.common.base.BaseDialog

class UpdateH5Dialog(
    private val mActivity: Activity,
    var huidiao: Huidiao
) : BaseDialog(mActivity) {
    private var isMain = false

    interface Huidiao {
        fun yes()
    }

    private var tv_updata: TextView? = null
    private var tv_1: TextView? = null

    init {
        tv_updata?.setOnClickListener {
            dismiss()
            huidiao.yes()
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }

    override fun initView() {
        // The view stored as tv_updata has the id tv_right in the layout.
        tv_updata = findViewById(R.id.tv_right)
        tv_1 = findViewById(R.id.tv_1)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_updateh5
    }
}
