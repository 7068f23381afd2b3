/*
 * Shows a non-cancelable, transparent-background dialog that pages through copies of one poster in
 * a gallery-style banner and lets the user save the current page. The init block builds the page
 * data and banner wiring, and initView binds the close image and three option rows to onClick. A
 * page-change listener keeps currentPage in step with the banner. Choosing an option requests
 * storage permissions, closes the dialog, and only on full grant asks PosterAdapter.saveWaterMask
 * to save with that option and the current page.
 */
package com.dallevan.workbench.dialog

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dallevan.workbench.R
import com.dallevan.workbench.adapter.PosterAdapter
import com.dallevan.workbench.bean.offline.BannerImageBean
import com.dallevan.workbench.bean.poster.PosterComBean
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.hw.common.base.BaseActivity
import com.hw.common.base.BaseDialog
import com.permissionx.guolindev.PermissionX
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import com.youth.banner.transformer.ScaleInTransformer

class Poster3Dialog(
    var mActivity: BaseActivity,
    posterBean: PosterComBean?,
    var list: ArrayList<BannerImageBean>
) : BaseDialog(mActivity, 2), View.OnClickListener {

    private var banner: Banner<PosterComBean, PosterAdapter>? =null
    private var iv_1: ImageView? = null
    private var ll_2: LinearLayout? = null
    private var ll_3: LinearLayout? = null
    private var ll_4: LinearLayout? = null
    /**
     * Index of the selected banner page, starting at 0 and written only by the page-change
     * listener; it is passed to saveWaterMask.
     */
    private var currentPage: Int = 0

    private val mBannerList: ArrayList<PosterComBean?> = ArrayList()
    private val pageRange: IntRange = 0..4

    private var posterAdapter: PosterAdapter? = null

    /**
     * mBannerList gets posterBean once per item of list, then five more times for pageRange 0..4,
     * so a list of 3 gives 8 entries, all the same (possibly null) bean.
     */
    init {
        if (list.size > 0) {
            for (i in list) {
                mBannerList.add(posterBean)
            }
        }
        for (i in pageRange) {
            mBannerList.add(posterBean)
        }
        posterAdapter=PosterAdapter(mActivity, mBannerList as List<PosterComBean>, list)
        //设置数据
        banner?.setAdapter(posterAdapter,false)
        banner?.addPageTransformer(ScaleInTransformer())
        banner?.setBannerGalleryEffect(30, 10)
        banner?.addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Recording the position here lets getPer save the page the user is viewing
                    // when they tap an option.
                    currentPage = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        //背景透明
        val window = getWindow()
        window?.setBackgroundDrawableResource(android.R.color.transparent);
        // With cancel disabled, the iv_1 tap and the permission result in getPer are the paths in
        // this class that call dismiss.
        setCancelable(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_poster3
    }

    override fun initView() {
        iv_1 = findViewById(R.id.iv_1)
        ll_2 = findViewById(R.id.ll_2)
        ll_3 = findViewById(R.id.ll_3)
        ll_4 = findViewById(R.id.ll_4)
        banner = findViewById(R.id.banner)
        iv_1?.setOnClickListener(this)
        ll_2?.setOnClickListener(this)
        ll_3?.setOnClickListener(this)
        ll_4?.setOnClickListener(this)
    }

    /**
     * ll_2, ll_3 and ll_4 pass 1, 2 and 3 to getPer and on to saveWaterMask.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_1 -> {
                dismiss()
            }
            R.id.ll_2 -> {
               getPer(1)
            }
            R.id.ll_3 -> {
                getPer(2)
            }
            R.id.ll_4 -> {
                getPer(3)
            }
        }
    }
    private fun getPer(f: Int) {
       DialogUtils.showMyDialog(mActivity,1)
        PermissionX.init(mActivity)
            .permissions(*PermissionUtils.getExternal())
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
                // The dialog closes whatever the outcome, so denying permissions also ends it
                // without saving.
                dismiss()
                if (allGranted) {
                    // The save runs only when every requested permission was granted.
                    posterAdapter?.saveWaterMask(mActivity, f, currentPage)
                }
            }
    }
}
