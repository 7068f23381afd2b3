package com.dallevan.workbench.util

import android.content.Context
import android.os.Build

/**
 * Device and app facts sent with the statistics and login requests.
 */
object DevicesInfo {

    /** Android release, e.g. "14". */
    fun getDeviceAndroidVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getDeviceBrand(): String = Build.BRAND ?: ""

    fun getDeviceModel(): String = Build.MODEL ?: ""

    /** The app's versionName, "" when unknown. */
    fun getVerName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** The app's package name. */
    fun getBaoming(context: Context): String = context.packageName
}
