/*
 * Shows one PosterBean as a swipeable poster carousel and lets the user save the shown poster,
 * copy its text, or edit its createBy text. In init, one clone of bean0 is made per index in
 * pageRange, each tagged with that index as myType, and the list goes to Poster4Adapter. The page
 * listener keeps currentPage current, and getPer later uses it to pick which page's myType to
 * save. Editing createBy rebuilds the same set of pages from bean0 and hands them to the adapter
 * again, so pageRange and the page count stay fixed for the dialog's life.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.view.View
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dallevan.workbench.R
import com.dallevan.workbench.adapter.Poster4Adapter
import com.dallevan.workbench.bean.poster.PosterBean
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.hw.common.base.BaseActivity
import com.hw.common.base.BaseDialog
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import com.youth.banner.transformer.ScaleInTransformer

/**
 * bean0 is effectively required: the page loops dereference it with !!, so a null bean throws
 * while building the pages.
 */
class Poster4Dialog(var mActivity: BaseActivity, var bean0: PosterBean?, var url: String?) :
    BaseDialog(mActivity, 2), View.OnClickListener {
    private val mBannerList = ArrayList<PosterBean>()
    private var banner: Banner<PosterBean, Poster4Adapter>? = null
    private var iv_1: ImageView? = null
    private var ll_0: LinearLayout? = null
    private var ll_2: LinearLayout? = null
    private var ll_3: LinearLayout? = null
    private var ll_4: LinearLayout? = null
    private var ll_5: LinearLayout? = null
    private var ll_6: LinearLayout? = null
    private var tv_0: TextView? = null
    private var tv_1: TextView? = null
    private var et_0: EditText? = null
    private var view_1: View? = null
    private var view_2: View? = null
    /**
     * Sets both how many pages exist and each page's myType; the default 0..3 gives four pages.
     */
    private var pageRange: IntRange = IntRange(0, 3)
    private var posterAdapter: Poster4Adapter? = null
    /**
     * Index into mBannerList of the page on screen, updated by onPageSelected and read when
     * saving.
     */
    private var currentPage: Int = 0

    init {
        // The copy-text row is made visible only when there is text to copy; otherwise it keeps
        // its layout visibility.
        if (!bean0?.copyText.isNullOrEmpty()) {
            ll_5?.visibility = View.VISIBLE
        }
        // bulkOrder gives a single page with myType 1, dailyOrder a single page with myType 0, and
        // any other type, including null, gives pages 0 to 3.
        when (bean0?.type) {
            "bulkOrder" -> {
                pageRange = IntRange(1, 1)
            }
            "dailyOrder" -> {
                pageRange = IntRange(0, 0)
            }
            else -> {
                pageRange = IntRange(0, 3)
            }
        }
        for (i in pageRange) {
            // Each page needs its own clone because myType differs per page; setting it on bean0
            // itself would give every page the last index.
            var posters = bean0!!.clone() as PosterBean
            posters.myType = i
            mBannerList.add(posters)
        }
        posterAdapter = Poster4Adapter(mActivity, mBannerList, url)
        banner?.setAdapter(posterAdapter, false)
        banner?.addPageTransformer(ScaleInTransformer()) //设置画廊模式动画
        banner?.setBannerGalleryEffect(30, 10)

        //banner发生滚动监听
        banner?.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Only the default range contains 2, so only four-page posters open on the third page;
        // currentPage is set here too so that saving right away uses that page.
        if (2 in pageRange) {
            banner?.setCurrentItem(2, false)
            currentPage = 2
        }

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back and outside touches do not close the dialog; iv_1 or one of the action rows must be
        // used.
        setCancelable(false)

        et_0?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the full current length over 24, for example "hello" gives "5/24"; the
                // count is not capped here.
                tv_1?.text = "${s.toString().length}/24"
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
    }

    /**
     * Binds every view and sends all their clicks to onClick.
     */
    override fun initView() {
        iv_1 = findViewById(R.id.iv_1)
        ll_2 = findViewById(R.id.ll_2)
        ll_3 = findViewById(R.id.ll_3)
        ll_4 = findViewById(R.id.ll_4)
        ll_5 = findViewById(R.id.ll_5)
        ll_6 = findViewById(R.id.ll_6)
        ll_0 = findViewById(R.id.ll_0)
        tv_0 = findViewById(R.id.tv_0)
        tv_1 = findViewById(R.id.tv_1)
        et_0 = findViewById(R.id.et_0)
        view_1 = findViewById(R.id.view_1)
        view_2 = findViewById(R.id.view_2)
        banner = findViewById(R.id.banner)

        iv_1?.setOnClickListener(this)
        ll_2?.setOnClickListener(this)
        ll_3?.setOnClickListener(this)
        ll_4?.setOnClickListener(this)
        ll_5?.setOnClickListener(this)
        ll_6?.setOnClickListener(this)
        view_1?.setOnClickListener(this)
        view_2?.setOnClickListener(this)
        tv_0?.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_1 -> {
                dismiss()
            }
            // ll_2, ll_3 and ll_4 share one save path and differ only in the type 1, 2 or 3 passed
            // through getPer to saveWaterMask.
            R.id.ll_2 -> {
                dismiss()
                getPer(1)
            }
            R.id.ll_3 -> {
                dismiss()
                getPer(2)
            }
            R.id.ll_4 -> {
                dismiss()
                getPer(3)
            }
            R.id.ll_5 -> {//复制文案
                dismiss()
                APPUtils.copyStr(mActivity, bean0?.copyText)
            }
            R.id.ll_6 -> {
                // ll_0 is the edit panel; it opens prefilled with createBy and the keyboard shown.
                ll_0?.visibility = View.VISIBLE
                et_0?.isFocusable = true
                et_0?.isFocusableInTouchMode = true
                et_0?.requestFocus()
                //获取焦点 光标出现
                et_0?.setText(bean0?.createBy ?: "")
                // The cursor goes to the text length capped at 24, so a 30-character createBy puts
                // it at 24 and the counter reads "24/24".
                var count = bean0?.createBy?.length ?: 0
                if (count > 24) {
                    count = 24
                }
                et_0?.setSelection(count)
                tv_1?.text = "$count/24"
                val manager = et_0?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.showSoftInput(et_0, 0)
            }
            R.id.view_1, R.id.view_2 -> {
                // Closes the edit panel without saving; the typed text stays in et_0 but bean0 is
                // not changed.
                ll_0?.visibility = View.GONE
                val manager1 = et_0?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager1.hideSoftInputFromWindow(et_0?.windowToken, 0) //隐藏键盘
            }
            R.id.tv_0 -> {
                val trim = et_0?.text?.trim()
                // Blank or whitespace-only input is refused with a toast and the panel stays open.
                if (trim.isNullOrEmpty()) {
                    ToastUtil.show(mActivity, "战报文案不能为空！")
                } else {
                    // Rebuilds every page from bean0 with the new createBy, because the earlier
                    // clones still hold the old text. The adapter keeps its own copy of the
                    // pages, so they are handed to it again.
                    mBannerList.clear()
                    // Stores the trimmed text on bean0 so the clones below and any later reopen of
                    // the panel use it.
                    bean0?.createBy = "$trim"
                    for (i in pageRange) {
                        var posters = bean0!!.clone() as PosterBean
                        posters.myType = i
                        mBannerList.add(posters)
                    }
                    // pageRange is unchanged, so the new list has the same length and currentPage
                    // still points at a valid page.
                    posterAdapter?.setDatas(mBannerList)
                    ll_0?.visibility = View.GONE
                    val manager1 =
                        et_0?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    manager1.hideSoftInputFromWindow(
                        et_0?.windowToken,
                        0
                    ) //隐藏键盘
                }
            }
        }
    }

    //检查权限---------------------------------------------------------------------------------------
    private fun getPer(type: Int) {
        // The loading dialog opened here is closed in the request callback whatever the outcome.
        DialogUtils.showMyDialog(mActivity, 1)
        PermissionX.init(mActivity as FragmentActivity)
            .permissions(
                *PermissionUtils.external
            )
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "需要申请存储权限",
                    "同意",
                    "拒绝"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "您需要到设置开启权限",
                    "确定",
                    "拒绝"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                DialogUtils.dismissMyDialong()
                // Nothing is saved unless every requested permission was granted; the page's
                // myType is passed, or 2 when that value is null.
                if (allGranted) {
                    posterAdapter?.saveWaterMask(mActivity, type, mBannerList[currentPage]?.myType ?: 2)
                }
            }
    }
    //检查权限---------------------------------------------------------------------------------------

    override fun getLayoutId(): Int {
        // Layout that holds the banner, the action rows and the edit panel bound in initView.
        return R.layout.dialog_layout_poster4
    }
}
