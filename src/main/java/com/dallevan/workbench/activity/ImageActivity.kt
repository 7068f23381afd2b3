/*
 * Lets the user pick one image from the gallery, with compression and cropping, and fits the tag
 * layout pl inside rl_1 with the image's aspect ratio kept, using the image as pl's background.
 * Product tags picked in ProductActivity come back through onActivityResult and are added to pl.
 * On confirm, storage permission is requested, pl is rendered to a bitmap and saved as a JPEG, and
 * the file path is returned to the caller with result code 10001. Both the picker callback and the
 * crop result use the same fitting arithmetic, so a change to one should be made in both.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.dallevan.workbench.R
import com.dallevan.workbench.util.GlideEngine
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.PictureTagLayout
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.hw.common.utils.toastUtils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.permissionx.guolindev.PermissionX
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

class ImageActivity:FragmentActivity(),View.OnClickListener{

    /**
     * Each view is looked up on first access, so none may be touched before setContentView runs in
     * onCreate.
     */
    private val pl by lazy { findViewById<PictureTagLayout>(R.id.pl) }
    private val tv_1 by lazy { findViewById<TextView>(R.id.tv_1)}
    private val tv_2 by lazy { findViewById<TextView>(R.id.tv_2)}
    private val rl_1 by lazy { findViewById<RelativeLayout>(R.id.rl_1)}
    private val ll_titlt_left by lazy { findViewById<LinearLayout>(R.id.ll_titlt_left)}
    private val tv_confirm by lazy { findViewById<TextView>(R.id.tv_confirm)}

    /**
     * Holds the last rendering of pl; both saveBitmap paths write it just before saving.
     */
    private var waterBitmap:Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        initUI()
        // The picker opens as soon as the screen is created, and tv_1 opens it again.
        setImage()
    }

    private fun initUI(){
        tv_1.setOnClickListener(this)
        tv_2.setOnClickListener(this)
        ll_titlt_left.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)

    }

    private fun setImage(){


        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) // 只选择图片
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true) // 是否开启微信图片选择风格
            .imageSpanCount(4)   //设置列表分割时每行展示的个数
            .isReturnEmpty(false)
            .closeAndroidQChangeWH(true)
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
            .isAndroidQTransform(true)
            .setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
            .isDisplayOriginalSize(true)
            .selectionMode(1)//设置单选
            .maxSelectNum(9)    //最大选择数量
            .isCompress(true) //开启压缩
            .synOrAsy(false) //同步false或异步true
            .minimumCompressSize(2000)//超过2m 就压缩
            .showCropFrame(true)
            .isEnableCrop(true) // 是否裁剪
            .freeStyleCropMode(1)//设置裁剪模式
            .hideBottomControls(false)//是否隐藏uCrop工具栏
            .setCropDimmedColor(Color.parseColor("#55000000"))//设置阴影颜色

            .rotateEnabled(false)//裁剪是否可以旋转图片
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                // Only the first entry is used; an empty list leaves pl unchanged.
                override fun onResult(result: List<LocalMedia?>) {
                    if(result.isNotEmpty()){
                        // Prefers androidQToPath when it is non-empty, then path, then an empty
                        // string; a path that cannot be decoded makes decodeFile return null, and
                        // the null check below skips it.
                        var path = if((result[0]?.androidQToPath?.length?:0 )> 0) result[0]?.androidQToPath!! else result[0]?.path?:""
                        var b  = BitmapFactory.decodeFile(path)
                        //设置背景
                        if(b!=null){
                            // Logs the bitmap size next to the container size, which the branches
                            // below compare.
                            MLog.v(b.width,b.height,rl_1.width,rl_1.height)
                            try{
                                // Fits the bitmap inside rl_1 without upscaling. Example with rl_1
                                // at 1000x800: a 500x1600 image is too tall, so it becomes
                                // 250x800; a 2000x1000 image is too large both ways, and its ratio
                                // 2.0 beats 1.25, so width wins and it becomes 1000x500. Integer
                                // division truncates the computed side.
                                if(b.width<=rl_1.width&&b.height<=rl_1.height){
                                    setWH(b.width,b.height)
                                }else if(b.width<=rl_1.width&&b.height>rl_1.height){
                                    setWH((rl_1.height*b.width/b.height),rl_1.height)
                                }else if(b.width>rl_1.width&&b.height<=rl_1.height){
                                    setWH(rl_1.width,(rl_1.width*b.height/b.width))
                                }else if(b.width>rl_1.width&&b.height>rl_1.height){
                                    // The ratio compare uses floats, so the larger relative
                                    // overflow decides which side is pinned to the container.
                                    if(b.width.toFloat()/b.height > rl_1.width.toFloat()/rl_1.height) setWH(rl_1.width,(rl_1.width*b.height/b.width))
                                    else setWH((rl_1.height*b.width/b.height),rl_1.height)

                                }
                            }catch (e:Exception){
                                //除数为 0 时会触发异常，沿用之前的尺寸
                            }


                            // Existing tags are removed before the background is replaced, whether
                            // or not the resize above succeeded.
                            pl.removeItem()
                            pl.setBackground(BitmapDrawable(resources, b))
                        }
                    }
                }
                override fun onCancel() {}

            })
    }


    /**
     * Crops the given image into one fixed file, code.png, in the app's pictures folder, so each
     * crop overwrites the last; the result arrives in onActivityResult under request code 20000.
     */
    private fun getImg(uri:Uri){
        // 剪裁图片
        val f = File(""+this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator + "code.png")
        val option = UCrop.Options()
        // These crop options mirror the picker's crop settings in setImage.
        option.setFreestyleCropMode(1)
        option.setHideBottomControls(false)//展开按钮
        option.setDimmedLayerColor(Color.parseColor("#55000000"))//设置阴影颜色
        option.setRotateEnabled(false)
        UCrop.of(uri, Uri.fromFile(f))
            .withOptions(option)
            .start(this, 20000)
    }

    /**
     * Changes pl's current layout params in place and sets them back, which makes pl lay out again
     * at the new size.
     */
    private fun setWH(w:Int,h:Int){
        var lp = pl.getLayoutParams()
        lp?.width = w  //这部分代码其实就是修改控件大小
        lp?.height = h
        pl.setLayoutParams(lp)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_1 -> setImage()
            R.id.tv_2 -> {
                // ProductActivity answers with resultCode 9999 and the product extras read in
                // onActivityResult.
                startActivityForResult(Intent(this,ProductActivity::class.java),9999)
            }
            R.id.ll_titlt_left -> finish()
            R.id.tv_confirm -> getPer()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no Intent, such as a cancel, is ignored for both request codes.
        if(data == null ) return
        // Request and result code must both be 9999; missing extras become empty strings, and a
        // tag is added only when the name is non-empty.
        if(requestCode==9999&&resultCode==9999){
            var productName = data.getStringExtra("productName")?:""
            var productUrl = data.getStringExtra("productUrl")?:""
            var productId = data.getStringExtra("productId")?:""
            if(productName.isNotEmpty()) pl.addItem(productName,productUrl,productId)
        }
        // Crop result: the cropped image is loaded through the content resolver and fitted with
        // the same rules as the picker callback.
        if(requestCode == 20000 && resultCode == RESULT_OK){
            val uri = UCrop.getOutput(data)
            var b  = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
            //设置背景
            if(b!=null){
                try{
                    if(b.width<=rl_1.width&&b.height<=rl_1.height){
                        setWH(b.width,b.height)
                    }else if(b.width<=rl_1.width&&b.height>rl_1.height){
                        setWH((rl_1.height*b.width/b.height),rl_1.height)
                    }else if(b.width>rl_1.width&&b.height<=rl_1.height){
                        setWH(rl_1.width,(rl_1.width*b.height/b.width))
                    }else if(b.width>rl_1.width&&b.height>rl_1.height){
                        if(b.width.toFloat()/b.height > rl_1.width.toFloat()/rl_1.height) setWH(rl_1.width,(rl_1.width*b.height/b.width))
                        else setWH((rl_1.height*b.width/b.height),rl_1.height)

                    }
                }catch (e:Exception){
                    //除数为 0 时会触发异常，沿用之前的尺寸
                }
                // As in the picker path, old tags are cleared before the new background is set.
                pl.removeItem()
                pl.setBackground(BitmapDrawable(resources, b))
            }
        }
    }


    /**
     * Shows a waiting dialog, then asks for the storage permissions through PermissionX with an
     * explain dialog and a settings dialog. The waiting dialog is closed in the request callback
     * whatever the outcome. Only when every permission is granted is pl rendered, saved and
     * returned; otherwise the screen stays open.
     */
    private fun getPer(){
        DialogUtils.showMyDialog(this,1)
        PermissionX.init(this)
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
                if (allGranted) {
                    // The file name uses the current time in milliseconds, so saves made at
                    // different moments do not collide.
                    val name = "IMG_" + Date().time.toString() + ".jpg"
                    waterBitmap = WaterMaskUtil.saveViewAsBitmap(pl)
                    val filePath: String = saveBitmap(waterBitmap, name)

                    val intent = Intent()
                    // The caller reads the saved path from the "url" extra when the result code is
                    // 10001.
                    intent.putExtra("url", filePath)
                    setResult(10001, intent)
                    finish()
                }
            }
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 into the app's external pictures folder, creating
     * the folder first if needed. The path is returned even if creating, opening or writing the
     * file failed, and a null bitmap leaves the file empty.
     */
    private fun saveBitmap(mBitmap: Bitmap?, name: String?): String {
        val sdCardPath: String =
            this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + ""

        val dirFile = File(sdCardPath)
        if (!dirFile.exists())dirFile.mkdirs()

        val filePath = sdCardPath + File.separator + name
        val file = File(filePath)
        try {
            // createNewFile returns false when the file already exists, and that is not treated as
            // an error; an IOException is only logged.
            file.createNewFile() //创建文件
        } catch (e: IOException) {
            MLog.v("xxxxxf", "在保存图片时出错：" + e)
        }

        var fos: FileOutputStream? = null

        try {
            fos = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // If the stream could not be opened, fos is null and compress, flush and close are all skipped.
        if(fos != null){
            mBitmap?.compress(Bitmap.CompressFormat.JPEG, 50, fos)
            try {
                fos.flush()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Closing is a separate step, so a failed flush still lets the stream close.
        if(fos != null){
            try {
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return filePath
    }

    /**
     * Saves pl's rendering as a PNG in the app's pictures folder, copies it into the system
     * gallery, asks the media scanner to index it, and then closes the screen. It returns early if
     * rendering gives null.
     */
    private fun saveBitmap() {
        waterBitmap = WaterMaskUtil.saveViewAsBitmap(pl)
        MLog.v("小明2",waterBitmap)
        if (waterBitmap == null)return

        //保存图片名字
        val fileName: String = System.currentTimeMillis().toString() + "code.png"

        //保存图片的文件夹
        val fileCache = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val filePath = fileCache?.path + "/" + fileName
        val file = File(filePath)
        try {
            val outputStream = FileOutputStream(file)
            // For PNG, Android ignores the quality argument, so the 50 has no effect here.
            waterBitmap!!.compress(Bitmap.CompressFormat.PNG, 50, outputStream)
            outputStream.flush()
            outputStream.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            // insertImage adds a copy to the system image store; the toast runs only if this call
            // does not throw FileNotFoundException.
            MediaStore.Images.Media.insertImage(
                contentResolver,
                file.absolutePath,
                fileName,
                null
            )
            ToastUtil.show(this, "已保存至相册")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // The scan broadcast and finish run even when writing or inserting failed.
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file.path))))
        finish()
    }

}
