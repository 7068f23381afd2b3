/*
 * Adds a video file to the device's media store so that it shows up in the gallery. From Android Q
 * on, it creates a pending entry under Movies, copies the file's bytes into it, and then clears
 * the pending flag. Before Q, the entry points at the file where it already lies, and nothing is
 * copied.
 */
package com.dallevan.workbench.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object MUtils {

    /**
     * Puts a downloaded video into the gallery (Movies) through MediaStore and returns its uri;
     * the file's own uri when MediaStore refuses it.
     */
    fun saveVideoToGallery(context: Context?, file: File, name: String, description: String): Uri {
        // Without a context there is no resolver, so nothing is inserted and the caller gets the
        // file's own uri.
        val resolver = context?.contentResolver ?: return Uri.fromFile(file)
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, name)
            put(MediaStore.Video.Media.TITLE, name)
            put(MediaStore.Video.Media.DESCRIPTION, description)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            // DATE_ADDED is stored in seconds, so the millisecond clock is divided: 12345 ms
            // becomes 12.
            put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        // Before Q there is no copy step, so the DATA column must hold the real path of the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
            values.put(MediaStore.Video.Media.IS_PENDING, 1)
        } else {
            @Suppress("DEPRECATION")
            values.put(MediaStore.Video.Media.DATA, file.absolutePath)
        }
        // An insert that throws and one that returns null both end in the file-uri fallback.
        val uri = try {
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            null
        } ?: return Uri.fromFile(file)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                // The values are cleared so that the update changes only IS_PENDING, which makes
                // the finished video visible to other apps.
                values.clear()
                values.put(MediaStore.Video.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            } catch (e: Exception) {
                // A failed copy would leave an empty pending entry behind, so it is deleted before
                // falling back.
                resolver.delete(uri, null, null)
                return Uri.fromFile(file)
            }
        }
        return uri
    }
}
