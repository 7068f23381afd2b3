/*
 * Shows a non-cancelable promotional pop-up built from a PopulBean: a title, a subtitle with one
 * red segment, a button label and an image. When jump is "1", the button opens the app jump link
 * in a web page and posts an open-count request, and the server's returned data replaces
 * CommonAppContext.shareCode. Both the button and the close icon report stay time for recordId
 * before dismissing. View fields are looked up in initView and read by the init block and by the
 * listeners.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.os.Build
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.PopulBean
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.hw.common.CommonAppContext
import com.hw.common.base.BaseDialog
import com.hw.common.bean.BaseObjectBean
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ForeshowDialog(
    private val mActivity: Context,
    var msg: PopulBean
) : BaseDialog(mActivity) {

    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var iv_1: RoundedImageView? = null
    private var iv_3: ImageView? = null

    /**
     * Each field is applied only when non-null and non-empty, leaving the layout's defaults
     * otherwise.
     */
    init {
        if (msg.fname?.isNotEmpty() == true) {
            tv_1?.text = msg.fname
        }
        if (msg.subTitle?.isNotEmpty() == true) {
            val str = msg.subTitle!!
            // Only the second '#'-separated piece is highlighted: "Save #30%# today" splits into
            // ["Save ", "30%", " today"] and becomes "Save <font color='#ff0000'>30%</font>
            // today". With fewer than three pieces, as in "a#b", the raw text is used with its
            // '#'. With more pieces, the rest are joined without the '#' separators.
            val split = str.split("#")
            var html = ""
            if (split.size >= 3) {
                for (i in  split.indices) {
                    html += if (i == 1) {
                        "<font color='#ff0000'>" + split[i] + "</font>"
                    } else {
                        split[i]
                    }
                }
            } else {
                html = msg.subTitle!!
            }
            // The two-argument fromHtml exists from API 24 (N); older devices use the one-argument
            // form.
            tv_2?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(html)
            }
        }
        if (msg.buttonName?.isNotEmpty() == true) {
            tv_3?.text = msg.buttonName
        }
        if (msg.imgLink?.isNotEmpty() == true) {
            Picasso.get().load(msg.imgLink).into(iv_1)
        }

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_foreshow
    }

    override fun initView() {
        tv_1 = findViewById(R.id.tv_1)
        tv_2 = findViewById(R.id.tv_2)
        tv_3 = findViewById(R.id.tv_3)
        iv_1 = findViewById(R.id.iv_1)
        iv_3 = findViewById(R.id.iv_3)
        tv_3?.setOnClickListener {
            // Only jump "1" navigates and counts an open; any other value just reports stay time
            // and closes. Both link fields must be non-empty to navigate, but only appImgJumpLink
            // is opened, and the open count is sent even when no page opens.
            if (msg.jump == "1") {
                //图片跳转链接 imgJumpLink
                if (!msg.imgJumpLink.isNullOrEmpty() && !msg.appImgJumpLink.isNullOrEmpty()) {
                    var skipUrl = msg.appImgJumpLink!!
                    if (!skipUrl.startsWith("https://") && !skipUrl.startsWith("http://")) {
                        if (skipUrl[0] != '/') {
                            skipUrl = "/$skipUrl"
                        }
                        skipUrl = HostManager.h5Host + skipUrl
                    }
                    // A URL containing isHiddenNav=1 goes to forward2; any other URL goes to
                    // forward.
                    if (skipUrl.contains("isHiddenNav=1")) {
                        WebActivity.forward2(mActivity, "", skipUrl)
                    } else {
                        WebActivity.forward(mActivity, "", skipUrl)
                    }
                }
                updateByAddOpenNumber()
            }

            // A null recordId is passed as an empty string.
            StatisticsUtils.updateStayTime(msg.recordId ?: "")
            dismiss()
        }
        iv_3?.setOnClickListener {
            StatisticsUtils.updateStayTime(msg.recordId ?: "")
            dismiss()
        }
    }

    /**
     * Identifies the pop-up by msg.id and the user by login id, mobile, company and role type. The
     * login values are read with !!, while company and role may be null.
     */
    private fun updateByAddOpenNumber() {
        val data = HashMap<String, Any?>()
        data["popupWindowId"] = msg.id
        data["sourceId"] = MemberManager.instane!!.loginBean!!.id
        data["companyId"] = MemberManager.instane!!.selectRule?.companyId
        data["functionType"] = MemberManager.instane!!.selectRule?.roleType
        data["userMobile"] = MemberManager.instane!!.loginBean!!.mobile

        RetrofitClient.instance!!.sysApi!!
                .updateByAddOpenNumber(RequestBodyUtil.getRequestBody(data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any?>() {
                    override fun onSuccees(t: BaseObjectBean<Any?>) {
                        MLog.v("updateByAddOpenNumber", t)
                        // Each success replaces the app-wide shareCode with the response data cast
                        // to String; failures leave it unchanged.
                        CommonAppContext.shareCode = t.data as String
                    }

                    override fun onSuccees(msg: String) {}
                    override fun onFailure(t: BaseObjectBean<Any?>) {}
                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {}
                })
    }

}
