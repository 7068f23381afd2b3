/*
 * Turns a local file path into an Intent that asks another app to view or share the file, choosing
 * the MIME type from the text after the last dot. openFile checks that the file exists, then
 * dispatches on the lowercased extension to one of the private builders, each of which wraps the
 * file in a Uri from getNewUri. getNewUri reads App.cxt, so App.cxt must be set before any builder
 * runs on API 24 and above. The object also maps extensions to icon drawables and builds view
 * Intents for URL strings without touching the file system.
 */
package com.dallevan.workbench.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import java.io.File
import java.util.Locale

object OpenFileUtils {

    private val videoList = arrayListOf("3gp","mp4","mov","m4v","avi","m3u8","wav","ogg","mid","xmf")

    /**
     * Checked after videoList in openFile, so an extension listed in both would go to the video
     * builder; gif is here as well as in gifList.
     */
    private val imgList = arrayListOf("jpg","gif","png","jpeg","bmp","heic")

    private val gifList = arrayListOf("gif")

    /**
     * Takes the text after the last dot, or the whole string when there is no dot (lastIndexOf
     * gives -1, so substring starts at 0), then lowercases it; e.g. "a/B.GIF" gives "gif" and
     * true.
     */
    fun isGif(filePath: String):Boolean{
        return gifList.contains(filePath.substring(filePath.lastIndexOf(".") + 1).lowercase(Locale.getDefault()))
    }

    /**
     * Uses the same extension extraction as isGif against videoList; a dot only in a directory
     * name, as in "v1.0/clip", yields "0/clip" and false.
     */
    fun isVideo(filePath: String):Boolean{
        return videoList.contains(filePath.substring(filePath.lastIndexOf(".") + 1).lowercase(
            Locale.getDefault()))
    }

    /**
     * Returns null when nothing exists at filePath. Otherwise flag=true skips extension matching
     * and builds a share Intent. Branch order matters: video is tested before image, and any
     * unlisted extension falls to getOtherFileIntent, e.g. "notes.md" becomes application/md.
     */
    @JvmStatic
    fun openFile(filePath: String,flag:Boolean = false): Intent? {
        if (!File(filePath).exists()){
            return null
        }
        val type = filePath.substring(filePath.lastIndexOf(".") + 1).lowercase(Locale.getDefault())
        when{
            flag -> return getOtherFileIntent0(filePath)
            videoList.contains(type) -> return getVideoFileIntent(filePath)
            imgList.contains(type) -> return getImageFileIntent(filePath)
            type == "apk" -> return getApkFileIntent(filePath)
            type == "ppt" || type == "pptx" -> return getPptFileIntent(filePath)
            type == "xls" || type == "xlsx" || type == "csv" -> return getExcelFileIntent(filePath)
            type == "doc" || type == "docx" || type == "rtf" -> return getWordFileIntent(filePath)
            type == "pdf" -> return getPdfFileIntent(filePath)
            type == "chm" -> return getChmFileIntent(filePath)
            type == "txt" -> return getTextFileIntent(filePath)
            else -> return getOtherFileIntent(filePath)
        }
    }

    /**
     * Share Intent with a wildcard type that carries the file Uri as EXTRA_STREAM instead of as
     * data; openFile uses it when flag is true.
     */
    private fun getOtherFileIntent0(filePath: String): Intent? {
      return  Intent(Intent.ACTION_SEND).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            //设置类型
            type = "*/*"
            //设置分享的资源
            putExtra(Intent.EXTRA_STREAM, getNewUri(File(filePath)))
        }
    }

    /**
     * Fallback for unknown extensions; it builds the MIME type as "application/" plus the
     * extension.
     */
    private fun getOtherFileIntent(filePath: String): Intent? {
        // Re-extracts the extension without lowercasing, so the type keeps the path's case, e.g.
        // "a.Zip" gives application/Zip.
        val type = filePath.substring(filePath.lastIndexOf(".") + 1)
       return Intent("android.intent.action.VIEW").apply {
           addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri = getNewUri(File(filePath))
           flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            setDataAndType(uri, "application/$type")
        }
    }

    private fun getAllIntent(filePath: String): Intent {
        val file = File(filePath)
        return Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            action = Intent.ACTION_VIEW
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION // 临时授权
            flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            setDataAndType(getNewUri(file), "*/*")
        }
    }

    /**
     * Uses the package-archive MIME type so that installer activities registered for that type can
     * handle .apk files.
     */
    private fun getApkFileIntent(filePath: String): Intent {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri = getNewUri(File(filePath))
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            setDataAndType(uri, "application/vnd.android.package-archive")
        }
    }

    private fun getVideoFileIntent(filePath: String): Intent {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val uri = getNewUri(File(filePath))
            setDataAndType(uri, "video/*")
        }
    }



    private fun getAudioFileIntent(filePath: String): Intent? {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("oneshot", 0);
            putExtra("configchange", 0);
            val uri = getNewUri(File(filePath))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                putExtra(Intent.EXTRA_STREAM, uri)
                type = "audio/*"
            }else{
                setDataAndType(uri, "audio/*")
            }
        }
    }

    private fun getImageFileIntent(filePath: String): Intent? {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val uri = getNewUri(File(filePath))
            setDataAndType(uri, "image/*")
        }
    }

    /**
     * Both ppt and pptx get the older PowerPoint MIME type.
     */
    private fun getPptFileIntent(filePath: String): Intent? {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val uri = getNewUri(File(filePath))
            setDataAndType(uri, "application/vnd.ms-powerpoint")
        }
    }

    /**
     * xls, xlsx and csv all share this Excel MIME type.
     */
    private fun getExcelFileIntent(filePath: String): Intent? {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val uri = getNewUri(File(filePath))
            setDataAndType(uri, "application/vnd.ms-excel")
        }
    }

    /**
     * doc, docx and rtf all share the msword MIME type.
     */
    private fun getWordFileIntent(filePath: String): Intent? {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val uri = getNewUri(File(filePath))
            setDataAndType(uri, "application/msword")
        }
    }

    /**
     * Only the chm extension reaches this builder.
     */
    private fun getChmFileIntent(filePath: String): Intent? {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val uri = getNewUri(File(filePath))
            setDataAndType(uri, "application/x-chm")
        }
    }

    /**
     * Only the txt extension reaches this builder; other text-like extensions go to the fallback.
     */
    private fun getTextFileIntent(filePath: String): Intent {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val uri = getNewUri(File(filePath))
            setDataAndType(uri, "text/plain")
        }
    }

    /**
     * Only the pdf extension reaches this builder.
     */
    private fun getPdfFileIntent(filePath: String): Intent? {
        return Intent("android.intent.action.VIEW").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri = getNewUri(File(filePath))
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            setDataAndType(uri, "application/pdf")
        }
    }

    /**
     * From API 24 (N) it returns a content Uri from the FileProvider whose authority is the
     * package name plus ".fileprovider"; that authority must match a declared provider, and the
     * file must sit under its configured paths, or getUriForFile throws. Earlier versions get a
     * plain file Uri. A null App.cxt makes the !! throw.
     */
    private fun getNewUri(file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            FileProvider.getUriForFile(App.cxt!!, App.cxt!!.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    @JvmStatic
    fun openVideo(context: Context?, url: String?) {
        // The extension comes from the URL text; an unknown extension gives a null MIME type,
        // leaving only the data Uri. A null context means nothing starts.
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), mimeType)
        context?.startActivity(intent)
    }

    /**
     * Resolves the Uri and type the same way as openVideo, but logs the URL and returns the Intent
     * for the caller to start.
     */
    @JvmStatic
    fun openVideoFileIntent(url: String?):Intent {
        MLog.v("呵呵",url)
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), mimeType)
        return intent
    }


    /**
     * Groups formats onto shared icons (csv shows the doc icon, wav the mp4 icon). A null url
     * gives a null format and, like any unlisted extension such as heic or apk, falls to the
     * zip_rar_7z icon.
     */
    @JvmStatic
    fun getFileImg(url:String?):Int{
        val format = url?.substring(url.lastIndexOf(".") + 1)?.lowercase(Locale.getDefault())
        return when(format){
            "3gp" ->R.drawable.mp4
            "avi" ->R.drawable.mp4
            "bmp" ->R.drawable.jpg
            "cad" ->R.drawable.cad
            "chm" ->R.drawable.txt
            "csv" ->R.drawable.doc
            "doc" ->R.drawable.doc
            "dwg" ->R.drawable.cad
            "gif" ->R.drawable.jpg
            "jpg" ->R.drawable.jpg
            "m4v" ->R.drawable.mp4
            "mid" ->R.drawable.mp4
            "mp4" ->R.drawable.mp4
            "mov" ->R.drawable.mp4
            "ogg" ->R.drawable.mp4
            "pdf" ->R.drawable.pdf
            "png" ->R.drawable.jpg
            "ppt" ->R.drawable.ppt
            "psd" ->R.drawable.psd
            "rtf" ->R.drawable.doc
            "txt" ->R.drawable.txt
            "wav" ->R.drawable.mp4
            "xls" ->R.drawable.xlsx
            "xmf" ->R.drawable.mp4
            "docx" ->R.drawable.doc
            "jpeg" ->R.drawable.jpg
            "m3u8" ->R.drawable.mp4
            "pptx" ->R.drawable.ppt
            "xlsx" ->R.drawable.xlsx
            else ->R.drawable.zip_rar_7z
        }
    }



}
