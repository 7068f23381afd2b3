/*
 * Requests storage access through PermissionX, with a progress dialog shown for the duration of
 * the request and a caller-supplied listener told of a full grant.
 */
package com.dallevan.workbench.util

import android.Manifest
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.dallevan.workbench.view.DialogUtils
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX

object PermissionUtils {
    fun external(flagmentActivity: FragmentActivity,listener:PermissionListener){
        // From API 30 (R) only the all-files permission is requested; below that, the legacy write
        // and read pair.
        val premission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//11
            arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }else{
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // The request callback dismisses this dialog on grant and on denial alike.
        DialogUtils.showMyDialog(flagmentActivity,1)
        PermissionX.init(flagmentActivity)
            .permissions(*premission)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList,"需要申请管理外部存储权限","同意","拒绝")
            }
            .request { allGranted, grantedList, deniedList ->
                DialogUtils.dismissMyDialong()
               // The listener only ever receives true; on any denial a toast is shown and the
               // listener is not called.
               if (allGranted){
                   listener.result(true)
               }else {
                   ToastUtil.showAtCenter(flagmentActivity,"您已拒绝存储权限！")
               }
            }
    }

    /**
     * Returns the legacy pair at every API level, unlike the choice made in external().
     */
    fun getExternal():Array<String>{
        return arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Kotlin's property form of getExternal(). */
    val external: Array<String>
        /**
         * The JvmName is required because the getter's default JVM name, getExternal, would clash
         * with the function above.
         */
        @JvmName("externalProp") get() = getExternal()

    interface PermissionListener{
        fun result(flag:Boolean)
    }
}
