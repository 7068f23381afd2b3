/*
 * Shows a poster-style dialog for one review record from PosterComBean, with an avatar, a creator
 * name, a satisfaction label, five rating stars, the review text, a site name and a QR code. The
 * init block fills the views from the bean once, and initView looks up the views and wires the
 * close button and three action rows. Each action dismisses the dialog and asks for storage
 * permission through PermissionX. It then renders the ll_1 layout into a bitmap enlarged by 1.25.
 * Code 1 writes that bitmap to the app's pictures folder and the system gallery, and codes 2 and 3
 * pass it to the Umeng share API for a WeChat chat or WeChat Moments.
 */
package com.dallevan.workbench.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.dallevan.workbench.R
import com.dallevan.workbench.bean.poster.PosterComBean
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.hw.common.base.BaseActivity
import com.hw.common.base.BaseDialog
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX
import com.squareup.picasso.Picasso
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class PosterDialog(
    var mActivity: BaseActivity,
    var bean0: PosterComBean?
) : BaseDialog(mActivity, 2), View.OnClickListener {
    /**
     * Holds the last scaled capture of ll_1, stored by saveWaterMask.
     */
    private var waterBitmap: Bitmap? = null

    private var tv_0: TextView? = null
    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var tv_4: TextView? = null
    private var tv_6: TextView? = null
    private var ll_10: LinearLayout? = null
    private var ll_1: RelativeLayout? = null
    private var rl_1: RelativeLayout? = null
    private var rl_2: RelativeLayout? = null
    private var ll_2: LinearLayout? = null
    private var ll_3: LinearLayout? = null
    private var ll_4: LinearLayout? = null
    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var iv_3: ImageView? = null
    private var iv_4: ImageView? = null
    private var iv_01: ImageView? = null
    private var iv_02: ImageView? = null
    private var iv_03: ImageView? = null
    private var iv_04: ImageView? = null
    private var iv_05: ImageView? = null

    /**
     * Fills the views from bean0; every write uses a safe call, so a view field that is still
     * null, or a null bean0, leaves that view unchanged.
     */
    init {
        //头像
        ImageLoader.loadAvatarImage(mActivity, bean0?.headImg, this.iv_3)
        tv_1?.text = bean0?.sensitiveCreateBy
        // An empty or missing satisfactionName falls back to the numeric code: 1 gives "average",
        // 2 gives "dissatisfied", and any other value, null included, gives "satisfied".
        tv_2?.text = if ((bean0?.satisfactionName?.length ?: 0) > 0)
            bean0?.satisfactionName
        else
            when (bean0?.satisfaction) {
                1 -> "一般"
                2 -> "不满意"
                else -> "满意"
            }
        var pngInt = R.drawable.poster_com_xing
        // The star rating is totalMark, or starLevelAvg when totalMark is null; if both are null
        // the rating counts as 0.
        var mark = bean0?.totalMark
        if (mark == null) {
            mark = bean0?.starLevelAvg
        }
        // Star n is filled when the mark exceeds n-1, so a mark of 3 fills the first three stars
        // and shows the outline image on the last two.
        iv_01?.setImageResource(if ((mark ?: 0) > 0) R.drawable.poster_com_xing else R.drawable.poster_com_xing2)
        iv_02?.setImageResource(if ((mark ?: 0) > 1) R.drawable.poster_com_xing else R.drawable.poster_com_xing2)
        iv_03?.setImageResource(if ((mark ?: 0) > 2) R.drawable.poster_com_xing else R.drawable.poster_com_xing2)
        iv_04?.setImageResource(if ((mark ?: 0) > 3) R.drawable.poster_com_xing else R.drawable.poster_com_xing2)
        iv_05?.setImageResource(if ((mark ?: 0) > 4) pngInt else R.drawable.poster_com_xing2)
        tv_3?.text = bean0?.content
        tv_6?.text = bean0?.content
        // The two site rows appear only when the bean carries a site object; tv_4 below reads the
        // site name from that object.
        if (bean0?.evaluateUserSaySiteVO!=null){
            rl_1?.visibility = View.VISIBLE
            rl_2?.visibility = View.VISIBLE
        }else{
            rl_1?.visibility = View.GONE
            rl_2?.visibility = View.GONE
        }
        // Elvis binds tighter than <=, so this reads as (totalMark ?: 0) <= 3. It ignores
        // starLevelAvg, so a bean with only an average still gets the grey background and grey
        // text, and no branch restores the default style.
        if (bean0?.totalMark ?: 0 <= 3){
            ll_10?.background = context.getDrawable(R.drawable.rate_bg2)
            tv_2?.setTextColor(Color.parseColor("#8c8c8c"))
        }
        // The satisfaction icon and the QR code load asynchronously through Picasso; a failed load
        // shows the default avatar drawable.
        Picasso.get().load(bean0?.satisfactionPath).error(R.drawable.icon_default_avatar)
            .into(iv_4)
        Picasso.get().load(bean0?.qrcode).error(R.drawable.icon_default_avatar).into(iv_2)
        tv_4?.text = bean0?.evaluateUserSaySiteVO?.constructionSiteName

        // The transparent window background lets the layout's own shape show. With cancel
        // disabled, back and outside touches do nothing, so the dialog closes only through iv_1 or
        // an action row.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

    }

    /**
     * Binds every view field by id; only iv_1 and the three action rows get this class as their
     * click listener.
     */
    override fun initView() {


        iv_1 = findViewById(R.id.iv_1) as ImageView?
        iv_2 = findViewById(R.id.iv_2) as ImageView?
        iv_3 = findViewById(R.id.iv_3) as ImageView?
        iv_4 = findViewById(R.id.iv_4) as ImageView?

        iv_01 = findViewById(R.id.iv_01) as ImageView?
        iv_02 = findViewById(R.id.iv_02) as ImageView?
        iv_03 = findViewById(R.id.iv_03) as ImageView?
        iv_04 = findViewById(R.id.iv_04) as ImageView?
        iv_05 = findViewById(R.id.iv_05) as ImageView?

        tv_0 = findViewById(R.id.tv_0) as TextView?
        tv_1 = findViewById(R.id.tv_1) as TextView?
        tv_2 = findViewById(R.id.tv_2) as TextView?
        tv_3 = findViewById(R.id.tv_3) as TextView?
        tv_4 = findViewById(R.id.tv_4) as TextView?
        tv_6 = findViewById(R.id.tv_6) as TextView?

        ll_1 = findViewById(R.id.ll_1) as RelativeLayout?

        rl_1 = findViewById(R.id.rl_1) as RelativeLayout?
        rl_2 = findViewById(R.id.rl_2) as RelativeLayout?

        ll_2 = findViewById(R.id.ll_2) as LinearLayout?
        ll_3 = findViewById(R.id.ll_3) as LinearLayout?
        ll_4 = findViewById(R.id.ll_4) as LinearLayout?

        ll_10 = findViewById(R.id.ll_10) as LinearLayout?

        iv_1?.setOnClickListener(this)
        ll_2?.setOnClickListener(this)
        ll_3?.setOnClickListener(this)
        ll_4?.setOnClickListener(this)

    }

    /**
     * Joins house type, floor space and finish state with "•", adding the separator only after a
     * non-empty part. For example, "3室", "120" and "2" give "3室•120㎡•已完工", and a null vo gives
     * just "未开工".
     */
    private fun setBuildName(vo: PosterComBean.PosterComIn2Bean?): String {
        var name = ""
        if ((vo?.houseTypeName?.length ?: 0) > 0)
            name += vo?.houseTypeName
        var yi = if (name.isNotEmpty()) "•" else ""
        if ((vo?.floorSpace?.length ?: 0) > 0) {
            name += "${yi}${vo?.floorSpace}㎡"
        }
        yi = if (name.isNotEmpty()) "•" else ""
        name += when (vo?.finishState) {
            "1" -> "${yi}施工中"
            "2" -> "${yi}已完工"
            else -> "${yi}未开工"
        }
        return name
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_poster
    }

    /**
     * Each action row dismisses the dialog first and then passes its code to getPer: ll_2 gives 1
     * (save to gallery), ll_3 gives 2 and ll_4 gives 3 (both share).
     */
    override fun onClick(v: View?) {
        when (v?.id) {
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
        }
    }

    private fun share(bitmap: Bitmap?,type:Int) {
        // The same bitmap serves as the shared image and as its thumbnail.
        val imageLocal = UMImage(mActivity, bitmap)
        val thumb = UMImage(mActivity, bitmap)
        imageLocal.setThumb(thumb)
        val shareAction = ShareAction(mActivity as Activity)
        shareAction
            .setPlatform(
                if (type == 3){
                    SHARE_MEDIA.WEIXIN_CIRCLE

                }else{
                    SHARE_MEDIA.WEIXIN

                }
            )
            .withMedia(imageLocal)
            .setCallback(object : UMShareListener {
                override fun onResult(share_media: SHARE_MEDIA) {}
                // Only errors are reported, as a centered toast and a log line; the result, cancel
                // and start callbacks do nothing.
                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    ToastUtil.showAtCenter(mActivity, throwable.message)
                    MLog.v("00", throwable.message)
                }

                override fun onCancel(share_media: SHARE_MEDIA) {}
                override fun onStart(share_media: SHARE_MEDIA) {}
            })
            .share()
    }

    private fun getPer(type:Int) {
        // A progress dialog covers the permission request and is closed in the result callback
        // whatever the outcome.
        DialogUtils.showMyDialog(mActivity, 1)

        PermissionX.init(mActivity as FragmentActivity?)
            .permissions(*PermissionUtils.external)
            .onExplainRequestReason { scope, deniedList->
                scope.showRequestReasonDialog(deniedList, "需要申请存储权限", "同意", "拒绝")
            }
            .onForwardToSettings { scope, deniedList->
                scope.showForwardToSettingsDialog(deniedList, "您需要到设置开启权限", "确定", "拒绝")
            }.request { allGranted, grantedList, deniedList->
                DialogUtils.dismissMyDialong()
                // If any storage permission is denied, the flow stops here and shows no message.
                if (allGranted) {
                    saveWaterMask(type)
                }
            }
    }


    /**
     * 通过ll_1控件获取bitmap并放大1.25倍
     * type为1时保存到本地相册，否则分享到微信
     */
    private fun saveWaterMask(type:Int) {
        mActivity.showLoadingDialog()
        // Renders the current ll_1 layout, and the !! throws if ll_1 was never bound. Scaling
        // multiplies both sides by 1.25, so 800×1200 becomes 1000×1500.
        var shareBitmap: Bitmap? = WaterMaskUtil.saveViewAsBitmap(ll_1!!)
        if (shareBitmap != null) {
            val mWidth = 1.25 * shareBitmap.width
            val mHeight = 1.25 * shareBitmap.height
            shareBitmap = WaterMaskUtil.zoomBitmap(shareBitmap, mWidth, mHeight)
        }
        waterBitmap = shareBitmap
        // For code 1, saveBitmap closes the loading dialog itself; the share branch closes it
        // before handing off.
        if (type == 1){
            saveBitmap(mActivity, shareBitmap)
        }else{
            mActivity.disMissLoadingDialog()
            share(shareBitmap,type)
        }
    }

    /**
     * 功能：保存bitmap为图片到指定目录
     *
     * @param bitmap bitmap
     */
    private fun saveBitmap(activity: Context, bitmap: Bitmap?) {
        if (bitmap == null) {
            mActivity.disMissLoadingDialog()
            return
        }
        //图片名称 时间戳
        val imageName = System.currentTimeMillis().toString() + "code.png"
        //自定义保存图片到本地的路径
        val file_path = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path
        val file = File("$file_path/$imageName")
        try {
            val fos = FileOutputStream(file)
            // PNG is lossless, so the quality value of 60 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
            mActivity.disMissLoadingDialog()
            ToastUtil.show(activity, "保存失败")
            return
        }
        try {
            // Copies the file into the system image store; a FileNotFoundException here is only
            // printed, and the scan broadcast below still runs.
            MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, imageName, null)
            mActivity.disMissLoadingDialog()
            ToastUtil.show(activity, "已保存至相册")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // Asks the media scanner to index the saved file in the app folder too.
        activity.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(file.path))
            )
        )
    }
}
