/*
 * Moves files and bitmaps between content URIs, app storage and the system gallery. uriToFileApiQ
 * turns a file or content Uri into a local File, copying content into the cache directory.
 * imgToImg and saveBitmap write images under the app's external Pictures directory with
 * millisecond-timestamp names, and fileToPath exposes a File through FileProvider and grants read
 * access to two fixed packages. The methods share no state, but imgToImg and fileToPath read
 * App.cxt, which must be set before they run.
 */
package com.dallevan.workbench.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import com.dallevan.workbench.app.App
import com.hw.common.utils.toastUtils.ToastUtil

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date

object File0Utils {

    /**
     * Returns null for a null Uri or for any scheme other than file or content; an IOException
     * while opening or copying is only printed, so a failure before the assignment yields null.
     */
    fun uriToFileApiQ(uri: Uri?, context: Context?): File? {
        var file: File? = null
        //android10以上转换
        if (uri == null) {
            return file
        }
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            val path = uri.path
            file = File(path!!)
        } else if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            //把文件复制到沙盒目录
            val contentResolver: ContentResolver? = context?.contentResolver
            // The name is the current millis plus the extension mapped from the resolver's MIME
            // type; for example, image/jpeg at millis 1234 gives 1234.jpg.
            val displayName = "" + System.currentTimeMillis() + "." +
                    MimeTypeMap.getSingleton()
                        .getExtensionFromMimeType(contentResolver?.getType(uri))
            try {
                val `is`: InputStream? = contentResolver?.openInputStream(uri)
                val cache = File(context?.cacheDir?.absolutePath, displayName)
                val fos = FileOutputStream(cache)
                // android.os.FileUtils.copy exists only from API 29, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileUtils.copy(`is`!!, fos)
                }
                file = cache
                try {
                    fos.close()
                    `is`?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }

    fun imgToImg(path: String): String {
        // Redraws the decoded image onto a new ARGB_8888 bitmap of the same size and saves it as
        // JPEG at quality 90; the path is returned even when the write throws, because the
        // IOException is only printed.
        val bitmap = BitmapFactory.decodeFile(File(path).absolutePath)
        val bmRotate = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bmRotate)
        canvas.drawColor(Color.TRANSPARENT)
        val paint = Paint()
        paint.isAntiAlias = true
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        val imagesDir = (App.cxt!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            .toString() + File.separator + "IMG_" + Date().time
                + ".jpg")
        try {
            val os = FileOutputStream(File(imagesDir))
            // 保存成jpg格式
            bmRotate.compress(Bitmap.CompressFormat.JPEG, 90, os)
            os.flush()
            os.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return imagesDir
    }

    fun fileToPath(context: Context, file: File): String {
        // The authority is the package name plus .fileprovider; it must match a FileProvider
        // declared in the manifest whose paths cover the file, or getUriForFile throws.
        val contentUri: Uri = FileProvider.getUriForFile(
            context,
            App.cxt!!.getPackageName() + ".fileprovider",
            file
        )
        context.grantUriPermission("com.ss.android.ugc.aweme", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission("com.ss.android.ugc.aweme.lite", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return contentUri.toString()
    }

    fun saveBitmap(activity: Context, bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        val fileName = "${System.currentTimeMillis()}code.png"
        val storePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + fileName
        val appDir = File(storePath)
        try {
            val fos = FileOutputStream(appDir)
            //通过io流的方式来压缩保存图片
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        //将图片文件添加到系统相册中
        try {
            // This is reached only when the file was written; the toast is shown only if
            // insertImage does not throw.
            MediaStore.Images.Media.insertImage(activity.contentResolver, appDir.absolutePath, fileName, null)
            ToastUtil.show(activity, "已保存至相册")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        //发广播更新系统相册
        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(appDir.path))))
    }

}
