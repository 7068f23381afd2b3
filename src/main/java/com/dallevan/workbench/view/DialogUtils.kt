/*
 * Shows permission-explanation dialogs through one shared Dialog held in the object, and offers a
 * helper that splits text at punctuation. Both public show methods call the private showMyDialog.
 * It dismisses any dialog still showing, inflates the layout, pins the dialog to the top at full
 * screen width, and returns the root view. The caller then fills the two text views in that root
 * view.
 */
package com.dallevan.workbench.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.offline.PermissionsBean

object DialogUtils {
    private var dialog: Dialog? = null

    @SuppressLint("MissingInflatedId")
    fun showMyDialog(context: Context, flag: Int) {
        // The flag picks the title and body pair; for example, 2 gives the location text. Values
        // outside 1 to 7 fall back to the storage text.
        val rootView: View? = showMyDialog(context, R.layout.dialog_layout_yinsi, false, 1)
        rootView?.apply {
            var tv1: TextView = findViewById(R.id.tv_1)
            var tv2: TextView = findViewById(R.id.tv_2)
            when (flag) {
                1 -> {
                    tv1.text = "存储权限使用说明："
                    tv2.text = "开启后帮您提供图片文件上传和保存到本地的功能。"
                }

                2 -> {
                    tv1.text = "定位权限使用说明："
                    tv2.text = "开启后给您提供真实位置信息。"
                }

                3 -> {
                    tv1.text = "存储、摄像头、麦克风权限使用说明："
                    tv2.text = "开启后便于您拍照，录制视频和图片上传、保存本地功能。"
                }

                4 -> {
                    tv1.text = "拨打电话权限使用说明："
                    tv2.text = "开启后让您联系我们以便为您提供服务。"
                }

                5 -> {
                    tv1.text = "存储、摄像头权限使用说明："
                    tv2.text = "开启后便于您拍照和图片上传、保存本地功能。"
                }

                6 -> {
                    tv1.text = "存储、定位权限使用说明："
                    tv2.text = "开启后便于您图片上传、保存本地功能以及提供真实位置定位签到功能。"
                }

                7 -> {
                    tv1.text = "日历权限使用说明："
                    tv2.text = "开启后便于为您做日程管理。"
                }

                else -> {
                    tv1.text = "存储权限使用说明："
                    tv2.text = "为了帮您提供图片文件上传和保存到本地的功能"
                }
            }
        }
    }

    @SuppressLint("MissingInflatedId", "SetTextI18n")
     fun showMyDialog2(context: Context, bean: PermissionsBean) {
        val rootView: View? = showMyDialog(context, R.layout.dialog_layout_yinsi, false, 1)
        rootView?.apply {
            var tv1: TextView = findViewById(R.id.tv_1)
            var tv2: TextView = findViewById(R.id.tv_2)
            tv1.text = bean.tip
            tv2.text = bean.content
        }
    }

    /**
     * Position 1 pins the window to the top, 2 pins it to the bottom, and any other value keeps
     * the theme's gravity. If the dialog has no window, the method returns null before show, so
     * callers skip filling the texts.
     */
    private fun showMyDialog(context: Context, layoutResID: Int, cancelable: Boolean, position: Int): View? {
        dismissMyDialong()
        dialog = Dialog(context, R.style.ActionSheetDialogStyle4)
        val rootView = LayoutInflater.from(context).inflate(layoutResID, null)
        dialog?.setContentView(rootView)
        val window = dialog?.window ?: return null

        if (position == 1) {
            window.setGravity(Gravity.TOP)
        } else if (position == 2) {
            window.setGravity(Gravity.BOTTOM)
        }
        val dm = context.resources.displayMetrics
        val lp = window.attributes
        lp.width = dm.widthPixels
        window.attributes = lp
        dialog?.show()
        dialog?.setCanceledOnTouchOutside(cancelable)
        return rootView
    }

    fun dismissMyDialong() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    //按标点分句，每句末尾保留其后的标点
    fun splitStr(inputStr: String, sep: String): ArrayList<String> {
        //停顿、结束标志符号
        var result1: List<String> = inputStr.split(Regex("[，。、；：！？,?!,]"))
        var list = ArrayList<String>()
        list.addAll(result1)
        // split always returns at least one element, so the list is not empty here. A trailing
        // empty piece appears when the input ends with punctuation.
        if (list[list.size - 1].isEmpty()) list.removeLast()
        // index marks where the next piece starts in inputStr. For example, "ab，c。" gives
        // ["ab","c"]. "ab" takes the comma at 2 and index becomes 3, then "c" takes the full stop
        // at 4, giving ["ab，","c。"]. A last piece with no punctuation after it stays unchanged.
        var index = 0
        list = ArrayList(list.map {
            var r = it
            if ((index + it.length) < inputStr.length) {
                r += inputStr[index + it.length]
                index += r.length
            }
            r
        })
        return list
    }
}
