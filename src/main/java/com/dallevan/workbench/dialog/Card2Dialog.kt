/*
 * Shows a business-card dialog for a CardBean and lets the user close it, save the card image to
 * the gallery, share it as an image to a WeChat chat or to moments, share it as a WeChat
 * mini-program card, or open a profile-edit web page. The init block fills the dialog's views and
 * also builds an offscreen card from user_card_img. That card is captured into waterBitmap2 after
 * a delay and later serves as the mini-program thumbnail. Saving and image sharing go through
 * getPer, which asks for storage permission before saveWaterMask captures ll_1. The mini-program
 * path first records the share on the server in saveErweima; shareRZ then builds the share content
 * from the returned record id, and doShare downloads a thumbnail and passes everything to the
 * Umeng ShareAction.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.CardBean
import com.dallevan.workbench.bean.EmployeeBean
import com.dallevan.workbench.constants.SDKConstants
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.util.ument.ShareUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.hw.common.base.BaseDialog
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.DownloadUtil
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Every read of bean uses a safe call, so a null bean leaves the texts empty. The mini-program
 * path reads MemberManager.instane and RetrofitClient.instance with non-null assertions, so it
 * throws if either is null.
 */
class Card2Dialog(var mActivity: FragmentActivity, var bean: CardBean?) : BaseDialog(mActivity),
        View.OnClickListener {
    /**
     * A click on iv_1 only dismisses the dialog.
     */
    private var iv_1: ImageView? = null
    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var tv_4: TextView? = null
    private var tv_5: TextView? = null
    private var tv_6: TextView? = null
    private var tv_7: TextView? = null

    private var employeeBean: EmployeeBean? = null
    private var iv_2: ImageView? = null
    private var iv_3: ImageView? = null
    private var tv_title: TextView? = null
    private var ll_1: LinearLayout? = null
    private var ll_2: LinearLayout? = null
    private var ll_3: LinearLayout? = null
    private var ll_4: LinearLayout? = null
    private var ll_6: LinearLayout? = null
    private var fl_1: com.google.android.flexbox.FlexboxLayout? = null
    /**
     * Capture of ll_1 scaled by 1.25, rebuilt on each save or image-share click.
     */
    private var waterBitmap: Bitmap? = null
    /**
     * Capture of the offscreen card view; it stays null until the delayed post in init has run.
     */
    private var waterBitmap2: Bitmap? = null


    /**
     * Single-method callback that receives the local path of a downloaded file; downloadImage
     * calls it on the UI thread.
     */
    interface ToPhone {
        fun getPath(path: String)
    }


    /**
     * Runs after the BaseDialog constructor; every view write uses a safe call, so any view field
     * that is still null at this point is simply skipped.
     */
    init {

        tv_1?.text = bean?.name ?: ""
        tv_2?.text = bean?.roleName ?: ""
        // When the shop name is empty, the company name is shown instead and the label above it is
        // changed to 公司.
        if (bean?.shopName?.isNotEmpty() == true) {
            tv_3?.text = bean?.shopName ?: ""
        } else {
            tv_3?.text = bean?.companyName ?: ""
            tv_title?.text = "公司"
        }
        tv_4?.text = bean?.mobile ?: ""

        // The address line is empty when there is no shop address; otherwise it is prefixed with
        // 门店地址：.
        tv_6?.text =
                if (bean?.shopAddress?.isNotEmpty() == true) "门店地址：" + bean?.shopAddress else ""
        tv_5?.text = bean?.employeeCode ?: ""
        val labels = bean?.labels
        // Inflated with a null parent and never added to the dialog; it exists only to be turned
        // into a bitmap.
        val userView = LayoutInflater.from(mActivity).inflate(R.layout.user_card_img, null)
        userView?.findViewById<TextView>(R.id.tv_1)?.text = bean?.name
        userView?.findViewById<TextView>(R.id.tv_2)?.text = bean?.roleName
        userView?.findViewById<TextView>(R.id.tv_3)?.text =
                if (bean?.shopName?.isNotEmpty() == true) bean?.shopName else bean?.companyName
                        ?: ""
        userView?.findViewById<TextView>(R.id.tv_4)?.text = bean?.mobile
        // This local fl_1 shadows the field: inside the loop, this.fl_1 is the dialog's flexbox
        // and plain fl_1 is the offscreen card's.
        val fl_1: com.google.android.flexbox.FlexboxLayout = userView.findViewById(R.id.fl_1)
        ImageLoader.loadAvatarImage(mActivity, bean?.avatar, userView?.findViewById<ImageView>(R.id.iv_1))
        // roleType is compared as a string, so a null bean or null roleType fails the check.
        if (bean?.roleType.equals("8")) {
            // For role type "8", both role labels get the same left-to-right gradient pill with a
            // corner radius of 4 scaled by App.mydm; ll_6 is hidden in the dialog and the mobile
            // text is hidden on the offscreen card.
            val headerGradient = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(

                    Color.parseColor("#f4d496"),//浅色
                    Color.parseColor("#f8e3ba"),
                    Color.parseColor("#fff9ed"),
                    Color.parseColor("#f9e6c2"),
                    Color.parseColor("#ffe5b8"))
            )
            headerGradient.cornerRadius = 4 * App.mydm
            headerGradient.shape = GradientDrawable.RECTANGLE
            tv_2?.background = headerGradient
            userView?.findViewById<TextView>(R.id.tv_2)?.background = headerGradient

            ll_6?.visibility = View.GONE
            userView?.findViewById<TextView>(R.id.tv_4)?.visibility = View.GONE
        }
        // Each label becomes two TextViews: a small one (8sp, label_bg2, margins of 6 scaled by
        // App.mydm) for the dialog and a larger one (11sp, label_bg, margins of 8) for the
        // offscreen card.
        if (labels != null) {
            for (s in labels) {
                val tv1 = TextView(mActivity)
                tv1.text = s
                tv1.background = tv1.resources.getDrawable(R.drawable.label_bg2, null)
                tv1.setTextSize(8f)
                tv1.setTextColor(tv1.resources.getColor(R.color.color_1c53d1))
                val lp1 = FlexboxLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp1.setMargins(0, 0, (6 * App.mydm).toInt(), (6 * App.mydm).toInt())
                tv1.setLayoutParams(lp1)
                this.fl_1?.addView(tv1)

                val tv = TextView(mActivity)
                tv.text = s
                tv.background = tv.resources.getDrawable(R.drawable.label_bg, null)
                tv.setTextSize(11f)
                tv.setTextColor(tv.resources.getColor(R.color.color_1c53d1))
                val lp = FlexboxLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.setMargins(0, 0, (8 * App.mydm).toInt(), (8 * App.mydm).toInt())
                tv.setLayoutParams(lp)
                fl_1.addView(tv)
            }
        }
        // Handler() posts to the calling thread's Looper. The card is captured 500 ms later, and
        // until then waterBitmap2 is null, so doShare falls back to cropBitmap for the thumbnail.
        Handler().postDelayed({
            waterBitmap2 = WaterMaskUtil.saveViewAsBitmap(userView!!)
        }, 500)

        ImageLoader.loadAvatarImage(mActivity, bean?.popularizeQrcode, iv_3)
        ImageLoader.loadAvatarImage(mActivity, bean?.avatar, iv_2)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside touches don't close the dialog; only the click handlers below
        // call dismiss.
        setCancelable(false)


    }

    /**
     * Binds the view fields and registers this dialog as the click listener; the init block and
     * saveWaterMask both read these fields.
     */
    override fun initView() {
        iv_1 = findViewById(R.id.iv_1)
        iv_2 = findViewById(R.id.iv_2)
        iv_3 = findViewById(R.id.iv_3)

        tv_1 = findViewById(R.id.tv_1)
        tv_2 = findViewById(R.id.tv_2)
        tv_3 = findViewById(R.id.tv_3)
        tv_4 = findViewById(R.id.tv_4)
        tv_5 = findViewById(R.id.tv_5)
        tv_6 = findViewById(R.id.tv_6)
        tv_title = findViewById(R.id.tv_title)
        tv_7 = findViewById(R.id.tv_7)
        ll_1 = findViewById(R.id.ll_1)
        ll_2 = findViewById(R.id.ll_2)
        ll_3 = findViewById(R.id.ll_3)
        ll_4 = findViewById(R.id.ll_4)
        ll_6 = findViewById(R.id.ll_6)
        fl_1 = findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.fl_1)
        iv_1?.setOnClickListener(this)
        ll_2?.setOnClickListener(this)
        ll_3?.setOnClickListener(this)
        ll_4?.setOnClickListener(this)
        tv_7?.setOnClickListener(this)


    }


    /**
     * Each action dismisses the dialog first and then starts its work. Type 1 means save to the
     * gallery and 3 means share to WeChat moments, as read by saveWaterMask and share.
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
                saveErweima()
            }
            R.id.ll_4 -> {
                dismiss()
                getPer(3)
            }
            R.id.tv_7 -> {
                dismiss()
                // Opens the H5 host's /me/editUserinfo page with an empty title.
                WebActivity.forward(
                        mActivity,
                        "",
                        HostManager.getH5Host() + "/me/editUserinfo"
                )
            }
        }
    }

    /**
     * Takes the card-record id returned by cardRecordSave and builds the mini-program share
     * content as a map, which doShare turns back into a ShareContent.
     */
    fun shareRZ(id: String) {

        val userinfo = HashMap<String, Any?>()
        // For example, shop S, role R and name N give 您好，我是SRN，敬请惠存！; when the shop name is empty,
        // the company name takes its place.
        userinfo["title"] =
                "您好，我是" + (if (bean?.shopName?.isNotEmpty() == true) bean?.shopName else bean?.companyName) + bean?.roleName + bean?.name + "，敬请惠存！"
        // The router query carries the sharer's id and invitee code from loginBean, the selected
        // role's company id and role type, and the record id passed in.
        userinfo["path"] =
                "/pages/router/router?" +
                        "type=60" +
                        "&id=" + MemberManager.instane!!.loginBean?.id +
                        "&userName=" + bean?.name +
                        "&companyId=" + MemberManager.instane!!.selectRule?.companyId +
                        "&functionType=" + MemberManager.instane!!.selectRule?.roleType +
                        "&fromInviteeCode=" + MemberManager.instane!!.loginBean?.inviteeCode +
                        "&cardRecordId=" + id

        userinfo["webpageUrl"] = "https://h5.company.example/#/login/download"
        // The system property "workbench.files.host" points the file host elsewhere (a local server).
        userinfo["urlImg"] =
                System.getProperty("workbench.files.host", "https://files.company.example/") + "share/card_share.jpg"
        // Gson in doShare fills ShareContent fields by key name from this JSON, and it ignores
        // keys that have no matching field.
        userinfo["shareType"] = "wechatSession"
        userinfo["userName"] = SDKConstants.XCX.ID
        // The MINIP argument is only logged inside doShare; the platform comes from the parsed
        // content.
        doShare(ShareUtils.SHARE_TYPE.MINIP, JSON.toJSONString(userinfo))
    }

    /**
     * Shares a bitmap as a plain image, reusing the same bitmap as its own thumbnail; shareType 3
     * goes to WeChat moments and any other value to a WeChat chat.
     */
    private fun share(bitmap: Bitmap?, shareType: Int) {
        val image = UMImage(mActivity, bitmap)
        image.setThumb(UMImage(mActivity, bitmap))

        ShareAction(mActivity)
                .setPlatform(
                        if (shareType == 3) {
                            SHARE_MEDIA.WEIXIN_CIRCLE
                        } else {
                            SHARE_MEDIA.WEIXIN
                        }

                )
                .withMedia(image)
                .setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA) {

                    }

                    override fun onResult(share_media: SHARE_MEDIA) {

                    }

                    // Only errors are reported, as a toast and a log line; start, result and
                    // cancel do nothing.
                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        ToastUtil.showAtCenter(mActivity, throwable.message)
                        MLog.v("00", throwable.message)
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {

                    }
                })
                .share()
    }


    /**
     * Shows a loading dialog while PermissionX requests the storage permissions. The loading
     * dialog closes on any outcome, and saveWaterMask runs only when all permissions were granted,
     * so a denial ends the action silently.
     */
    private fun getPer(type: Int) {
        DialogUtils.showMyDialog(mActivity, 1)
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
                    if (allGranted) {
                        saveWaterMask(type)
                    }
                }
    }

    /**
     * Captures ll_1 at click time and enlarges it by 1.25 in each dimension, so an 800×1000
     * capture becomes 1000×1250 before it is saved (type 1) or shared.
     */
    private fun saveWaterMask(type: Int) {
        waterBitmap = WaterMaskUtil.saveViewAsBitmap(ll_1!!)
        if (waterBitmap != null) {
            waterBitmap = WaterMaskUtil.zoomBitmap(
                waterBitmap!!,
                waterBitmap!!.width * 1.25,
                waterBitmap!!.height * 1.25
            )
        }
        if (type == 1) {
            saveBitmap(mActivity, waterBitmap)
        } else {
            share(waterBitmap, type)
        }
    }

    /**
     * Writes the bitmap as a PNG to the app's external Pictures folder, then copies it into the
     * system gallery; a null bitmap does nothing.
     */
    private fun saveBitmap(activity: Context, scaleBitmap: Bitmap?) {
        if (scaleBitmap == null) {
            return
        }
        // The name is the current time in milliseconds followed by code.png, so saves made in
        // different milliseconds don't collide.
        val name = "" + System.currentTimeMillis() + "" + "code.png"
        //创建文件对象用于保存图片
        val file =
                File("${activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path}/${name}")
        // A failure to open or write the file returns before the gallery insert. For PNG, which is
        // lossless, compress ignores the quality value 50.
        try {
            //创建文件输出流对象用来向文件中写入数据
            val out = FileOutputStream(file);
            //开始写入，第一个参数是图片格式，第二个是图片质量，第三个是输出流
            scaleBitmap?.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
            out.close();

        } catch (e: FileNotFoundException) {
            e.printStackTrace();
            return
        } catch (e: IOException) {
            e.printStackTrace();
            return
        }
        try {
            //第三个参数是图片名称，第四个是图片描述，可以为null
            MediaStore.Images.Media.insertImage(
                    activity.contentResolver,
                    file.absolutePath,
                    name,
                    null
            )
            // The toast shows only when insertImage returns without throwing.
            ToastUtil.show(activity, "已保存至相册")

        } catch (e: FileNotFoundException) {
            // The media-scan broadcast below is sent whether or not the insert succeeded.
            e.printStackTrace();
        }
        //通知系统扫描一下文件
        activity.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(file.path))
            )
        )
    }

    /**
     * Records the share on the server before anything is shared. The body carries the logged-in
     * member's id, name and mobile, the selected role's type and company, and shareType 2.
     */
    private fun saveErweima() {
        val userinfo = HashMap<String, Any?>()
        userinfo["sharer"] = MemberManager.instane!!.loginBean?.id
        userinfo["shareName"] = MemberManager.instane!!.loginBean?.name
        userinfo["shareAccount"] = MemberManager.instane!!.loginBean?.mobile
        userinfo["shareType"] = 2
        userinfo["functionType"] = MemberManager.instane!!.selectRule?.roleType
        userinfo["companyId"] = MemberManager.instane!!.selectRule?.companyId
        userinfo["companyName"] = MemberManager.instane!!.selectRule?.companyName

        // Shop id and name are sent only when the selected role has a non-empty shop id.
        if (MemberManager.instane!!.selectRule?.shop?.id?.isNotEmpty() == true) {
            userinfo["shopId"] = MemberManager.instane!!.selectRule?.shop?.id
            userinfo["shopName"] = MemberManager.instane!!.selectRule?.shop?.name
        }

        // The request runs on the IO scheduler with callbacks on the main thread, so the share and
        // the dialog started from the callbacks run on the UI thread.
        RetrofitClient.instance!!.sysApi!!.cardRecordSave(RequestBodyUtil.getRequestBody(userinfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccees(s: BaseObjectBean<String>) {
                        MLog.v("cardRecordSave", s)

                        // The returned data is the card-record id; when it is empty, no share
                        // starts and the user sees no message.
                        if (!s.data.isNullOrEmpty()) {
                            shareRZ(s.data!!)
                        }
                    }

                    // Both failure overloads do nothing, so a failed save ends the flow with no
                    // feedback.
                    override fun onFailure(s: BaseObjectBean<String>) {

                    }


                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    }

                    // This overload receives a plain message and shows it in a RepeatDialog.
                    override fun onSuccees(msg: String) {
                        RepeatDialog(mActivity, msg).show()
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_card2
    }

    /**
     * Parses the JSON back into ShareUtils.ShareContent and shares a WeChat mini-program card; a
     * null parse result returns without sharing.
     */
    fun doShare(shareType: ShareUtils.SHARE_TYPE, jsonStr: String) {
        MLog.v(shareType, jsonStr)
        val shareContent = Gson().fromJson(jsonStr, ShareUtils.ShareContent::class.java) ?: return

        val umShareListener: UMShareListener = object : UMShareListener {
            override fun onStart(share_media: SHARE_MEDIA) {

            }

            override fun onResult(share_media: SHARE_MEDIA) {
                MLog.v("xxxfccc", share_media.getName())
            }

            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                MLog.v("xxxf", throwable.message, share_media.getName())
                ToastUtil.showAtCenter(mActivity, "分享错误")
            }

            override fun onCancel(share_media: SHARE_MEDIA) {
                ToastUtil.showAtCenter(mActivity, "分享已取消")
            }
        }

        // UMMin is built from webpageUrl; its thumbnail is chosen below.
        val umMin = UMMin(shareContent.webpageUrl)
        // With an image URL, the share waits for the download. The thumbnail is waterBitmap2 if it
        // has been captured, otherwise the downloaded file cropped by cropBitmap, so the download
        // happens even when its file goes unused.
        if (!shareContent.urlImg.isNullOrEmpty()) {
            downloadImage(shareContent.urlImg!!, object : ToPhone {
                override fun getPath(path: String) {
                    val thumb = UMImage(
                            mActivity,
                            waterBitmap2 ?: cropBitmap(path)
                    )
                    umMin.setThumb(thumb)
                    umMin.title = shareContent.title
                    umMin.description = shareContent.descr
                    umMin.path = shareContent.path
                    umMin.setUserName(shareContent.userName)
                    ShareAction(mActivity).setPlatform(shareContent.mediaType)
                            .withMedia(umMin).setCallback(umShareListener).share()
                }
            })
        } else {
            // Without an image URL, the bundled chengpinjiaofu drawable is the thumbnail and the
            // share starts at once.
            val thumb = UMImage(mActivity, R.drawable.chengpinjiaofu)
            umMin.setThumb(thumb)
            umMin.title = shareContent.title
            umMin.description = shareContent.descr
            umMin.path = shareContent.path
            umMin.setUserName(shareContent.userName)
            ShareAction(mActivity).setPlatform(shareContent.mediaType).withMedia(umMin)
                    .setCallback(umShareListener).share()
        }
    }

    /**
     * Downloads into the cache directory of App.cxt. Both callbacks move to the UI thread through
     * runOnUiThread, and a failure shows 分享错误 and drops the share.
     */
    private fun downloadImage(path: String, toPhone: ToPhone) {
        val downloadUtil = DownloadUtil()
        val target = App.cxt!!.cacheDir.path
        downloadUtil.download(
                path, target,
                object : DownloadUtil.DownloadListener {
                    override fun onDownloadSuccess(path: String) {
                        mActivity.runOnUiThread { toPhone.getPath(path) }
                    }

                    override fun onDownloading(progress: Int) {}
                    override fun onDownloadFailed() {
                        mActivity.runOnUiThread { ToastUtil.showAtCenter(mActivity, "分享错误") }
                    }
                })
    }


    /**
     * 按5:4的宽高比居中裁剪图片，宽或高超过1000时再缩小
     * @param path 图片文件路径
     * @return 处理后的bitmap
     */
    private fun cropBitmap(path: String): Bitmap {
        //获取bitmap的宽高（像素单位）
        var bitmap = BitmapFactory.decodeFile(path)
        val mBitmapWidth = bitmap.width.toDouble()
        val mBitmapHeight = bitmap.height.toDouble()
        // bili is width over height. Ratios strictly between 1.2 and 1.3 are left uncropped, so a
        // 1.22 image keeps its 1.22 ratio rather than becoming exactly 5:4.
        val bili = mBitmapWidth / mBitmapHeight
        if (bili > 1.2 && bili < 1.3) {
//不需要裁剪
        } else {
            // The offsets passed to createBitmap are floored at 0 and the sizes capped at the
            // source dimensions, so the crop stays inside the source bitmap.
            val realWidth: Int
            val realHeight: Int
            // For example, 2000×1000 has bili 2: the height stays 1000, the width becomes 1250,
            // and the crop starts at x = 375.
            if (bili > 1.25) { //图片比5:4更宽，高度充满，裁掉两侧
                realHeight = mBitmapHeight.toInt()
                realWidth = (1.25 * realHeight).toInt()
            } else { //图片比5:4更窄，宽度充满，裁掉上下
                // For example, 1000×1000 has bili 1: the width stays 1000, the height becomes 800,
                // and the crop starts at y = 100.
                realWidth = mBitmapWidth.toInt()
                realHeight = (realWidth / 1.25).toInt()
            }

            //居中裁剪出新的bitmap
            bitmap =
                    Bitmap.createBitmap(
                            bitmap,
                            if (mBitmapWidth.minus(realWidth).div(2).toInt() > 0) mBitmapWidth.minus(
                                    realWidth
                            ).div(2).toInt() else 0,
                            if (mBitmapHeight.minus(realHeight).div(2).toInt() > 0)
                                mBitmapHeight.minus(
                                        realHeight
                                ).div(2).toInt() else 0,
                            if (realWidth > mBitmapWidth) mBitmapWidth.toInt() else realWidth,
                            if (realHeight > mBitmapHeight) mBitmapHeight.toInt() else realHeight,
                            null,
                            false
                    )
        }
        // When either side exceeds 1000, the bitmap is scaled to width 500 with its ratio kept: a
        // 1250×1000 crop becomes 500×400.
        if (bitmap.width > 1000 || bitmap.height > 1000) {
            val bm = WaterMaskUtil.zoomBitmap(
                    bitmap, 500.toDouble(),
                    bitmap.height * 500.0 / bitmap.width
            )
            bitmap = bm
        }
        return bitmap
    }

}
