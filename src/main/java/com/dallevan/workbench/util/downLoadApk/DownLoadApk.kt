/*
 * Requests external-storage permission, downloads an APK into the app's external Downloads
 * directory while showing a progress dialog, then starts installation. download is the entry
 * point. downloadApk does the work and moves every DownloadUtil callback onto the activity's UI
 * thread.
 */
package com.dallevan.workbench.util.downLoadApk

import com.dallevan.workbench.dialog.ProgressDialog
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.hw.common.base.BaseActivity
import com.hw.common.utils.DownloadUtil
import com.hw.common.utils.toastUtils.ToastUtil

import android.os.Environment

import java.io.File

object DownLoadApk {

    fun download(link: String?,activity: BaseActivity){
        // downloadApk runs from the permission callback for either value of flag.
        PermissionUtils.external(activity,object : PermissionUtils.PermissionListener{
            override fun result(flag: Boolean) {
                downloadApk(link,activity)
            }
        })
    }

    private fun downloadApk(path:String?,activity: BaseActivity){
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws before any dialog is shown.
        val targetPath = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path + "/"

        val prgDialog = ProgressDialog(activity)
        // Being non-cancelable keeps the dialog up until the success or failure callback dismisses
        // it.
        prgDialog.setCancelable(false)
        prgDialog.show()

        val targetFile = File(targetPath)
        if (!targetFile.exists()) {
            targetFile.mkdirs()
        }
        MLog.v("path:"+path+", targetPath:"+targetPath)
        DownloadUtil().download5(path, targetPath, object : DownloadUtil.DownloadListener {
            override fun onDownloadSuccess(path2: String) {
                // Each listener callback touches views, so it is run through runOnUiThread.
                activity.runOnUiThread(Runnable {
                    MLog.v("path:"+path2)
                    activity.disMissLoadingDialog()
                    prgDialog.dismiss()
                    // installApk is given only the activity, not path2.
                    APPUtils.installApk(activity)
                })
            }

            override fun onDownloading(progress: Int) {
                activity.runOnUiThread(Runnable {
                    prgDialog.updataProgress(progress)
                })
            }

            override fun onDownloadFailed() {
                activity.runOnUiThread(Runnable {
                    activity.disMissLoadingDialog()
                    ToastUtil.showAtCenter(activity,"安装包下载失败")
                    prgDialog.dismiss()
                })
            }
        })

    }

}
