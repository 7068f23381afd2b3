/*
 * Turns a JSON share request into a share to WeChat, WeChat Moments or WeCom, with the payload
 * chosen by SHARE_TYPE. doShare parses the JSON into ShareContent, whose mediaType picks the
 * platform. WeCom requests of every type except BASE64_IMAGE go to the private send* methods and
 * App.wwApi; all other requests go through an Umeng ShareAction with one shared UMShareListener.
 * When a remote file must be local first, downloadImage saves it in the cache directory and calls
 * a ToPhone callback on the UI thread, where cropBitmap or cropBitmapUrl prepares the thumbnail
 * before sending. The bundled chengpinjiaofu drawable is used wherever an image or thumbnail is
 * absent or fails to decode.
 */
package com.dallevan.workbench.util.ument

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable

import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.google.gson.Gson
import com.hw.common.base.BaseActivity
import com.hw.common.utils.BitmapUtil
import com.hw.common.utils.DownloadUtil
import com.hw.common.utils.toastUtils.ToastUtil
import com.tencent.wework.api.model.WWMediaImage
import com.tencent.wework.api.model.WWMediaLink
import com.tencent.wework.api.model.WWMediaMiniProgram
import com.tencent.wework.api.model.WWMediaText
import com.tencent.wework.api.model.WWMediaVideo
import com.tencent.wework.api.model.WWSimpleRespMessage
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMVideo
import com.umeng.socialize.media.UMWeb

import java.io.ByteArrayOutputStream

class ShareUtils(var baseActivity: BaseActivity) {
    /**
     * Gson fills these fields from JSON keys of the same names, and any key left out stays null.
     * Which fields are read depends on SHARE_TYPE: for example, NET_IMAGE reads shareImageUrl,
     * while URL reads urlString, urlImg, title and descr.
     */
    class ShareContent {
        var shareType: String? = null
        var shareImageUrl: String? = null
        var title: String? = null
        var descr: String? = null
        var text: String? = null
        var urlImg: String? = null
        var urlString: String? = null
        var shareBase64String: String? = null
        var shareVideoUrl: String? = null
        var path: String? = null
        var webpageUrl: String? = null
        var userName: String? = null
        /**
         * Recomputed on each read and has no backing field. Only "wechatTimeLine" and "wechatWork"
         * select another platform; a null, empty or unknown shareType falls to WEIXIN.
         */
        val mediaType: SHARE_MEDIA
            get() = try {
                when (shareType) {
                    "wechatTimeLine" -> {
                        SHARE_MEDIA.WEIXIN_CIRCLE
                    }
                    "wechatWork" -> {
                        SHARE_MEDIA.WXWORK
                    }
                    else -> {
                        SHARE_MEDIA.WEIXIN
                    }
                }
            } catch (e: Exception) {
                SHARE_MEDIA.WEIXIN
            }
    }

    /**
     * Returns without sharing when Gson yields null, as it does for null or empty json; malformed
     * JSON throws from fromJson instead. Everything after parsing runs inside runOnUiThread, so
     * the shares and the listener's toasts start from the main thread. A null type reaches the
     * empty else branch and shares nothing.
     */
    fun doShare(type: SHARE_TYPE?, json: String?) {
        MLog.v(type, json)
        val shareContent = Gson().fromJson(json, ShareContent::class.java) ?: return
        baseActivity.runOnUiThread(Runnable {
            APPUtils.copyStr(baseActivity, shareContent.title, false)
            // One listener is shared by every Umeng branch. onStart sets baseActivity.isSharing,
            // onResult only logs, and errors and cancels show a centered toast.
            val umShareListener: UMShareListener = object : UMShareListener {
                override fun onStart(shareMedia: SHARE_MEDIA) {
                    baseActivity.isSharing = true
                }

                override fun onResult(shareMedia: SHARE_MEDIA) {
                    MLog.v("xxxfccc", shareMedia.name)
                }

                override fun onError(shareMedia: SHARE_MEDIA, throwable: Throwable) {
                    MLog.v("xxxf", throwable.message, shareMedia.name)
                    ToastUtil.showAtCenter(baseActivity, "分享错误")
                }

                override fun onCancel(shareMedia: SHARE_MEDIA) {
                    ToastUtil.showAtCenter(baseActivity, "分享已取消")
                }
            }
            // Assigned only by the NET_IMAGE and BASE64_IMAGE branches.
            var image: UMImage? = null
            when (type) {
                SHARE_TYPE.NET_IMAGE -> {
                    // Each WeCom branch leaves the Runnable with return@Runnable, so the Umeng
                    // share written after it is skipped.
                    if (shareContent.mediaType === SHARE_MEDIA.WXWORK) {
                        sendImg(shareContent)
                        return@Runnable
                    }
                    // A null or empty shareImageUrl falls back to the bundled drawable; otherwise
                    // UMImage receives the URL string itself.
                    image = if (shareContent.shareImageUrl?.isNotEmpty()==true) UMImage(baseActivity, shareContent.shareImageUrl) else UMImage(baseActivity, R.drawable.chengpinjiaofu)
                    ShareAction(baseActivity).setPlatform(shareContent.mediaType).withMedia(image)
                        .setCallback(umShareListener).share()
                }
                SHARE_TYPE.TEXT -> {
                    if (shareContent.mediaType === SHARE_MEDIA.WXWORK) {
                        sendText(shareContent)
                        return@Runnable
                    }
                    ShareAction(baseActivity).setPlatform(shareContent.mediaType)
                        .withText(shareContent.text).setCallback(umShareListener).share()
                }
                // Unlike the other types, this branch has no separate WeCom path, so a wechatWork
                // request is passed to ShareAction with SHARE_MEDIA.WXWORK. The drawable is used
                // when the string is null or empty, or when BitmapUtil.getBitmap returns null.
                SHARE_TYPE.BASE64_IMAGE -> {
                    val bitmap: Bitmap?
                    if (shareContent.shareBase64String?.isNotEmpty()==true) {
                        bitmap = BitmapUtil.getBitmap(shareContent.shareBase64String)
                        if (bitmap != null) {
                            image = UMImage(baseActivity, bitmap)
                        }
                        if (image == null) {
                            image = UMImage(baseActivity, R.drawable.chengpinjiaofu)
                        }
                    } else {
                        image = UMImage(baseActivity, R.drawable.chengpinjiaofu)
                    }
                    ShareAction(baseActivity).setPlatform(shareContent.mediaType).withMedia(image)
                        .setCallback(umShareListener).share()
                }
                SHARE_TYPE.URL -> {
                    if (shareContent.mediaType === SHARE_MEDIA.WXWORK) {
                        sendUrl(shareContent)
                        return@Runnable
                    }
                    // urlString, title and descr are passed as they are, even when null.
                    val web = UMWeb(shareContent.urlString)
                    web.title = shareContent.title
                    web.description = shareContent.descr
                    // With a thumbnail URL, the share happens only inside the download callback,
                    // after the file is saved. cropBitmapUrl then makes the thumbnail a square at
                    // most 200 pixels wide.
                    if (shareContent.urlImg?.isNotEmpty()==true) {
                        downloadImage(shareContent.urlImg, object : ToPhone {
                            override fun getPath(path: String) {
                                val umImage = UMImage(baseActivity, cropBitmapUrl(path))
                                web.setThumb(umImage)
                                ShareAction(baseActivity).setPlatform(shareContent.mediaType)
                                    .withMedia(web).setCallback(umShareListener).share()
                            }
                        })
                        return@Runnable
                    }
                    web.setThumb(UMImage(baseActivity, R.drawable.chengpinjiaofu))
                    ShareAction(baseActivity).setPlatform(shareContent.mediaType).withMedia(web)
                        .setCallback(umShareListener).share()
                }
                SHARE_TYPE.NET_VIDEO -> {
                    if (shareContent.mediaType === SHARE_MEDIA.WXWORK) {
                        sendVideo(shareContent)
                        return@Runnable
                    }
                    val umVideo = UMVideo(shareContent.shareVideoUrl)
                    umVideo.title = shareContent.title
                    umVideo.description = shareContent.descr
                    // Video thumbnails go through cropBitmap instead, giving a 1.25
                    // width-to-height crop at most 500 wide, unlike the square URL thumbnail.
                    if (shareContent.urlImg?.isNotEmpty()==true) {
                        downloadImage(shareContent.urlImg, object : ToPhone {
                            override fun getPath(path: String) {
                                val umImage = UMImage(baseActivity, cropBitmap(path))
                                umVideo.setThumb(umImage)
                                ShareAction(baseActivity).setPlatform(shareContent.mediaType)
                                    .withMedia(umVideo).setCallback(umShareListener).share()
                            }
                        })
                        return@Runnable
                    }
                    umVideo.setThumb(UMImage(baseActivity, R.drawable.chengpinjiaofu))
                    ShareAction(baseActivity).setPlatform(shareContent.mediaType).withMedia(umVideo)
                        .setCallback(umShareListener).share()
                }
                SHARE_TYPE.MINIP -> {
                    if (shareContent.mediaType === SHARE_MEDIA.WXWORK) {
                        sendXCX(shareContent)
                        return@Runnable
                    }
                    // Only null triggers the H5 host plus "/login/download" fallback; an empty
                    // webpageUrl is used as it is.
                    val umMin = UMMin(
                        if (shareContent.webpageUrl != null) shareContent.webpageUrl else HostManager.getH5Host() + "/login/download"
                    )
                    // Title, description, path and userName are set both in this callback and in
                    // the no-thumbnail code below, so a change to one must be repeated in the
                    // other.
                    if (shareContent.urlImg?.isNotEmpty()==true) {
                        downloadImage(shareContent.urlImg, object : ToPhone {
                            override fun getPath(path: String) {
                                val umImage = UMImage(baseActivity, cropBitmap(path))
                                umMin.setThumb(umImage)
                                umMin.title = shareContent.title
                                umMin.description = shareContent.descr
                                umMin.path = shareContent.path
                                umMin.userName = shareContent.userName
                                ShareAction(baseActivity).setPlatform(shareContent.mediaType)
                                    .withMedia(umMin).setCallback(umShareListener).share()
                            }
                        })
                        return@Runnable
                    }
                    umMin.setThumb(UMImage(baseActivity, R.drawable.chengpinjiaofu))
                    umMin.title = shareContent.title
                    umMin.description = shareContent.descr
                    umMin.path = shareContent.path
                    umMin.userName = shareContent.userName
                    ShareAction(baseActivity).setPlatform(shareContent.mediaType).withMedia(umMin)
                        .setCallback(umShareListener).share()
                }
                else -> {}
            }
        })
    }

    /**
     * Builds a WeCom mini program message. Its hdImageData is a JPEG at quality 100, made from
     * urlImg after download and cropBitmap, or from the bundled drawable when urlImg is null or
     * empty. Nothing is sent when App.wwApi is null.
     */
    private fun sendXCX(shareContent: ShareContent) {
        val miniProgram = WWMediaMiniProgram()
        miniProgram.appPkg = App.cxt?.packageName
        miniProgram.appName = "示例应用"
        miniProgram.appId = "YOUR_WECOM_APP_ID"
        miniProgram.agentId = "YOUR_WECOM_AGENT_ID"
        miniProgram.schema = "YOUR_WECOM_SCHEMA"
        miniProgram.username = "YOUR_MINIPROGRAM_USERNAME"
        miniProgram.description = shareContent.descr
        var path = shareContent.path
        // Every "?" is replaced, not only the first. "pages/a?x=1" becomes "pages/a.html?x=1", and
        // "pages/a" becomes "pages/a.html". A null path is left null.
        if (path?.contains("?") == true) {
            path = path.replace("?", ".html?")
        } else if (path != null) {
            path += ".html"
        }
        miniProgram.path = path
        if (shareContent.urlImg?.isNotEmpty()==true) {
            downloadImage(shareContent.urlImg, object : ToPhone {
                override fun getPath(path: String) {
                    val bitmap = cropBitmap(path)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    val bs = baos.toByteArray()
                    miniProgram.hdImageData = bs
                    miniProgram.title = shareContent.title
                    val wwApi = App.wwApi
                    if (wwApi != null) {
                        // Only this download branch logs the response code; the fallback send
                        // below ignores the response.
                        wwApi.sendMessage(miniProgram) { message ->
                            if (message is WWSimpleRespMessage) {
                                MLog.v("ccc", message.errCode, message.errMsg)
                            }
                        }
                    }
                }
            })
        } else {
            // The cast succeeds only while this resource loads as a BitmapDrawable.
            val drawable = (baseActivity.getDrawable(R.drawable.chengpinjiaofu) as BitmapDrawable)
            val bitmap = drawable.bitmap
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            miniProgram.hdImageData = baos.toByteArray()
            miniProgram.title = shareContent.title
            val wwApi = App.wwApi
            if (wwApi != null) {
                wwApi.sendMessage(miniProgram) { }
            }
        }
    }

    /**
     * Sends an image to WeCom as raw JPEG bytes at quality 100. A downloaded shareImageUrl passes
     * through cropBitmap, so it arrives cropped to 1.25 width-to-height and at most 500 wide; a
     * null or empty URL uses the bundled drawable uncropped.
     */
    private fun sendImg(shareContent: ShareContent) {
        val fileData = WWMediaImage()
        fileData.appPkg = App.cxt?.packageName
        fileData.appName = "示例应用"
        fileData.appId = "YOUR_WECOM_APP_ID"
        fileData.agentId = "YOUR_WECOM_AGENT_ID"
        if (shareContent.shareImageUrl?.isNotEmpty()==true) {
            downloadImage(shareContent.shareImageUrl, object : ToPhone {
                override fun getPath(path: String) {
                    val bitmap = cropBitmap(path)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    val bs = baos.toByteArray()
                    fileData.fileData = bs
                    val wwApi = App.wwApi
                    if (wwApi != null) {
                        wwApi.sendMessage(fileData) { }
                    }
                }
            })
        } else {
            val drawable = (baseActivity.getDrawable(R.drawable.chengpinjiaofu) as BitmapDrawable)
            val bitmap = drawable.bitmap
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            fileData.fileData = baos.toByteArray()
            val wwApi = App.wwApi
            if (wwApi != null) {
                wwApi.sendMessage(fileData) { }
            }
        }
    }

    /**
     * Sends immediately with no response callback, passing a null text to WWMediaText as it is;
     * nothing happens when App.wwApi is null.
     */
    private fun sendText(shareContent: ShareContent) {
        val textObj = WWMediaText(shareContent.text)
        textObj.appPkg = App.cxt?.packageName
        textObj.appName = "示例应用"
        textObj.appId = "YOUR_WECOM_APP_ID"
        textObj.agentId = "YOUR_WECOM_AGENT_ID"
        val wwApi = App.wwApi
        if (wwApi != null) {
            wwApi.sendMessage(textObj)
        }
    }

    /**
     * filePath is the cache path reported by DownloadUtil, and no thumbnail is set. shareVideoUrl
     * is passed to downloadImage without the null or empty check that the image paths make.
     */
    private fun sendVideo(shareContent: ShareContent) {
        // 初始化一个WWMediaVideo并填充其属性数据
        val fileData = WWMediaVideo()
        fileData.fileName = "视频文件"
        fileData.appPkg = App.cxt?.packageName
        fileData.appName = "示例应用"
        fileData.appId = "YOUR_WECOM_APP_ID"
        fileData.agentId = "YOUR_WECOM_AGENT_ID"
        // WeCom reads the video from a local file, so the page's URL is downloaded first.
        downloadImage(shareContent.shareVideoUrl, object : ToPhone {
            override fun getPath(path: String) {
                fileData.filePath = path
                val wwApi = App.wwApi
                if (wwApi != null) {
                    wwApi.sendMessage(fileData)
                }
            }
        })
    }

    /**
     * The thumbnail is passed as a URL, so unlike the Umeng URL branch nothing is downloaded or
     * cropped here. A null or empty urlImg uses the fixed default image URL, and a null descr
     * becomes "", while a null title or urlString is passed through.
     */
    private fun sendUrl(shareContent: ShareContent) {
        val linkData = WWMediaLink()
        if (shareContent.urlImg?.isNotEmpty()==true) {
            linkData.thumbUrl = shareContent.urlImg
        } else {
            linkData.thumbUrl = "https://oss.example/center/chengpinjiaofu.jpg"
        }
        linkData.webpageUrl = shareContent.urlString
        linkData.title = shareContent.title
        linkData.description = if (shareContent.descr != null) shareContent.descr else ""
        linkData.appPkg = App.cxt?.packageName
        linkData.appName = "示例应用"
        linkData.appId = "YOUR_WECOM_APP_ID"
        linkData.agentId = "YOUR_WECOM_AGENT_ID"
        val wwApi = App.wwApi
        if (wwApi != null) {
            wwApi.sendMessage(linkData)
        }
    }

    /**
     * Center-crops the decoded file toward a 1.25 width-to-height ratio and shrinks large results.
     * The drawable's bitmap is returned only when decoding gives null; a decoded bitmap with zero
     * width or height is returned unchanged.
     */
    private fun cropBitmap(path: String?): Bitmap {
        var bitmap = BitmapFactory.decodeFile(path)
        if (bitmap != null && bitmap.width != 0 && bitmap.height != 0) {
            // 裁剪比率
            val cropRatio = bitmap.width / bitmap.height.toDouble()
            // Ratios strictly between 1.2 and 1.3 skip cropping, while exactly 1.2 or 1.3 is still
            // cropped. newH holds the crop width and newW the crop height. For example, 2000x1000
            // (ratio 2.0) gives newW 1000 and newH 1250.
            if (cropRatio <= 1.2 || cropRatio >= 1.3) {
                //裁剪中心
                var newW = bitmap.height
                var newH = (newW * 1.25).toInt()
                // For narrower images the full width is kept and the height is derived from it.
                // For example, 1000x1000 gives newH 1000 and newW 800, so startY is 100 and the
                // crop is 1000x800.
                if (cropRatio <= 1.25) {
                    newH = bitmap.width
                    newW = (newH / 1.25).toInt()
                }
                // The offsets center the crop and are clamped at 0; for 2000x1000, startX is
                // (2000-1250)/2 = 375 and startY is 0. The min checks in createBitmap keep the
                // rectangle inside the bitmap.
                val startX = if ((bitmap.width - newH) / 2 > 0) (bitmap.width - newH) / 2 else 0
                val startY =
                    if ((bitmap.height - newW) / 2 > 0) (bitmap.height - newW) / 2 else 0
                bitmap = Bitmap.createBitmap(
                    bitmap, startX, startY,
                    if (newH > bitmap.width) bitmap.width else newH,
                    if (newW > bitmap.height) bitmap.height else newW, null, false
                )
            }
            // Scales to a width of 500 and keeps the aspect ratio, so a 1250x1000 crop becomes
            // 500x400. A result no larger than 1000 on both sides keeps its size.
            if (bitmap.width > 1000 || bitmap.height > 1000) {
                bitmap = WaterMaskUtil.zoomBitmap(
                    bitmap,
                    500.0,
                    bitmap.height * 500.0 / bitmap.width
                )
            }
        }
        return bitmap ?: (baseActivity.getDrawable(R.drawable.chengpinjiaofu) as BitmapDrawable).bitmap
    }

    /**
     * Center-crops the decoded file to a square and shrinks it to 200 wide. It falls back to the
     * drawable's bitmap only when decoding returns null.
     */
    private fun cropBitmapUrl(path: String?): Bitmap {
        var bitmap = BitmapFactory.decodeFile(path)
        if (bitmap != null && bitmap.width != 0 && bitmap.height != 0) {
            // 裁剪比率
            val cropRatio = bitmap.width / bitmap.height.toDouble()
            // Ratios strictly between 0.9 and 1.1 count as square and are left uncropped.
            // Otherwise the square's side is the shorter dimension: for example, 300x600 (ratio
            // 0.5) keeps newW 300, with startX 0 and startY 150, giving a 300x300 crop.
            if (cropRatio <= 0.9 || cropRatio >= 1.1) {
                //裁剪中心
                var newW = bitmap.width
                // Wide images use the height as the side: for example, 800x400 gives newW 400,
                // startX 200, startY 0.
                if (cropRatio > 1) {
                    newW = bitmap.height
                }
                val startX = if ((bitmap.width - newW) / 2 > 0) (bitmap.width - newW) / 2 else 0
                val startY =
                    if ((bitmap.height - newW) / 2 > 0) (bitmap.height - newW) / 2 else 0
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    startX,
                    startY,
                    if (newW > bitmap.width) bitmap.width else newW,
                    if (newW > bitmap.height) bitmap.height else newW,
                    null,
                    false
                )
            }
            // Scales to width 200 with proportional height, so a 300x300 crop becomes 200x200. A
            // near-square image left uncropped keeps its own slightly non-square ratio.
            if (bitmap.width > 200 || bitmap.height > 200) {
                bitmap =
                    WaterMaskUtil.zoomBitmap(bitmap, 200.0, bitmap.height * 200.0 / bitmap.width)
            }
        }
        return bitmap ?: (baseActivity.getDrawable(R.drawable.chengpinjiaofu) as BitmapDrawable).bitmap
    }

    /**
     * Downloads path into the app cache directory and passes the saved file's path to toPhone on
     * the UI thread. App.cxt must be set before this call, or the !! throws.
     */
    private fun downloadImage(path: String?, toPhone: ToPhone) {
        //获取服务端的URL，将图片下载到本地的路径
        val root = App.cxt!!.cacheDir.path
        DownloadUtil().download(path, root, object : DownloadUtil.DownloadListener {
            // This parameter shadows the outer path; it holds the local file path reported by
            // DownloadUtil.
            override fun onDownloadSuccess(path: String) {
                baseActivity.runOnUiThread { toPhone.getPath(path) }
            }

            override fun onDownloading(progress: Int) {}
            // A failed download shows an error toast. The share waiting on it is not made.
            override fun onDownloadFailed() {
                baseActivity.runOnUiThread { ToastUtil.showAtCenter(baseActivity, "分享错误") }
            }
        })
    }

    /**
     * Receives the local file path of a finished download. downloadImage invokes it on the UI
     * thread, so the crops and sends in its implementations run there.
     */
    interface ToPhone {
        fun getPath(path: String)
    }

    /**
     * Chosen by the caller of doShare, separately from the JSON; each value selects one branch of
     * doShare's when.
     */
    enum class SHARE_TYPE {
        NET_IMAGE, TEXT, BASE64_IMAGE, URL, NET_VIDEO, MINIP
    }
}
