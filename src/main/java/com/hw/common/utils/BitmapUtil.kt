/*
 * Provides one lazily created shared instance that decodes image files, writes bitmaps to disk as
 * full-quality JPEGs, adds saved files to the MediaStore, and turns a base64 data string into a
 * bitmap. Construction reads resources from CommonAppContext.sInstance, so that context must be
 * set before instance is first read. Errors while writing are caught and printed, and callers see
 * them only as a null path or false.
 */
package com.hw.common.utils

import android.content.ContentValues
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.util.Base64
import com.hw.common.CommonAppContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference

class BitmapUtil private constructor() {

    private val mResources: Resources
    private val mOptions: BitmapFactory.Options

    /**
     * The !! makes the first read of instance throw if CommonAppContext.sInstance is still null.
     */
    init {
        val context = CommonAppContext.sInstance
        mResources = context!!.resources
        mOptions = BitmapFactory.Options()
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565
        mOptions.inDither = true
        mOptions.inSampleSize = 1
    }

    /**
     * The soft reference is read straight after it is made, so this returns the decode result,
     * which is null when BitmapFactory cannot decode the file.
     */
    fun decodeBitmap(file: File): Bitmap? {
        val bitmap = SoftReference(BitmapFactory.decodeFile(file.absolutePath))
        return bitmap.get()
    }

    fun saveBitmap(bitmap: Bitmap): String? {
        val context = CommonAppContext.sInstance!!
        // Uses the internal files directory when getExternalFilesDir returns null.
        val f = File(context.getExternalFilesDir(null) ?: context.filesDir, "camera")
        if (!f.exists()) {
            f.mkdirs()
        }
        var path: String? = null
        // path stays null unless compress and flush both finish, so a null return means the write
        // failed.
        val imageFile = File(f, DateFormatUtil.getCurTimeString() + ".jpg")
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            path = imageFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on success and failure alike; an error while closing is only printed and does
            // not change the result.
            try {
                if (out != null)
                    out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return path
    }

    /**
     * Unlike the other overload, the caller picks the target file, and a successful write is also
     * added to the MediaStore. The result stays true even if that insert fails, because
     * saveImageInfo catches its own errors.
     */
    fun saveBitmap(bitmap: Bitmap, imageFile: File): Boolean {
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            saveImageInfo(imageFile)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (out != null)
                    out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return false
    }

    companion object {
        private var sInstance: BitmapUtil? = null
        val instance: BitmapUtil?
            get() {
                if (sInstance == null)
                    // The second check inside the lock keeps two racing threads from both
                    // constructing an instance.
                    synchronized(BitmapUtil::class.java) {
                        if (sInstance == null)
                            sInstance = BitmapUtil()
                    }
                return sInstance
            }

        /**
         * Call this after the file is written, because SIZE is read from the file length at that
         * moment.
         */
        fun saveImageInfo(imageFile: File) {
            try {
                val fileName = imageFile.name
                val dateTaken = System.currentTimeMillis()
                val values = ContentValues()
                values.put(MediaStore.Images.Media.TITLE, fileName)
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken)
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken)
                values.put(MediaStore.Images.ImageColumns.DATA, imageFile.absolutePath)
                values.put(MediaStore.Images.ImageColumns.SIZE, imageFile.length())
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
                CommonAppContext.sInstance!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * 将base64转换为bitmap
         *
         * @param base64Data base64
         * @return bitmap
         */
        fun getBitmap(base64Data: String?): Bitmap? {// 去掉固定前缀
            // Only input containing this exact jpg prefix is decoded. Null input or any other
            // prefix, such as a png data URL, returns null. Base64.decode throws on malformed
            // text, and that is not caught here.
            if (base64Data != null && base64Data.contains("data:image/jpg;base64,")) {
                val suBase64 = base64Data.replace("data:image/jpg;base64,", "")
                val bytes = Base64.decode(suBase64, Base64.DEFAULT)
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
            return null
        }
    }
}
