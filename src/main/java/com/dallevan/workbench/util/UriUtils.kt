/*
 * Resolves a Uri to a local File: file Uris map straight to their path, and content Uris are first
 * looked up in the provider's data column and, when that gives no existing non-empty file, copied
 * into the app cache directory under the provider's display name. Read and copy failures are
 * caught and yield null rather than an exception.
 */
package com.dallevan.workbench.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object UriUtils {

    /**
     * @param uri
     * Uri to get the real path from
     * @param context
     */
    @JvmStatic
    fun getFileFromUri(uri: Uri?, context: Context): File? {
        return if (uri == null) {
            null
        } else when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                val path = uri.path
                if (path?.isNotEmpty() == true) File(path) else null
            }
            ContentResolver.SCHEME_CONTENT -> {
                getFileFromContentUri(uri, context)
            }
            else -> null
        }
    }

    private fun getFileFromContentUri(contentUri: Uri?, context: Context): File? {
        return if (contentUri == null) {
            null
        } else {
            var file: File? = null

            var subStringUrl: String? = null
            // Asks for the file path column and the display name; the name is only used to name
            // the cache copy.
            val columns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
            val cursor = context.contentResolver.query(contentUri, columns, null, null, null)

            if (cursor != null) {
                // The result of moveToFirst is not checked; on an empty cursor the getString calls
                // throw and are caught, leaving the path null.
                cursor.moveToFirst()
                try {
                    subStringUrl = cursor.getString(cursor.getColumnIndex(columns[0]))
                } catch (e: Exception) {}

                // An empty cursor or one without a display name gives "", which copies nothing.
                val displayName = try { cursor.getString(cursor.getColumnIndex(columns[1])) } catch (e: Exception) { "" }

                cursor.close()

                if (!TextUtils.isEmpty(subStringUrl)) {
                    file = File(subStringUrl!!)
                }

                // 无法直接访问路径时，复制到缓存目录
                if (file == null || !file.exists() || file.length() <= 0 || TextUtils.isEmpty(subStringUrl)) {
                    subStringUrl = getPathFromInputStreamUri(context, contentUri, displayName)
                }

                // After a successful copy file points at the cache copy; if the copy failed, file
                // keeps the value built from the data column.
                if (!TextUtils.isEmpty(subStringUrl)) {
                    file = File(subStringUrl!!)
                }
            }

            file
        }
    }

    /***
     * get file path from InputStreamUri
     *
     * @param context
     * context
     * @param uri
     * inputStreamUri
     * @param displayName
     * display name
     * @return file path
     */
    private fun getPathFromInputStreamUri(
        context: Context,
        uri: Uri,
        displayName: String
    ): String? {
        var filePath: String? = null

        // A Uri without an authority is not opened, so the result stays null.
        if (uri.authority != null) {

            var inputStream: InputStream? = null

            try {

                inputStream = context.contentResolver.openInputStream(uri)

                val file = createTemporalFileFrom(context, inputStream, displayName)

                if (file != null) {

                    filePath = file.path

                }
            } catch (e: Exception) {

            } finally {

                try {

                    inputStream?.close()

                } catch (ignored: Exception) {

                }
            }
        }

        return filePath
    }

    /***
     * create temporal File From uri
     *
     * @param context
     * context
     * @param inputStream
     * inputStream
     * @param displayName
     * displayName
     * @return File
     */
    @Throws(IOException::class)
    private fun createTemporalFileFrom(
        context: Context,
        inputStream: InputStream?,
        displayName: String
    ): File? {
        if (inputStream == null) {

            return null
        }

        var targetFile: File? = null

        val buffer = ByteArray(8 * 1024)

        // File(displayName).name keeps only the last path segment, so a name like "a/b.jpg"
        // becomes "b.jpg" directly inside cacheDir.
        targetFile = File(context.cacheDir, File(displayName).name)

        // Rejects any name that does not resolve to a direct child of the cache directory, such as
        // "..", which would otherwise point at cacheDir's parent.
        if (targetFile.canonicalFile.parentFile != context.cacheDir.canonicalFile) {

            return null
        }

        // An older copy with the same name is replaced, so two Uris with the same display name
        // share one cache file.
        if (targetFile.exists()) {

            targetFile.delete()

        }

        val outputStream = FileOutputStream(targetFile)

        var read = -1

        // Reads 8 KB chunks until read returns -1; the caller, not this method, closes
        // inputStream.
        while (true) {

            read = inputStream.read(buffer)

            if (read == -1) {

                break
            }

            outputStream.write(buffer, 0, read)
        }

        outputStream.flush()

        try {

            outputStream.close()

        } catch (e: IOException) {

            e.printStackTrace()
        }

        return targetFile
    }
}
