/*
 * Runs a capture screen that takes a photo with CameraView or picks one from the gallery, uploads
 * it, and collects the server's results in mList up to maxPhotoCount. A shutter tap sets
 * isCapturing and calls takePicture; onPictureTaken downscales and rotates the bitmap, saveBitmap
 * writes it as a JPEG, and save shows the preview with a scanning animation and starts
 * updataFile0. Upload callbacks end in setData, which appends the result, refreshes the thumbnail
 * and count, and clears isCapturing so buttons work again. The list goes back to the caller with
 * result code 29999 from the done button or 9999 from the thumbnail; back navigation returns 19999
 * without a list.
 */
package com.dallevan.workbench.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.message.TakePhotoBean
import com.dallevan.workbench.dialog.CameraDialog
import com.dallevan.workbench.dialog.OnDialogClickCallBack
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.File0Utils
import com.dallevan.workbench.util.GlideEngine
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.StrUtils
import com.dallevan.workbench.view.shuiyin.MyCameraScaleView
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.hw.common.bean.BaseArrayBean
import com.hw.common.utils.toastUtils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.tencent.mmkv.MMKV

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements MyCameraScaleListener so the on-screen scale view can push zoom changes into the
 * camera through setScale.
 */
class Camera3Activity : FragmentActivity(), View.OnClickListener, MyCameraScaleView.MyCameraScaleListener {

    private var cv_1: CameraView? = null
    private var btn_1: Button? = null
    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var iv_3: ImageView? = null
    private var tv_5: ImageView? = null
    private var iv_10: ImageView? = null
    private var iv_11: ImageView? = null
    private var rl_2: RelativeLayout? = null
    private var tv_6: TextView? = null
    private var tv_title: TextView? = null
    private var rl_1: RelativeLayout? = null
    private var img_1: RoundedImageView? = null
    private var tv_100: TextView? = null
    private var mcsv: MyCameraScaleView? = null


    /**
     * Set true when a shot or gallery pick starts and cleared in setData; while true, the shutter,
     * done and thumbnail taps do nothing.
     */
    private var isCapturing: Boolean = false
    /**
     * False means the back camera, which is the state the activity starts in.
     */
    private var isFacing: Boolean = false
    private var isFlash: Boolean = false

    private var takePhotoBean: TakePhotoBean? = null

    /**
     * Holds the latest decoded and processed capture; it is replaced on each shot and recycled in
     * onDestroy.
     */
    private var sourBitmap: Bitmap? = null


    /**
     * Upload results passed in by the caller and returned on finish; entry 0 supplies the
     * thumbnail image.
     */
    private var mList: MutableList<FileUpdataBean> = ArrayList()


    //最大照片数
    private var maxPhotoCount = 9



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera3)
        hideBottomUIMenu() //隐藏底部虚拟按键
        // Both extras are required, because a missing extra makes the non-null cast throw.
        takePhotoBean = intent.getSerializableExtra("takePhotoBean") as TakePhotoBean
        mList = intent.getSerializableExtra("mList") as MutableList<FileUpdataBean>
        initUI()
    }

    private fun initUI() {
        cv_1 = findViewById(R.id.cv_1);
        btn_1 = findViewById(R.id.btn_1);
        iv_1 = findViewById(R.id.iv_1);
        iv_2 = findViewById(R.id.iv_2);
        iv_3 = findViewById(R.id.iv_3);
        tv_5 = findViewById(R.id.tv_5);
        iv_10 = findViewById(R.id.iv_10);
        iv_11 = findViewById(R.id.iv_11);
        rl_2 = findViewById(R.id.rl_2);
        tv_6 = findViewById(R.id.tv_6);
        tv_title = findViewById(R.id.tv_title);
        rl_1 = findViewById(R.id.rl_1);
        img_1 = findViewById(R.id.img_1);
        tv_100 = findViewById(R.id.tv_100);
        mcsv = findViewById(R.id.mcsv);

        // Lets drags on mcsv reach setScale, which zooms the camera.
        mcsv?.setListenter(this)

        // Done button and thumbnail stay hidden until at least one result exists; setData
        // reapplies the same rule after each upload.
        btn_1?.visibility = if (mList.size > 0) View.VISIBLE else View.GONE
        rl_1?.visibility = if (mList.size > 0) View.VISIBLE else View.GONE

        tv_100?.text = mList.size.toString()
        if (mList.size > 0) {
            Glide.with(this).load(mList[0].filePath).into(img_1!!)
        }

        // The layout's default title is kept unless the sample name is non-empty.
        if (!takePhotoBean?.sampleData?.name.isNullOrEmpty()) {
            tv_title?.text = takePhotoBean?.sampleData?.name
        }



        cv_1?.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                val imageByte = result.data
                val datalength = result.data.size
                sourBitmap = BitmapFactory.decodeByteArray(imageByte, 0, datalength);

                // Picks the shorter side of the bitmap, or null if decoding failed, so the same
                // thresholds apply in portrait and landscape.
                val wid = if ((sourBitmap?.width ?: 0) <= (sourBitmap?.height ?: 0))  sourBitmap?.width else sourBitmap?.height
                // Example: a 4000x3000 shot gives wid 3000, which is over 2880, so scale is 2.0
                // and the bitmap becomes 2000x1500; a side of 2160 or less is left unscaled.
                val scale = if ((wid ?: 0) > 4320) { 3.0 } else if ((wid ?: 0) > 3600) { 2.5  } else if ((wid ?: 0) > 2880) { 2.0  } else if ((wid ?: 0) > 2160) { 1.5  } else { 1.0  }
                if (scale != 1.0) {
                    sourBitmap = WaterMaskUtil.zoomBitmap(sourBitmap!!, sourBitmap!!.width / scale, sourBitmap!!.height / scale)
                }

                // 预览图片被旋转的角度
                if (result.rotation != 0) {
                    // Turns the pixels by the reported rotation so the saved JPEG is upright
                    // without relying on orientation metadata.
                    sourBitmap = WaterMaskUtil.adjustPhotoRotation(sourBitmap!!, result.rotation)
                }

                // Epoch milliseconds make the name unique for shots taken at least a millisecond
                // apart.
                var foldName = "IMG_"+Date().getTime()+".jpg" //时间戳作为图片名称

                // The path is returned even if writing failed, so save may load and upload an
                // empty or missing file.
                val path = saveBitmap(this@Camera3Activity, sourBitmap, foldName)

                save(path)
            }

            override fun onZoomChanged(newValue: Float, bounds: FloatArray, fingers: Array<PointF>?) {
                super.onZoomChanged(newValue, bounds, fingers)
                // Keeps the scale view in step with pinch zoom, which the PINCH mapping below
                // turns into camera zoom.
                mcsv?.setScale(newValue, true, true);
            }

            override fun onOrientationChanged(orientation: Int) {
                super.onOrientationChanged(orientation)
                mcsv?.setOrientation2(orientation)

                // orientationFlag becomes false at 90 or 270 degrees and true at 0 or 180; save
                // reads it to size the scanning-line animation.
                if ((orientation == 270 || orientation == 90) && orientationFlag) {
                    orientationFlag = false
                } else if ((orientation == 0 || orientation == 180) && !orientationFlag) {
                    orientationFlag = true
                }

            }

        })

        // Shutter sound follows a stored MMKV flag and is off when the key is absent.
        cv_1?.setPlaySounds(MMKV.defaultMMKV().decodeBool("kuaimenshengyin", false))
        // Camera and scale view both start at zoom 0.05 so their first readings agree.
        cv_1?.zoom = 0.05f

        mcsv?.setScale(0.05f, false, true, false);

        btn_1?.setOnClickListener(this)
        iv_1?.setOnClickListener(this)
        iv_2?.setOnClickListener(this)
        iv_3?.setOnClickListener(this)
        tv_5?.setOnClickListener(this)
        tv_6?.setOnClickListener(this)
        rl_1?.setOnClickListener(this)

        cv_1?.mapGesture(Gesture.PINCH, GestureAction.ZOOM) // pinch to zoom.

    }

    /**
     * Called by mcsv when the user drags its scale; forwards the value as the camera zoom.
     */
    override fun setScale(zoom: Float) {
        cv_1?.setZoom(zoom)
    }

    /**
     * The camera is opened on resume and closed on pause, so it is released whenever the activity
     * leaves the foreground.
     */
    override fun onResume() {
        super.onResume()
        cv_1?.open()
    }

    override fun onPause() {
        cv_1?.close()
        super.onPause()
    }

    /**
     * Frees the camera and the last bitmap; sourBitmap is nulled so nothing touches the recycled
     * pixels.
     */
    override fun onDestroy() {
        super.onDestroy()
        cv_1?.destroy()

        sourBitmap?.recycle()
        sourBitmap = null

    }

    override fun onStart() {
        super.onStart()

        // Hides the navigation bar again one second after start, after the window has settled.
        Handler(mainLooper).postDelayed(Runnable {
            hideBottomUIMenu()
        }, 1000)

    }

    override fun onClick(v: View) {
        when(v.id) {
            // Returns the collected results with code 29999; ignored while a capture or upload is
            // in progress.
            R.id.btn_1 -> {//完成

                if (!isCapturing) {
                    if (mList.size > 0) {
                        val intent = Intent()
                        intent.putExtra("list", mList as Serializable)
                        setResult(29999, intent)
                        finish()
                    } else {
                        ToastUtil.show(this@Camera3Activity, "还未拍照！")
                    }

                }
            }

            // Each tap flips between the front and back camera.
            R.id.iv_1 -> { //前后置摄像头
                isFacing = !isFacing
                cv_1?.setFacing(if (isFacing) Facing.FRONT else Facing.BACK)
            }

            R.id.iv_2 -> { //返回
                onBackPressed()
            }

            // Flash mode and icon are toggled together, so the icon always shows the current mode.
            R.id.iv_3 -> { //开启关闭闪光灯
                isFlash = !isFlash
                cv_1?.setFlash(if (isFlash) Flash.ON else Flash.OFF)
                iv_3?.setImageResource(if (isFlash) R.drawable.camera_lightning_on else R.drawable.camera_lightning_off)
            }

            // Returns the same list as the done button but with code 9999, so the caller can tell
            // the two apart.
            R.id.rl_1 -> {
                if (!isCapturing) {
                    val intent = Intent()
                    intent.putExtra("list", mList as Serializable)
                    setResult(9999, intent)
                    finish()
                }
            }

            R.id.tv_5 -> { //拍照


                if (!isCapturing) {

                    // With maxPhotoCount at 9, the tenth tap shows a toast instead of capturing;
                    // isCapturing is set before takePicture to block repeat taps.
                    if (mList.size < maxPhotoCount) {
                        isCapturing = true
                        cv_1?.takePicture()
                    } else {
                        ToastUtil.show(this@Camera3Activity, "已拍照 " + maxPhotoCount + " 张")
                        return
                    }

                }
            }

            R.id.tv_6 -> { //本地图片
                // Opens a single-image gallery picker; a chosen image goes through the same save
                // and upload path as a camera shot.
                PictureSelector.create(this as Activity)
                    .openGallery(PictureMimeType.ofImage())
                    .isWithVideoImage(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isWeChatStyle(true)
                    .imageSpanCount(4) // 每行显示个数
                    .isReturnEmpty(false)
                    .closeAndroidQChangeWH(true)
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                    .isAndroidQTransform(true)
                    .setRequestedOrientation(-1)
                    .isDisplayOriginalSize(true)
                    .selectionMode(PictureConfig.SINGLE)// 单选
                    .maxVideoSelectNum(9)
                    .maxSelectNum(1)// 最大图片选择数量 int
                    .isCompress(true)// 是否压缩 true or false
                    .synOrAsy(false)//同步true或异步false 压缩
                    .minimumCompressSize(2000)// 小于多少kb的图片不压缩
                    .showCropFrame(true)// 是否显示裁剪矩形边框
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>) {
                            if (result.isNotEmpty()) {

                                // Prefers the Android Q copy path when it is non-empty, otherwise
                                // the media path, and falls back to an empty string.
                                val path = if (!result[0]?.androidQToPath.isNullOrEmpty()) result[0]?.androidQToPath!! else  result[0]?.path ?: ""

                                // Locks the buttons for the gallery image exactly as a camera shot
                                // does.
                                isCapturing = true
                                if (path.endsWith(".heic")) {
                                    save(File0Utils.imgToImg(path)) //heic图片转化为jpg
                                } else {
                                    save(path)
                                }
                            }

                        }

                        override fun onCancel() {
                        }
                    })
            }
        }
    }

    /**
     * Shows the image in iv_10 under the rl_2 overlay, starts a looping scan line on iv_11, and
     * begins the upload that later hides the overlay in setData.
     */
    private fun save(url: String) {

        val file = File(url)

        Glide.with(this).load(file).into(iv_10!!)

        rl_2?.visibility = View.VISIBLE

        // In portrait the line sweeps the full parent height (0 to 1) over 2 s; in landscape it
        // moves only from 0.35 to 0.65 of the height over 1 s.
        val tranAnim: TranslateAnimation = TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0F, Animation.RELATIVE_TO_PARENT, if (orientationFlag) 0f else 0.35.toFloat(), Animation.RELATIVE_TO_PARENT, if (orientationFlag) 1f else 0.65.toFloat())
        tranAnim.duration = if (orientationFlag) 2000 else 1000
        // Repeats without end; it stays visible until setData hides rl_2.
        tranAnim.repeatCount = -1
        tranAnim.repeatMode = Animation.RESTART
        tranAnim.interpolator = LinearInterpolator()
        iv_11?.animation = tranAnim

        updataFile0(file)
    }

    /**
     * True for portrait; starts true and is updated by onOrientationChanged.
     */
    private var orientationFlag: Boolean = true
    /**
     * Writes the bitmap as a JPEG at quality 50 into the app's external pictures directory,
     * creating the directory if needed; IO errors are logged and the path is still returned.
     */
    private fun saveBitmap(context: Context, mBitmap: Bitmap?, name: String): String {
        val dirPath: String = "" + getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val dirFile = File(dirPath) //目录转化成文件夹
        if (!dirFile.exists()) { //如果不存在，那就建立这个文件夹
            dirFile.mkdirs()
        }
        val filePath = dirPath + File.separator + name
        val file = File(filePath) //将要保存图片的路径
        try {
            file.createNewFile()
        } catch (e: IOException) {
            MLog.v("xxxxxf", "在保存图片时出错：" + e)
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // Compresses only if the stream opened, then flushes and closes it, each step in its own
        // try.
        if(fos != null) mBitmap?.compress(Bitmap.CompressFormat.JPEG, 50, fos)
        try {
            fos?.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return filePath
    }

    /**
     * With results present, a dialog asks first: cancel re-applies immersive flags (leaving the
     * navigation bar visible) and stays, sure finishes with 19999 and no list; with no results it
     * finishes at once.
     */
    override fun onBackPressed() {
        if (mList.size > 0) {
            CameraDialog(this, object : OnDialogClickCallBack {
                override fun onDialogClickCancel() {
                    val decorView = window.decorView
                    val option = (View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    decorView.setSystemUiVisibility(option)
                }

                override fun onDialogClickSure() {
                    val intent = Intent()
                    setResult(19999, intent)
                    finish()
                }

            }).show()
        } else {
            val intent = Intent()
            setResult(19999, intent)
            finish()
        }
    }

    /**
     * Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them briefly before
     * they hide again.
     */
    private fun hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val mConfiguration: Configuration = this.resources.configuration //获取设置的配置信息
        val ori = mConfiguration.orientation //获取屏幕方向
        // 2 is Configuration.ORIENTATION_LANDSCAPE, so the bars are hidden again after turning to
        // landscape.
        if (ori == 2) { //横屏
            hideBottomUIMenu()
        }
    }


    /**
     * 上传文件
     */
    private fun updataFile0(file: File) {
        // Sends the file as raw bytes in a multipart part named "files" that keeps the local file
        // name.
        val requestFile =
            RequestBody.create(MediaType.parse("application/octet-stream"), file)
        val body = MultipartBody.Part.createFormData("files", file.getName(), requestFile)

        // The server parameters come from the uploadParam JSON, and ocrType is added or
        // overwritten as "textIn".
        val map = StrUtils.jsonToMap(takePhotoBean?.uploadParam).toMutableMap()
        map["ocrType"] = "textIn" //指定OCR SDK

        MLog.v("updataFileMap", map)

        // The request runs on the IO scheduler and its callbacks run on the main thread, where
        // setData touches views.
        RetrofitClient.instance!!.sysApi!!
            .uploadFile3(body, map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseArrayObserver<FileUpdataBean>() {

                // Only the first returned entry is kept; an empty or null list still calls setData
                // to unlock the screen.
                override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
                    //请求成功


                    val list = t.data
                    if (null != list && list.isNotEmpty()) {
                        setData(list[0])
                    } else {
                        setData()
                    }


                }

                // Shows the server's message in a RepeatDialog.
                override fun onSuccees(msg: String) { //重复的图片
                    RepeatDialog(this@Camera3Activity, msg).show()
                }

                // Network or parse failure adds nothing but still resets the overlay and unlocks
                // capture through setData.
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    //请求失败
                    MLog.v("uploadFile:"+e!!.message)
                    setData()
                }

                override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
                    //请求错误
                    MLog.v("xx3:"+t)
                    setData()
                }
            })

    }

    /**
     * Appends the bean only while the list is below maxPhotoCount, then refreshes the thumbnail,
     * visibility and count, clears isCapturing, and animates the overlay away.
     */
    private fun setData(bean: FileUpdataBean? = null) {
        if (bean != null && mList.size < maxPhotoCount)
            mList?.add(bean)

        if (mList.size > 0) {
            Glide.with(this).load(mList[0].filePath).into(img_1!!) //第一张图片
        }

        rl_2?.visibility = View.GONE

        btn_1?.visibility = if (mList.size > 0) View.VISIBLE else View.GONE
        rl_1?.visibility = if (mList.size > 0) View.VISIBLE else View.GONE

        tv_100?.text = mList.size.toString()

        isCapturing = false

        // Moves the overlay to 0.9 of the parent width and 1.1 of its height over 1 s, toward the
        // bottom-right corner.
        val translateAnimation =
            TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.1f)
        translateAnimation.duration = 1000
        val alphaAnimation = AlphaAnimation(1.0f, 0.2f)
        alphaAnimation.duration = 900
        // Shrinks to 30% around the parent centre and fades to 0.2 over 900 ms, so the overlay
        // looks like it flies into the thumbnail.
        val scaleAnimation = ScaleAnimation(
            1f,
            0.3f,
            1f,
            0.3f,
            Animation.RELATIVE_TO_PARENT,
            0.5f,
            Animation.RELATIVE_TO_PARENT,
            0.5f
        )
        scaleAnimation.duration = 900
        // true makes the three animations share the set's interpolator.
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)
        rl_2?.animation = animationSet

    }

}
