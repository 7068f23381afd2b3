/*
 * Shows a read-only preview of a poster described by the PosterActivityBean in the launching
 * intent, rendered through one of two template views chosen by its template id. Tapping save or
 * share first requests the storage permissions from PermissionUtils.external; only if all are
 * granted does saveWaterMask turn the visible template into a bitmap. That bitmap either goes to a
 * PNG in the app's pictures folder and the system gallery, or is shared to WeChat Moments through
 * the Umeng share SDK.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.RelativeLayout
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.bean.poster.PosterActivityBean
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.event.TemplateView
import com.dallevan.workbench.view.event.TemplateView2
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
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

class EventActivity : BaseTitleActivity(), View.OnClickListener {
    private var rl_save: RelativeLayout? = null
    private var rl_share: RelativeLayout? = null
    private var tempV_1: TemplateView? = null
    private var tempV_2: TemplateView2? = null
    private var posterActivityBean: PosterActivityBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The bean is assigned before super.onCreate runs; if the extra is missing, the cast to a
        // non-null type throws.
        posterActivityBean = intent.getSerializableExtra("posterActivityBean") as PosterActivityBean
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int =
        R.layout.activity_event
    override fun getTitleStr(): String =
        "预览"

    override fun initView() {
        super.initView()
        rl_save = findViewById(R.id.rl_save)
        rl_share = findViewById(R.id.rl_share)
        tempV_1 = findViewById(R.id.tempV_1)
        tempV_2 = findViewById(R.id.tempV_2)
        rl_save?.setOnClickListener(this)
        rl_share?.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // Screen width divided by App.mydm; for the float scaleX below this must be a float, e.g.
        // 411.4 gives a factor of 411.4/375 ≈ 1.097.
        val width = App.screenWidth / App.mydm
        val scaleX1 = width/375
        // Only wider screens are stretched, and only horizontally; at 375 or less the templates
        // keep their size.
        if(width>375){
            tempV_1?.scaleX = scaleX1
            tempV_2?.scaleX = scaleX1
        }
        // Template "001" uses tempV_1 and "002" uses tempV_2; any other id makes neither visible
        // here and receives no data.
        if(posterActivityBean?.templateId =="001"){
            tempV_1?.visibility = View.VISIBLE
            tempV_1?.setData(posterActivityBean!!)
        }else if( posterActivityBean?.templateId =="002"){
            tempV_2?.visibility = View.VISIBLE
            tempV_2?.setData(posterActivityBean!!)
        }
    }

    override fun getUmengPageName(): String? {
        return getTitleStr()
    }

    override fun onLeftClick() {
        finish()
    }

    override fun onRightClick() {}
    override fun onFinishClick() {}
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_save -> getPer(1)
            R.id.rl_share -> getPer(2)
        }
    }

    private fun getPer(type: Int) { //1保存，2分享
        // The loading dialog is dismissed in the request callback whatever the outcome, so a
        // denial just closes it and does nothing else.
        DialogUtils.showMyDialog(this, 1)
        PermissionX.init(this)
                .permissions(*PermissionUtils.external)
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(deniedList, "需要申请存储权限", "同意", "拒绝")
                }
                .onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(deniedList, "您需要到设置开启权限", "确定", "拒绝")
                }
                .request { allGranted, grantedList, deniedList ->
                    DialogUtils.dismissMyDialong()
                    if (allGranted) {
                        saveWaterMask(type)
                    }
                }
    }

    /**
     * For a template id other than "001" or "002" the bitmap stays null and both saveBitmap and
     * share return at once; any type other than 1 shares.
     */
    fun saveWaterMask(type: Int) { // 1保存，2分享
        var bitmap: Bitmap? = null
        if(posterActivityBean?.templateId =="001"){
            bitmap = WaterMaskUtil.saveViewAsBitmap(tempV_1,1.25)
        }else if( posterActivityBean?.templateId =="002"){
            bitmap = WaterMaskUtil.saveViewAsBitmap(tempV_2,1.25)
        }
        if (type == 1) {
            saveBitmap(bitmap)
        } else {
            share(bitmap)
        }
    }

    private fun saveBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return
        // Millisecond timestamp prefix keeps repeated saves from overwriting each other, e.g.
        // 1700000000000code.png.
        val fileName = System.currentTimeMillis().toString() + "code.png"
        // App-specific external pictures folder, which needs no separate path creation and is
        // removed with the app.
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val filePath = dir?.path + "/" + fileName
        val file = File(filePath)
        try {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        // Runs only if writing the file succeeded. The toast appears only if insertImage does not
        // throw.
        try {
            MediaStore.Images.Media.insertImage(contentResolver, file.absolutePath, fileName, null)
            ToastUtil.show(this, "已保存至相册")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // Sent even when insertImage threw, asking the media scanner to index the written file.
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file.path))))
    }

    private fun share(bitmap: Bitmap?) {
        if (bitmap == null) return
        val image = UMImage(this, bitmap)
        // The same bitmap also serves as the thumbnail.
        image.setThumb(UMImage(this, bitmap))
        ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(image)
                .setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA) {}
                    override fun onResult(share_media: SHARE_MEDIA) {}
                    // Only errors reach the user, as a centred toast with the exception message;
                    // start, result and cancel are ignored.
                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        ToastUtil.showAtCenter(this@EventActivity, throwable.message)
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {}
                })
                .share()
    }
}
