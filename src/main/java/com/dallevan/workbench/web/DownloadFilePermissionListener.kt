package com.dallevan.workbench.web

import com.dallevan.workbench.util.PermissionUtils

/**
 * downloadFile: with storage allowed, downloads {path, fileName} into the download centre.
 */
class DownloadFilePermissionListener(private val appJsCallBack: AppJsCallBack, private val json: String) : PermissionUtils.PermissionListener {
    override fun result(flag: Boolean) {
        if (flag) appJsCallBack.downloadFile2(json, true)
    }
}
