/*
 * Shows a sheet anchored to the bottom of the screen that offers three navigation apps for one
 * coordinate pair. The init block styles the window and looks up and wires the four views through
 * the window itself, because initView is empty. Each map option passes lat and lnt unchanged to
 * CoordinateTransformationUtils, and only tv_cancel dismisses the sheet.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dallevan.workbench.R
import com.dallevan.workbench.util.CoordinateTransformationUtils
import com.hw.common.base.BaseDialog

class DialogMap(
    context: Context,
    private var lat: String,
    private var lnt: String
) : BaseDialog(context), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.dialog_map
    }

    init {
        window?.setWindowAnimations(R.style.dialog_action)
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.drawable.cornes_8dp_white)
        // getMetrics fills this object in place; if the window, window manager or display is null,
        // its fields stay at zero and the width below becomes 0.
        var m = DisplayMetrics() //构造方法里初始化
        window?.windowManager?.defaultDisplay?.getMetrics(m)
        val p = window?.attributes
        window?.setBackgroundDrawableResource(R.drawable.cornes_8dp_white)
        // The width is 90% of the display width, truncated to an int: a screen 1080 px wide gives
        // 972 px.
        p?.width = (m.widthPixels * 0.9).toInt()
        window?.let {
            ll_google = it.findViewById(R.id.ll_google)
            ll_gaode = it.findViewById(R.id.ll_gaode)
            ll_baidu = it.findViewById(R.id.ll_baidu)
            tv_cancel = it.findViewById(R.id.tv_cancel)
            ll_google?.setOnClickListener(this)
            ll_gaode?.setOnClickListener(this)
            ll_baidu?.setOnClickListener(this)
            tv_cancel?.setOnClickListener(this)
        }
    }
    private var ll_google: LinearLayout? = null
    private var ll_gaode: LinearLayout? = null
    private var ll_baidu: LinearLayout? = null
    private var tv_cancel: TextView? = null

    override fun initView() {
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_google -> startNaviGoogle()
            R.id.ll_gaode -> startNaviGao()
            R.id.ll_baidu -> startNaviBaidu()
            R.id.tv_cancel -> dismiss()
        }
    }

    private fun startNaviGoogle() {
        CoordinateTransformationUtils.goNaviByTengxunMap(context, lat, lnt)
    }

    private fun startNaviGao() {
        CoordinateTransformationUtils.goNaviByGaodeMap(context, lat, lnt)
    }

    private fun startNaviBaidu() {
        CoordinateTransformationUtils.goNaviByBaiduMap(context, lat, lnt)
    }
}
