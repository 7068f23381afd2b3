package com.dallevan.workbench.util

import android.content.Context
import android.os.Build
import com.hw.common.CommonAppConfig

/**
 * Device and app facts sent with the statistics and login requests.
 */
object DevicesInfo {

    /** Android release, e.g. "14". */
    fun getDeviceAndroidVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getDeviceBrand(): String = Build.BRAND ?: ""

    fun getDeviceModel(): String = Build.MODEL ?: ""

    /** The app's versionName (CommonAppConfig's), "" when unknown. */
    fun getVerName(context: Context): String = CommonAppConfig.getInstance().version ?: ""

    /** The app's package name. */
    fun getBaoming(context: Context): String = context.packageName
}
