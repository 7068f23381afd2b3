/*
 * Runs when the phone permission request ends: it always closes the notice dialog, then dials the
 * number only if nothing was denied, and otherwise shows a toast.
 */
package com.dallevan.workbench.web

import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.view.DialogUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.permission.base.IPermission
import com.hw.common.utils.toastUtils.ToastUtil

/**
 * callPhone: closes the permission notice and, once calling is allowed, dials the page's number.
 */
class CallPhonePermissionListener(private val appJsCallBack: AppJsCallBack, private val mobile: String) : OnPermissionCallback {
    override fun onResult(grantedList: List<IPermission>, deniedList: List<IPermission>) {
        DialogUtils.dismissMyDialong()
        // One denied entry fails the whole request, even when the others were granted.
        if (deniedList.isNotEmpty()) {
            ToastUtil.showAtCenter(appJsCallBack.agentWebUtils.baseActivity, "获取电话权限失败")
            return
        }
        APPUtils.callPhone(mobile)
    }
}
