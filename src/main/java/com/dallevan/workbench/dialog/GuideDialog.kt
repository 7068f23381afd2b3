/*
 * Shows a fixed three-step guide overlay, with each step placing one image at an offset and
 * labelling the buttons with a step counter. The init block fills the step list and renders step 0
 * through setData. After that, tv_2 moves index forward and renders again. tv_1 on any step, or
 * tv_2 on the last step, closes the dialog and reports to the server through
 * updateOperationInstructionFlag. Back presses and outside touches are turned off, so within this
 * class only these buttons close it.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.guide.GuideBean
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.MLog
import com.hw.common.base.BaseDialog
import com.hw.common.bean.BaseObjectBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GuideDialog(context: Context) : BaseDialog(context, true), View.OnClickListener {

    /**
     * Steps in display order. index points into this list and stays between 0 and size - 1,
     * because onClick only increases it while it is below the last position.
     */
    private val arrayList = ArrayList<GuideBean>()
    private var index = 0
    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var ll_1: LinearLayout? = null
    private var iv_1: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_guide
    }

    override fun initView() {
        tv_1 = findViewById(R.id.tv_1)
        tv_2 = findViewById(R.id.tv_2)
        ll_1 = findViewById(R.id.ll_1)
        iv_1 = findViewById(R.id.iv_1)

        tv_1?.setOnClickListener(this)
        tv_2?.setOnClickListener(this)
    }

    init {

        // Each step holds a drawable plus the top and start values that setData scales by App.mydm
        // into margins.
        arrayList.add(GuideBean(25, 30, R.drawable.guide_1))
        arrayList.add(GuideBean(50, 145, R.drawable.guide_2))
        arrayList.add(GuideBean(150, 80, R.drawable.guide_3))

        // Renders step 0. The list must be filled first, because setData reads it by index.
        setData()

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_1 -> {
                dismiss()
                updateOperationInstructionFlag()
            }
            R.id.tv_2 -> {
                // On steps before the last, a press moves forward. With 3 steps, presses at index
                // 0 and 1 move to 1 and 2, and a press at index 2 closes the dialog the same way
                // tv_1 does.
                if (index != arrayList.size - 1) {
                    index++
                    setData()
                } else {
                    dismiss()
                    updateOperationInstructionFlag()
                }
            }

        }
    }

    private fun updateOperationInstructionFlag() {
        val map = HashMap<String, Any?>()
        // The user id is put into the map as it is, so it may be null when there is no login bean.
        map.put("userId", MemberManager.getInstane()!!.loginBean?.id)
        // The request runs on the io scheduler and its callbacks arrive on the main thread.
        // Success is only logged and failures are ignored, and the dialog has already been
        // dismissed either way.
        RetrofitClient.getInstance()!!.sysApi!!.updateOperationInstructionFlag(
            RequestBodyUtil.getRequestBody(map)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccees(t: BaseObjectBean<Any>) {
                    MLog.v("updateOperationInstructionFlag", t)
                }

                override fun onFailure(t: BaseObjectBean<Any>) {}

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {}

                override fun onSuccees(msg: String) {}

            })
    }

    private fun setData() {
        iv_1?.setImageResource(arrayList.get(index).d)
        var layoutParams = iv_1?.layoutParams as ViewGroup.MarginLayoutParams
        // Both margins are the step value times App.mydm, cut to an Int. For example, a top of 145
        // with App.mydm 2.0 gives a topMargin of 290, and the start value becomes the container's
        // leftMargin.
        layoutParams.topMargin = (arrayList.get(index).top * App.mydm).toInt()
        var layoutParams2 = ll_1?.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams2.leftMargin = (arrayList.get(index).start * App.mydm).toInt()

        // On the last step the skip button is hidden and tv_2 shows the confirmation label with a
        // counter such as 3/3. Earlier steps show skip and the next-step label, such as 1/3.
        if (index == arrayList.size - 1) {
            tv_1?.visibility = View.GONE
            tv_2?.setText("我知道了（" + (index + 1) + "/" + arrayList.size + "）")
        } else {
            tv_1?.visibility = View.VISIBLE
            tv_2?.setText("下一步（" + (index + 1) + "/" + arrayList.size + "）")
        }
    }
}
