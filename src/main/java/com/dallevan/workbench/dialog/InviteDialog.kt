/*
 * Asks for an invite code in a full-screen dialog, checks it with the server, and passes it to the
 * caller's InviteListener on success. The init block sets the content and size, and onCreate binds
 * the views and focuses the input. onClick either closes the dialog or, when the trimmed text is
 * not empty, starts getData. Server rejections and request errors show a toast and leave the
 * dialog open for another try.
 */
package com.dallevan.workbench.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.InviteBean
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.MLog
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InviteDialog(context: Context, private val inviteListener: InviteListener): Dialog(context, R.style.ImageTextDialog), View.OnClickListener {
    private var iv_1: ImageView? = null
    private var et_2: EditText? = null
    private var tv_jia: TextView? = null
    private val mContext = context


    init {
        setContentView(R.layout.invite_dialog)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iv_1 = findViewById(R.id.iv_1)
        et_2 = findViewById(R.id.et_2)
        tv_jia = findViewById(R.id.tv_jia)
        iv_1?.setOnClickListener(this)
        tv_jia?.setOnClickListener(this)
        et_2?.requestFocus()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_1 -> dismiss()
            R.id.tv_jia -> {
                // Input made only of whitespace counts as empty, so it shows the prompt toast
                // instead of sending a request.
                if (et_2?.text?.trim().toString().length > 0) {
                    getData()
                } else {
                    ToastUtil.show(mContext, "请填写邀请码！")
                }
            }
        }
    }

    private fun getData() {

        val code = et_2?.text?.trim().toString()
        // The request runs on the io scheduler and its results arrive on the main thread, where
        // the toasts and dismiss happen.
        RetrofitClient.getInstance()!!.sysApi!!.getByInviteeCode(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<InviteBean?>() {
                override fun onSuccees(t: BaseObjectBean<InviteBean?>) {
                    MLog.v("哈哈", t)
                    // The listener gets the trimmed code that was sent with the request.
                    inviteListener.setCode(code)
                    dismiss()
                }

                // A response the server marks as failed shows its msg, and the dialog stays open.
                override fun onFailure(t: BaseObjectBean<InviteBean?>) {
                    ToastUtil.show(context, t.msg)
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    ToastUtil.show(context, e?.message)
                }

                override fun onSuccees(msg: String) {}

            })
    }


    /**
     * Implemented by the caller to receive the code once the server accepts it.
     */
    public interface InviteListener {
        fun setCode(code: String)
    }
}
