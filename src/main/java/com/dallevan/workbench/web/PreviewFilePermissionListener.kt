package com.dallevan.workbench.web

import com.dallevan.workbench.util.PermissionUtils

/**
 * previewFile: with storage allowed, downloads {path, fileName} and then opens it.
 */
class PreviewFilePermissionListener(private val appJsCallBack: AppJsCallBack, private val json: String) : PermissionUtils.PermissionListener {
    override fun result(flag: Boolean) {
        if (flag) appJsCallBack.downloadFile2(json, true, true)
    }
}
