/*
 * Copies the body to the file in 8 KB chunks on the calling dispatcher and switches to Main only
 * for UI work. Progress reaches the dialog only when the whole percentage changes. An exception
 * ends the copy and is logged, and the dialog is closed on Main in every case. After that comes
 * either a failure toast, or the saved path, which is also opened when type is "1".
 */
package com.dallevan.workbench.web

import com.dallevan.workbench.dialog.ProgressDialog
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.OpenFileUtils
import com.hw.common.utils.toastUtils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File

/**
 * Writes the streamed body to targetPath/fileName, showing the progress in dialog. When it is
 * done the dialog closes and the saved path is shown; type "1" also opens the file, as
 * previewFile does.
 */
suspend fun downStream2Block(
    body: ResponseBody,
    targetPath: String,
    fileName: String,
    appJsCallBack: AppJsCallBack,
    dialog: ProgressDialog,
    type: String
) {
    val activity = appJsCallBack.agentWebUtils.baseActivity
    val file = File(targetPath, fileName)
    val ok = try {
        // contentLength is -1 when the length is unknown; then the dialog gets no progress and
        // only the final result is shown.
        val total = body.contentLength()
        var done = 0L
        var lastProgress = -1
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                    done += read
                    if (total > 0) {
                        // For example 30,000 of 120,000 bytes gives 25; a following chunk that
                        // still rounds down to 25 sends no update.
                        val progress = (done * 100 / total).toInt()
                        if (progress != lastProgress) {
                            lastProgress = progress
                            withContext(Dispatchers.Main) { dialog.updataProgress(progress) }
                        }
                    }
                }
            }
        }
        true
    } catch (e: Exception) {
        MLog.v("downStream2Block", e.message)
        false
    }
    withContext(Dispatchers.Main) {
        dialog.dismiss()
        if (!ok) {
            ToastUtil.showAtCenter(activity, "文件下载失败")
            return@withContext
        }
        ToastUtil.showLong(activity, "文件已保存：" + file.path)
        // A null intent and a failed start both lead to the same toast.
        if (type == "1") {
            val intent = OpenFileUtils.openFile(file.path)
            if (intent != null) {
                try {
                    activity?.startActivity(intent)
                } catch (e: Exception) {
                    ToastUtil.showAtCenter(activity, "打开不了本文件！")
                }
            } else {
                ToastUtil.showAtCenter(activity, "打开不了本文件！")
            }
        }
    }
}
