/*
 * Shows a poster card filled from a PosterSignatureBean and lets the user close it, save it as an
 * image, or share it to WeChat or WeChat Moments. Each action row dismisses the dialog and calls
 * getPer with a type code (1 save, 2 WeChat, 3 Moments). getPer shows a waiting dialog and asks
 * for storage permission through PermissionX, and it passes the type on to saveWaterMask only when
 * every permission is granted. saveWaterMask renders ll_1 into a bitmap, enlarges it by 1.25 into
 * waterBitmap, then routes type 1 to saveBitmap and any other type to share.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.dallevan.workbench.R
import com.dallevan.workbench.bean.poster.PosterSignatureBean
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.hw.common.base.BaseDialog
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class PosterSignatureDialog(
    var mActivity : FragmentActivity,
    var bean0: PosterSignatureBean?
) : BaseDialog(mActivity, 1), View.OnClickListener {
    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var tv_4: TextView? = null
    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var ll_1: LinearLayout? = null
    private var ll_2: LinearLayout? = null
    private var ll_3: LinearLayout? = null
    private var ll_4: LinearLayout? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_poster_signature
    }

    /**
     * Holds the most recent capture; each saveWaterMask call overwrites it, first with the raw
     * render of ll_1 and then with the scaled copy.
     */
    private var waterBitmap: Bitmap? = null

    init {
        // With a null bean0, every safe call yields null, and the amount line still gets its
        // prefix because string concatenation turns null into the text "null".
        ImageLoader.loadAvatarImage(mActivity, bean0?.imgPath, iv_2)
        tv_1?.text = bean0?.contractName
        tv_2?.text = bean0?.signName
        tv_3?.text = bean0?.mobile
        tv_4?.text = ("¥" + bean0?.contractAmountName)

        val window = window
        // Because the dialog is not cancelable, the back key and outside taps leave it open, so it
        // closes only through the dismiss calls in onClick.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }

    override fun initView() {
        iv_1 = findViewById<View>(R.id.iv_1) as ImageView?
        iv_2 = findViewById<View>(R.id.iv_2) as ImageView?
        tv_1 = findViewById<View>(R.id.tv_1) as TextView?
        tv_2 = findViewById<View>(R.id.tv_2) as TextView?
        tv_3 = findViewById<View>(R.id.tv_3) as TextView?
        tv_4 = findViewById<View>(R.id.tv_4) as TextView?
        ll_2 = findViewById<View>(R.id.ll_2) as LinearLayout?
        ll_3 = findViewById<View>(R.id.ll_3) as LinearLayout?
        ll_4 = findViewById<View>(R.id.ll_4) as LinearLayout?
        ll_1 = findViewById<View>(R.id.ll_1) as LinearLayout?

        iv_1?.setOnClickListener(this)
        // ll_1 gets no listener because it is the poster area that saveWaterMask captures, not a
        // button.
        ll_2?.setOnClickListener(this)
        ll_3?.setOnClickListener(this)
        ll_4?.setOnClickListener(this)
    }

    /**
     * Each action row dismisses first, so the permission and share screens appear without the
     * dialog. The views still exist after dismiss, so ll_1 can still be rendered later.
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
            else -> {
            }
        }
    }

    /**
     * @param f 2：微信 3：朋友圈
     */
    private fun share(bitmap: Bitmap?, f: Int) {
        // The same bitmap serves as both the shared image and its thumbnail. In the platform
        // choice, f == 3 picks Moments and any other value picks WeChat.
        val image = UMImage(mActivity, bitmap)
        image.setThumb(UMImage(mActivity, bitmap))
        ShareAction(mActivity)
            .setPlatform(if (f == 3) SHARE_MEDIA.WEIXIN_CIRCLE else SHARE_MEDIA.WEIXIN)
            .withMedia(image)
            .setCallback(object : UMShareListener {
                override fun onStart(share_media: SHARE_MEDIA) {}
                override fun onResult(share_media: SHARE_MEDIA) {}
                // Only failures reach the user, through a centred toast and a log line, and start,
                // success and cancel are ignored.
                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    ToastUtil.showAtCenter(mActivity, throwable.message)
                    MLog.v("00", throwable.message)
                }

                override fun onCancel(share_media: SHARE_MEDIA) {}
            })
            .share()
    }

    /**
     * 获取权限
     *
     * @param type 1 保存 2 微信 3 朋友圈
     */
    private fun getPer(type: Int) {
        // The waiting dialog opened here is closed at the start of the request callback, whether
        // or not permission was granted.
        DialogUtils.showMyDialog(mActivity, 1)
        PermissionX.init(mActivity)
            .permissions(*PermissionUtils.external)
            .onExplainRequestReason { scope: ExplainScope, deniedList: List<String?>? ->
                scope.showRequestReasonDialog(
                    deniedList!!,
                    "需要申请存储权限",
                    "同意",
                    "拒绝"
                )
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: List<String?>? ->
                scope.showForwardToSettingsDialog(
                    deniedList!!,
                    "您需要到设置开启权限",
                    "确定",
                    "拒绝"
                )
            }
            .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                DialogUtils.dismissMyDialong()
                // If any permission is denied, the flow ends here with no message and no image.
                if (allGranted) {
                    //同意
                    saveWaterMask(type)
                }
            }
    }

    private fun saveWaterMask(type: Int) {
        // ll_1 must already be set by initView. A 400x600 capture, for example, is passed to
        // zoomBitmap with 500.0 and 750.0.
        waterBitmap = WaterMaskUtil.saveViewAsBitmap(ll_1!!)
        waterBitmap?.let {
            waterBitmap = WaterMaskUtil.zoomBitmap(waterBitmap!!, (it.width *1.25), (it.height *1.25))
        }

        // Type 1 saves to the gallery, while 2 and 3 go to share, which picks the platform from
        // the same number.
        if (type == 1) {
            saveBitmap(mActivity, waterBitmap)
        } else {
            //分享
            share(waterBitmap, type)
        }
    }

    private fun saveBitmap(activity: Context, bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        // The current millisecond count followed by code.png keeps names distinct between saves.
        val fileName = System.currentTimeMillis().toString() + "code.png"
        // The path is in the app-specific external pictures directory, so writing here needs no
        // shared-storage location.
        val storePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path + "/" + fileName
        val appDir = File(storePath)
        try {
            val fos = FileOutputStream(appDir)
            // PNG is lossless, so the quality value 60 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // On a write failure it returns early, so there is no gallery insert, no toast and no
            // scan broadcast.
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        //通知相册更新
        try {
            // This copies the written file into the media store under fileName as its title. The
            // success toast appears only if this call does not throw FileNotFoundException.
            MediaStore.Images.Media.insertImage(
                activity.contentResolver,
                appDir.absolutePath,
                fileName,
                null
            )
            ToastUtil.show(activity, "已保存至相册")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // The scan request is sent even when the gallery insert above failed, as long as the file
        // itself was written.
        activity.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(appDir.path))
            )
        )
    }
}
