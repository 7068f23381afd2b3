package com.dallevan.workbench.web

import android.content.Intent
import com.dallevan.workbench.util.PermissionUtils
import com.hw.common.base.BaseActivity

/**
 * getFile: once storage may be read, opens the system file picker. The picked file comes back to
 * the hosting activity's onActivityResult under REQUEST_CODE_CHOOSEFILE, which checks it against
 * the page's filterType and uploads it.
 */
class GetFilePermissionListener(private val appJsCallBack: AppJsCallBack) : PermissionUtils.PermissionListener {
    override fun result(flag: Boolean) {
        if (!flag) return
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        appJsCallBack.agentWebUtils.baseActivity?.startActivityForResult(intent, BaseActivity.REQUEST_CODE_CHOOSEFILE)
    }
}
