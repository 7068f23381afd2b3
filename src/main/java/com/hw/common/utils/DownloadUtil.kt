package com.hw.common.utils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads a URL into a directory with OkHttp. The listener is called on OkHttp's thread, so
 * callers switch to the UI thread themselves. The variants differ only in the target file name.
 */
class DownloadUtil {

    /**
     * Keeps the URL's own file name (e.g. index.html).
     */
    fun download(url: String?, saveDir: String, listener: DownloadListener) {
        start(url, saveDir, urlName(url), listener)
    }

    /**
     * A fresh time-stamped name with the URL's extension, so repeated saves of one URL to the
     * gallery don't overwrite each other.
     */
    fun download3(url: String?, saveDir: String, listener: DownloadListener) {
        start(url, saveDir, System.currentTimeMillis().toString() + urlExtension(url), listener)
    }

    /**
     * The name the page gave; the URL's name when it gave none, and the URL's extension when the
     * name has none.
     */
    fun download4(url: String?, saveDir: String, fileName: String?, listener: DownloadListener) {
        val name = when {
            fileName.isNullOrEmpty() -> urlName(url)
            fileName.contains(".") -> fileName
            else -> fileName + urlExtension(url)
        }
        start(url, saveDir, name, listener)
    }

    /**
     * The update package, always saved as gani.apk (the name APPUtils.installApk opens).
     */
    fun download5(url: String?, saveDir: String, listener: DownloadListener) {
        start(url, saveDir, "gani.apk", listener)
    }

    private fun start(url: String?, saveDir: String, fileName: String, listener: DownloadListener) {
        val request = try {
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            listener.onDownloadFailed()
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    response.close()
                    listener.onDownloadFailed()
                    return
                }
                val dir = File(saveDir)
                if (!dir.exists()) dir.mkdirs()
                val file = File(dir, fileName)
                try {
                    val total = body.contentLength()
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buf = ByteArray(8192)
                            var sum = 0L
                            var len = input.read(buf)
                            while (len != -1) {
                                output.write(buf, 0, len)
                                sum += len
                                if (total > 0) listener.onDownloading((sum * 100 / total).toInt())
                                len = input.read(buf)
                            }
                            output.flush()
                        }
                    }
                } catch (e: Exception) {
                    file.delete()
                    listener.onDownloadFailed()
                    return
                } finally {
                    response.close()
                }
                listener.onDownloadSuccess(file.path)
            }
        })
    }

    private fun urlName(url: String?): String {
        val name = (url ?: "").substringBefore('?').substringAfterLast('/').substringBefore('#')
        return if (name.isEmpty()) "file_" + System.currentTimeMillis() else name
    }

    private fun urlExtension(url: String?): String {
        val name = urlName(url)
        return if (name.contains('.')) "." + name.substringAfterLast('.') else ""
    }

    interface DownloadListener {
        /**
         * @param path the saved file
         */
        fun onDownloadSuccess(path: String)

        /**
         * @param progress 0..100
         */
        fun onDownloading(progress: Int)

        fun onDownloadFailed()
    }

    companion object {
        private val client = OkHttpClient()
    }
}
