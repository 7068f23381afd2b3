/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize adds
 * up the recursive sizes of both and formats the sum. clearAllCache deletes everything inside both
 * but keeps the directories themselves.
 */
package com.dallevan.workbench.util

import android.content.Context
import java.io.File
import java.math.BigDecimal

/**
 * The app's cache: the internal and external cache dirs (WebView keeps its HTTP cache there too).
 */
object CacheDataManager {

    /** Total size, formatted like "0K", "1.25MB". */
    fun getTotalCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        // externalCacheDir is null when there is no external storage, and folderSize counts that
        // as 0.
        size += folderSize(context.externalCacheDir)
        return formatSize(size.toDouble())
    }

    fun clearAllCache(context: Context) {
        deleteContents(context.cacheDir)
        deleteContents(context.externalCacheDir)
    }

    private fun deleteContents(dir: File?) {
        // Only the children are deleted, so the cache directory itself stays. A null dir, or one
        // whose listing fails, is left alone.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun folderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        // listFiles returns null on an I/O error, and that directory then counts as 0 bytes.
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    private fun formatSize(size: Double): String {
        val kb = size / 1024
        // Under 1 KB the result is "0K", with no decimals and no "KB".
        if (kb < 1) return "0K"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = kb
        var i = 0
        // Example: 1,572,864 bytes is 1536 KB, which is divided once and becomes "1.50MB". The
        // loop stops at TB.
        while (value >= 1024 && i < units.size - 1) {
            value /= 1024
            i++
        }
        return BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i]
    }
}
