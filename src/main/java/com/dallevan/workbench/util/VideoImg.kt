/*
 * Wraps MediaMetadataRetriever, MediaCodecList and the LiTr MediaTransformer to grab a still
 * frame, log the device's codecs and re-encode a video to H.264. getVideoFormat first reads width
 * and height from the source, puts them into the target MediaFormat, and reports the result only
 * through a VideoListener callback. Retrievers are released in finally blocks, and the transformer
 * is released in each of its finish callbacks.
 */
package com.dallevan.workbench.util

import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment

import com.dallevan.workbench.app.App
import com.linkedin.android.litr.MediaTransformer
import com.linkedin.android.litr.TransformationListener
import com.linkedin.android.litr.TransformationOptions
import com.linkedin.android.litr.analytics.TrackTransformationInfo

import java.io.File
import java.util.Date

/**
 * 获取视频第一帧
 * 视频地址
 */
object VideoImg {

    /**
     * Single callback for getVideoFormat. It receives the written output path on completion, or
     * null when the input is null or the transform is cancelled or fails.
     */
    interface VideoListener {
        fun setPath(path: String?)
    }

    /**
     * Returns the frame that MediaMetadataRetriever.frameAtTime picks by default, or null. Any
     * exception from opening or reading the source is swallowed.
     */
    fun setPath(path: String?): Bitmap? { //传入视频地址 path
        var bitmap: Bitmap? = null
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(path ?: "")
            bitmap = mmr.frameAtTime
        } catch (e: Exception) {
        } finally {
            mmr.release()
        }
        return bitmap
    }

    fun getData(path: String?) {
        // Logs one line per codec with its name, its encoder flag and its MIME types, each
        // followed by a comma, e.g. "video/avc,video/hevc,".
        val mInfoCount = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        mInfoCount?.forEach { mediaCodecInfo ->
            val builder = StringBuilder()
            mediaCodecInfo.supportedTypes.forEach { type ->
                builder.append(type).append(",")
            }
            MLog.v("[MainActivity] -- MediaCodecInfo -- find MediaCodecInfo " + mediaCodecInfo.name +
                    " , isEncoder:" + mediaCodecInfo.isEncoder +
                    " , supportedTypes:" + builder.toString())
        }
    }

    fun getVideoFormat(videoPath: Uri?, videoListener: VideoListener) {
        // A null source is reported as null at once, and no transformer is created.
        if (videoPath == null) {
            videoListener.setPath(null)
            return
        }
        val retriever = MediaMetadataRetriever()
        var width:String? = null
        var height:String? = null
        try {
            // Errors here are only logged. The method goes on to the transform with whatever width
            // and height were read, which may be none.
            retriever.setDataSource(App.cxt!!, videoPath)

            // Get video MIME type
            val mimeType =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            height =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            width =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            MLog.v("Video MIME Type: $mimeType", width, height)
        } catch (e: Exception) {
            MLog.v("ERR", e)
            e.printStackTrace()
        } finally {
            retriever.release()
        }

        val mediaTransformer = MediaTransformer(App.cxt!!)
        val options = TransformationOptions.Builder()
            .build()

        // Each call writes a new file named VIDEO_ plus the current epoch milliseconds in the
        // app's external Downloads directory.
        val outVideoPath =
            "" + App.cxt!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "VIDEO_" + Date().time + ".mp4"

        val videoFormat = MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
            // The metadata strings are parsed here. A missing value falls back to 1000, and a
            // non-numeric one throws NumberFormatException outside the try above.
            setInteger(MediaFormat.KEY_WIDTH, width?.toInt() ?: 1000)
            setInteger(MediaFormat.KEY_HEIGHT, height?.toInt() ?: 1000)
            setInteger(MediaFormat.KEY_BIT_RATE, 5000000) // Bitrate in bps (5 Mbps)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5) // Keyframe interval in seconds
            setInteger(MediaFormat.KEY_FRAME_RATE, 30) // Frame rate (fps)
            // CodecProfileLevel.MPEGH3DAudioLevel1 is in neither the API 35 nor the API 36 framework;
            // 1 is level 1 (AVCLevel1) for this AVC format.
            setInteger(MediaFormat.KEY_LEVEL, 1)
            setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectMain)
        }

        // Starts the transform under the fixed id "1", which every listener callback receives
        // back.
        mediaTransformer.transform(
            "1",  // uniqueId
            videoPath,
            outVideoPath,
            videoFormat,
            null,
            object : TransformationListener {
                override fun onStarted(id: String) {
                    MLog.v("onStarted",id)
                }
                override fun onProgress(id: String, progress: Float) {}
                override fun onCompleted(id: String, infos: List<TrackTransformationInfo>?) {
                    MLog.v("onCompleted",id)
                    // The transformer is released before videoListener is notified with
                    // outVideoPath; cancel and error do the same but pass null.
                    mediaTransformer.release()
                    videoListener.setPath(outVideoPath)
                }
                override fun onCancelled(id: String, infos: List<TrackTransformationInfo>?) {
                    MLog.v("onCancelled",id)
                    mediaTransformer.release()
                    videoListener.setPath(null)
                }
                override fun onError(id: String, cause: Throwable?, errorInfos: List<TrackTransformationInfo>?) {
                    MLog.v("onError",id,cause?.message)
                    mediaTransformer.release()
                    videoListener.setPath(null)
                }
            },
            options
        )
    }

    /*
          获取外部SDCard图片文件
          把文件转换成uri
    */
    fun getImageStreamFromExternal(imageName: String?): Uri? {
        val imageFile = File(imageName)
        if (imageFile.exists()) {
            return Uri.fromFile(imageFile)
        }
        return null
    }

}
