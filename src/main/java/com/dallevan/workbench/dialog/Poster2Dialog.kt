/*
 * Shows a poster dialog with deal or payment figures and a QR/avatar image, then lets the user
 * close it, copy text, save the poster to the gallery or share it to WeChat. The init block fills
 * the views from the PosterBean, scales large amounts into 万 units and picks the image URL. Each
 * action button dismisses the dialog first. Save and share requests then pass through getPer for
 * storage permission, saveWaterMask to render ll_1 into a bitmap, and finally saveBitmap or share.
 */
package com.dallevan.workbench.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dallevan.workbench.R
import com.dallevan.workbench.bean.poster.PosterBean
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.hw.common.base.BaseActivity
import com.hw.common.base.BaseDialog
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class Poster2Dialog(
    var mActivity: BaseActivity,
    var bean0: PosterBean?,
    var url: String?
) : BaseDialog(mActivity), View.OnClickListener {

    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null


    private var tv_0: TextView? = null
    private var tv_1: TextView? = null
    private var tv_3: TextView? = null
    private var tv_4: TextView? = null
    private var tv_5: TextView? = null
    private var tv_11: TextView? = null
    private var tv_13: TextView? = null
    private var tv_14: TextView? = null
    private var tv_15: TextView? = null
    private var tv_16: TextView? = null
    private var tv_17: TextView? = null

    //分享整个视图
    private var ll_1: RelativeLayout? = null

    //保存到本地
    private var ll_2: LinearLayout? = null

    //分享到微信
    private var ll_3: LinearLayout? = null

    //分享到朋友圈
    private var ll_4: LinearLayout? = null

    //复制
    private var ll_5: LinearLayout? = null

    /**
     * Single-amount and dual-amount layouts; ll_two replaces ll_one only when both the contract
     * and payment amounts are non-zero.
     */
    private var ll_one: LinearLayout? = null
    private var ll_two: LinearLayout? = null

    /**
     * Holds the last bitmap rendered from ll_1, which both the save and share paths use.
     */
    private var waterBitmap: Bitmap? = null

    init {
        // The copy button is shown only when there is non-empty copyText to put on the clipboard.
        if (bean0?.copyText?.isNotEmpty() == true) {

            ll_5?.visibility = View.VISIBLE
        }

        tv_0?.text = bean0?.activityName ?: ""
        tv_1?.text = bean0?.contractDate ?: ""
        tv_11?.text = bean0?.contractDate ?: ""
        tv_3?.text = (bean0?.companyNickname ?: "") + "-" + (bean0?.createBy ?: "")
        tv_13?.text = (bean0?.companyNickname ?: "") + "-" + (bean0?.createBy ?: "")
        // Keeps both the exact double and a truncated long, so 999999.9 is shown as 999999 元.
        var bigMoney: Double = 0.0
        var money: Long = 0
        if (bean0?.contractAmount != null) {
            bigMoney = bean0?.contractAmount?.toDouble()!!
            money = bean0?.contractAmount?.toDouble()!!.toLong()
        }

        var bigMoneyFee: Double = 0.0
        var moneyFee: Long = 0
        if (bean0?.paymentAmount != null) {
            bigMoneyFee = bean0?.paymentAmount?.toDouble()!!
            moneyFee = bean0?.paymentAmount?.toDouble()!!.toLong()
        }

        // A zero or missing amount counts as absent here, so an amount of exactly 0 never switches
        // to the dual layout.
        if (bigMoney != 0.0 && bigMoneyFee != 0.0) {
            ll_two?.visibility = View.VISIBLE
            ll_one?.visibility = View.GONE
        }


        if (bigMoney != 0.0) {

            // At or above 1,000,000 the amount is shown in 万 (ten thousands), rounded with rint,
            // which rounds halves to even: 2,345,678 becomes 235 and 1,005,000 becomes 100.
            if (bigMoney >= 1000000) {
                money = (Math.rint(bigMoney / 10000)).toLong()
            }

            tv_4?.text = money.toString()
            tv_5?.text = if (bigMoney >= 1000000) "万" else "元"

            tv_0?.text = "成交金额"
            tv_14?.text = money.toString()
            tv_15?.text = if (bigMoney >= 1000000) "万" else "元"

        }

        // This runs after the contract block, so when both amounts are present tv_4, tv_5 and tv_0
        // end with the payment values and the label 收款金额.
        if (bigMoneyFee != 0.0) {

            if (bigMoneyFee >= 1000000) {
                moneyFee = (Math.rint(bigMoneyFee / 10000)).toLong()
            }

            tv_4?.text = moneyFee.toString()
            tv_5?.text = if (bigMoneyFee >= 1000000) "万" else "元"

            tv_0?.text = "收款金额"

            tv_16?.text = moneyFee.toString()
            tv_17?.text = if (bigMoneyFee >= 1000000) "万" else "元"
        }


        var urlSum = url

        // A null or empty url falls back to the logged-in member's popularize QR code.
        if (!(url?.isNotEmpty() == true)) {

            urlSum = MemberManager.getInstane()!!.loginBean?.popularizeQrcode
        }

        ImageLoader.loadAvatarImage(mActivity, urlSum, iv_2)

        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The dialog can be closed only through iv_1 or one of the action buttons.
        setCancelable(false)
    }

    protected override fun getLayoutId(): Int {
        return R.layout.dialog_layout_poster2
    }


    protected override fun initView() {

        iv_1 = findViewById<ImageView>(R.id.iv_1)
        iv_2 = findViewById<ImageView>(R.id.iv_2)
        tv_0 = findViewById<TextView>(R.id.tv_0)
        tv_1 = findViewById<TextView>(R.id.tv_1)

        tv_3 = findViewById<TextView>(R.id.tv_3)
        tv_4 = findViewById<TextView>(R.id.tv_4)
        tv_5 = findViewById<TextView>(R.id.tv_5)
        tv_11 = findViewById<TextView>(R.id.tv_11)

        tv_13 = findViewById<TextView>(R.id.tv_13)
        tv_14 = findViewById<TextView>(R.id.tv_14)
        tv_15 = findViewById<TextView>(R.id.tv_15)
        tv_16 = findViewById<TextView>(R.id.tv_16)
        tv_17 = findViewById<TextView>(R.id.tv_17)

        ll_1 = findViewById<RelativeLayout>(R.id.ll_1)
        ll_2 = findViewById<LinearLayout>(R.id.ll_2)
        ll_3 = findViewById<LinearLayout>(R.id.ll_3)
        ll_4 = findViewById<LinearLayout>(R.id.ll_4)
        ll_5 = findViewById<LinearLayout>(R.id.ll_5)
        ll_one = findViewById<LinearLayout>(R.id.ll_one)
        ll_two = findViewById<LinearLayout>(R.id.ll_two)

        iv_1?.setOnClickListener(this)
        ll_2?.setOnClickListener(this)
        ll_3?.setOnClickListener(this)
        ll_4?.setOnClickListener(this)
        ll_5?.setOnClickListener(this)
    }

    /**
     * The ids map to request codes: ll_2 gives 1 (save), ll_3 gives 2 (WeChat chat) and ll_4 gives
     * 3 (WeChat Moments).
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {

            R.id.iv_1 -> {

                dismiss()
            }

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

            R.id.ll_5 -> {
                dismiss()

                APPUtils.copyStr(mActivity, bean0?.copyText)
            }
        }
    }

    private fun share(bitmap: Bitmap?, id: Int) {
        val image = UMImage(mActivity, bitmap)
        image.setThumb(UMImage(mActivity, bitmap))
        // Only id 3 goes to Moments; any other id, including 1, shares to a WeChat chat.
        ShareAction(mActivity as Activity).setPlatform(if (id == 3) SHARE_MEDIA.WEIXIN_CIRCLE else SHARE_MEDIA.WEIXIN)
            .withMedia(image).setCallback(object : UMShareListener {
                override fun onResult(share_media: SHARE_MEDIA) {
                }

                // Only errors give feedback; success, cancel and start are ignored.
                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    ToastUtil.showAtCenter(mActivity, throwable.message)
                    MLog.v("00", throwable.message)
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                }

                override fun onStart(share_media: SHARE_MEDIA) {
                }
            }).share()
    }

    /**
     * 申请存储权限，获得后保存或分享海报图片
     */
    private fun getPer(id: Int) {

        // The progress dialog is closed in the request callback whatever the outcome, and nothing
        // is saved or shared unless all permissions are granted.
        DialogUtils.showMyDialog(mActivity, 1)
        PermissionX.init(mActivity).permissions(*PermissionUtils.getExternal())
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList, "需要申请存储权限", "同意", "拒绝"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList, "您需要到设置开启权限", "确定", "拒绝"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                DialogUtils.dismissMyDialong()
                if (allGranted) {
                    saveWaterMask(id)//有存储权限
                }
            }

    }

    //生成海报图片，保存到本地或分享
    private fun saveWaterMask(id: Int) {

        mActivity.showLoadingDialog()
        // Renders the current on-screen poster container, so the views must already be filled and
        // laid out.
        waterBitmap = WaterMaskUtil.saveViewAsBitmap(ll_1!!)

        // The save path keeps the loading dialog open for saveBitmap to close, while the share
        // path closes it before handing off to the share SDK.
        if (id == 1) {
            saveBitmap(mActivity, waterBitmap)
        } else {
            mActivity.disMissLoadingDialog()

            share(waterBitmap, id)
        }
    }

    private fun saveBitmap(activity: Context, bitmap: Bitmap?) {
        if (bitmap == null) {
            mActivity.disMissLoadingDialog()

            return
        }
        //存储路径
        val photoName = "${System.currentTimeMillis()}code.png"
        // The file goes into the app-specific Pictures directory, and the timestamp prefix keeps
        // names distinct across saves.
        val filePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path + "/" + photoName
        val file = File(filePath)
        try {
            // use closes the stream even if compress throws. The quality value 50 has no effect
            // for PNG, which is lossless.
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos)
                fos.flush()
            }
        } catch (e: IOException) {
            // Write failures close the loading dialog, show a message and skip the gallery insert.
            e.printStackTrace()
            mActivity.disMissLoadingDialog()
            ToastUtil.show(activity, "保存失败")
            return
        }
        //将文件插入到系统图库
        try {
            // Copies the saved file into the system MediaStore so it appears in the gallery. The
            // toast and dialog dismissal here run only if the insert does not throw.
            MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, photoName, null)
            ToastUtil.show(activity, "已保存至相册")

            mActivity.disMissLoadingDialog()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        //通知图库更新
        activity.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file.path))
            )
        )
    }
}
