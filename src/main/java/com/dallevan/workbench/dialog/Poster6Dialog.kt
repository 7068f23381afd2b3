/*
 * Shows a non-cancelable poster dialog for a SiteBean and lets the user close it, save the poster
 * to the gallery or share it to WeChat. The poster shows the logged-in member's name and avatar,
 * plus the site's name, label, cover image and QR code. Tapping ll_2, ll_3 or ll_4 dismisses the
 * dialog and passes code 1, 2 or 3 to getPer. Once storage permission is granted, saveWaterMask
 * renders ll_1 into a bitmap and either writes it out through saveBitmap (code 1) or hands it to
 * share (codes 2 and 3).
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
import com.bumptech.glide.Glide
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.SiteBean
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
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

class Poster6Dialog(var mActivity: FragmentActivity, var bean: SiteBean?) : BaseDialog(mActivity), View.OnClickListener {

    private var iv_1: ImageView?=null
    private var iv_2: ImageView?=null
    private var iv_3: ImageView?=null
    private var iv_4: ImageView?=null
    private var tv_1: TextView?=null
    private var tv_2: TextView?=null
    private var tv_3: TextView?=null
    private var tv_4: TextView?=null
    private var tv_5: TextView?=null
    private var ll_1: LinearLayout?=null
    private var ll_2: LinearLayout?=null
    private var ll_3: LinearLayout?=null
    private var ll_4: LinearLayout?=null
    /**
     * Holds the last rendered poster bitmap; it is reassigned on every save or share.
     */
    private var waterBitmap:Bitmap?=null

    override fun getLayoutId(): Int =  R.layout.dialog_layout_poster6

    override fun initView() {
        iv_1=findViewById<ImageView>(R.id.iv_1)
        iv_2=findViewById<ImageView>(R.id.iv_2)
        iv_3=findViewById<ImageView>(R.id.iv_3)
        iv_4=findViewById<ImageView>(R.id.iv_4)
        tv_1=findViewById<TextView>(R.id.tv_1)
        tv_3=findViewById<TextView>(R.id.tv_3)
        tv_4=findViewById<TextView>(R.id.tv_4)
        tv_2=findViewById<TextView>(R.id.tv_2)
        tv_5=findViewById<TextView>(R.id.tv_5)
        ll_1=findViewById<LinearLayout>(R.id.ll_1)
        ll_2=findViewById<LinearLayout>(R.id.ll_2)
        ll_3=findViewById<LinearLayout>(R.id.ll_3)
        ll_4=findViewById<LinearLayout>(R.id.ll_4)

        // iv_1 only closes the dialog; the three LinearLayouts are the save and share actions.
        iv_1?.setOnClickListener(this)
        ll_2?.setOnClickListener(this)
        ll_3?.setOnClickListener(this)
        ll_4?.setOnClickListener(this)
    }



    init {
        tv_1?.setText(MemberManager.getInstane()!!.getLoginBean()?.name ?: "")
        tv_3?.setText(bean?.name ?: "")
        tv_4?.setText(bean?.label ?: "")
        // recommend and prompting replace the text only when they are non-empty, so otherwise the
        // layout's own text stays.
        if (bean?.recommend?.isNotEmpty() == true) tv_2?.setText(bean?.recommend)
        if (bean?.prompting?.isNotEmpty() == true) tv_5?.setText(bean?.prompting)
        ImageLoader.loadAvatarImage(mActivity, MemberManager.getInstane()!!.getLoginBean()?.avatar, iv_2)
        Glide.with(context).load(bean?.coverImgPath).into(iv_3!!)
        Glide.with(context).load(bean?.popularizeQrcode).into(iv_4!!)
        val window = window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        // Back presses and outside touches will not close the dialog, so iv_1 and the action rows
        // are the ways out.
        setCancelable(false)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_1->{
                dismiss()
            }
            // Each action dismisses the dialog before requesting permission; the numeric code
            // chosen here decides later whether the poster is saved or shared.
            R.id.ll_2->{
                dismiss()
                getPer(1)

            }
            R.id.ll_3->{
                dismiss()
                getPer(2)
            }
            R.id.ll_4->{
                dismiss()
                getPer(3)
            }

        }
    }

    // f == 3 shares to WeChat Moments, otherwise to a WeChat chat
    private fun share(image: Bitmap?, f: Int) {
        val ima = UMImage(mActivity, image)
        ima.thumb = UMImage(mActivity, image)
        ShareAction(mActivity)
            .setPlatform(if (f == 3) SHARE_MEDIA.WEIXIN_CIRCLE else SHARE_MEDIA.WEIXIN)
            .withMedia(ima)
            .setCallback(object : UMShareListener {
                override fun onResult(share_media: SHARE_MEDIA) {

                }

                override fun onStart(share_media: SHARE_MEDIA) {}

                override fun onCancel(share_media: SHARE_MEDIA) {}

                // Only errors are reported, with a toast and a log of the throwable's message;
                // results and cancels are ignored.
                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    ToastUtil.showAtCenter(mActivity, throwable.message)
                    MLog.v("00", throwable.message)
                }
            })
            .share()
    }

    // Requests storage permission, then saves (f == 1) or shares the poster
    private fun getPer(f: Int) {

        // The dialog shown here is closed in the request callback whether or not permission was
        // granted.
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
                // If any permission is denied, the call simply ends and nothing is saved or
                // shared.
                if (allGranted) {
                    saveWaterMask(f)
                }
            }
    }

    // Renders ll_1 to a bitmap scaled up by 1.25
    private fun saveWaterMask(f:Int) {

        // ll_1 is the poster area, so the saved or shared image is exactly what that container
        // currently shows.
        waterBitmap = WaterMaskUtil.saveViewAsBitmap(ll_1!!)
        // Both sides grow by a quarter; for example, a 400×600 render becomes 500×750. If
        // rendering gives null, the bitmap stays null.
        waterBitmap=waterBitmap?.let { WaterMaskUtil.zoomBitmap(it, it.getWidth()*1.25, it.getHeight()*1.25) }
        // Code 1 saves; 2 and 3 go to share, where 3 selects Moments.
        if (f==1) saveBitmap(mActivity,waterBitmap) else share(waterBitmap,f)

    }

    private fun saveBitmap( activity: Context,  bitmap: Bitmap?) {
        // A null bitmap ends the save silently, without any toast.
        if (bitmap == null) {
            return
        }
        // The millisecond timestamp prefix keeps repeated saves from overwriting each other's
        // files.
        val name = "${System.currentTimeMillis()}code.png"
        // Writes into the app-specific external Pictures directory, which getExternalFilesDir
        // provides.
        val path =activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path+"/"+"$name"
        val file = File(path)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // PNG is lossless, so Android ignores the quality value of 50 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos)
            fos!!.flush()
            fos!!.close()
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtil.show(activity, "保存失败")
            // On a write failure the method returns after the toast, so no gallery insert or media
            // scan is attempted.
            return
        }

        try {
            // The toast appears only when the image was inserted into the gallery.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.absolutePath, name, null)
            ToastUtil.show(activity, "已保存至相册")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // Asks the media scanner to index the written file; this runs even when insertImage threw
        // FileNotFoundException.
        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file.path))))
    }
}
