package com.dallevan.workbench.web

import com.dallevan.workbench.util.PermissionUtils

/**
 * saveImage: with storage allowed, downloads the file into the gallery.
 */
class SaveImagePermissionListener(private val appJsCallBack: AppJsCallBack, private val json: String) : PermissionUtils.PermissionListener {
    override fun result(flag: Boolean) {
        if (!flag) return
        appJsCallBack.downloadFile3(json)
    }
}
