/*
 * Gives activities one slot for a full-width action-sheet dialog. Each show call builds a new
 * Dialog from a layout, places it at the top or bottom and returns the inflated view so the caller
 * can bind it. dismissMyDialong closes whichever dialog was shown last.
 */
package com.dallevan.workbench.base

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.dallevan.workbench.R
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.hw.common.base.BaseActivity

abstract class BaseBinderActivity : BaseActivity() {
    /**
     * Holds only the latest dialog; a second show call overwrites it, so an earlier dialog can no
     * longer be dismissed through this field.
     */
    private var dialog: Dialog? = null

    /**
     * @param place
     * 1 dialog在顶部
     * 2 dialog在下部
     */
    fun showMyDialog(layout: Int, flag: Boolean, vararg place: Int): View? {

        dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val view = LayoutInflater.from(this).inflate(layout, null)
        dialog?.setContentView(view)
        val window = dialog?.window ?: return null
        // place must hold at least one value because place[0] is read without a size check; values
        // other than 1 or 2 keep the gravity set by the dialog style.
        if (place[0] == 1) {
            window.setGravity(Gravity.TOP)
        } else if (place[0] == 2) {
            window.setGravity(Gravity.BOTTOM)
        }
        val lp = window.attributes
        val dm = resources.displayMetrics
        lp.width = dm.widthPixels // 宽度
        window.attributes = lp
        dialog?.show()
        dialog?.setCanceledOnTouchOutside(flag)
        return view
    }

    fun showMyDialog2(layout: Int, flag: Boolean, vararg place: Int): View? {
        dialog = Dialog(this, R.style.ActionSheetDialogStyle2)
        val view = LayoutInflater.from(this).inflate(layout, null)
        dialog?.setContentView(view)
        val window = dialog?.window ?: return null
        if (place[0] == 1) {
            window.setGravity(Gravity.TOP)
        } else if (place[0] == 2) {
            window.setGravity(Gravity.BOTTOM)
        }
        val lp = window.attributes
        val dm = resources.displayMetrics
        // With TOP gravity, y is measured down from the top edge; with BOTTOM gravity, it is
        // measured up from the bottom edge, so the 40dp gap follows the chosen placement.
        lp.y = WaterMaskUtil.dp2px(this,40f)   //竖向偏移
        lp.width = dm.widthPixels // 宽度
        window.attributes = lp
        dialog?.show()
        dialog?.setCanceledOnTouchOutside(flag)
        return view
    }

    protected fun dismissMyDialong() {
        if (dialog?.isShowing == true) dialog?.dismiss()
    }


}
