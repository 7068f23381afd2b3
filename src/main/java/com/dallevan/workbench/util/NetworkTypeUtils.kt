/*
 * Finds the kind of the active network and turns it into the name sent with the statistics.
 * getNetworkState reads the active NetworkInfo and maps it to one of the codes below. getNetName
 * then maps that code to a label, so a caller passes the result of the first into the second.
 */
package com.dallevan.workbench.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * The kind of the active network, as a state code and as the name sent with the statistics.
 */
object NetworkTypeUtils {
    /**
     * getNetName treats any value outside these codes the same as NETWORK_NONE and labels it
     * "无网络".
     */
    const val NETWORK_NONE = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_2G = 2
    const val NETWORK_3G = 3
    const val NETWORK_4G = 4
    const val NETWORK_5G = 5
    const val NETWORK_MOBILE = 6

    @Suppress("DEPRECATION")
    fun getNetworkState(context: Context): Int {
        // When the connectivity service cannot be had, the result is NETWORK_NONE.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NETWORK_NONE
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) return NETWORK_NONE
        if (info.type == ConnectivityManager.TYPE_WIFI) return NETWORK_WIFI
        // A connected network that is neither Wi-Fi nor mobile gets NETWORK_MOBILE, so its label
        // is "移动网络".
        if (info.type != ConnectivityManager.TYPE_MOBILE) return NETWORK_MOBILE
        // The mobile subtype decides the generation. For example, NETWORK_TYPE_HSPAP gives 3 and
        // NETWORK_TYPE_LTE gives 4. Any subtype not listed here falls through to NETWORK_MOBILE.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> NETWORK_2G
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> NETWORK_3G
            TelephonyManager.NETWORK_TYPE_LTE -> NETWORK_4G
            TelephonyManager.NETWORK_TYPE_NR -> NETWORK_5G
            else -> NETWORK_MOBILE
        }
    }

    fun getNetName(state: Int): String {
        return when (state) {
            NETWORK_WIFI -> "WiFi"
            NETWORK_2G -> "2G"
            NETWORK_3G -> "3G"
            NETWORK_4G -> "4G"
            NETWORK_5G -> "5G"
            NETWORK_MOBILE -> "移动网络"
            else -> "无网络"
        }
    }
}
