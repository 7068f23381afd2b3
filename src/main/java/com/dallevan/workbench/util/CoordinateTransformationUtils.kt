/*
 * Launches routing in one of four external map apps, or reports whether one fixed package is
 * present. Each goNavi method follows the same path: it asks Utils.isAvilible about the target
 * package, builds that app's own URI with the destination lat and lon pasted in as text, pins the
 * intent to that package and starts it, and otherwise shows a toast. No state is shared, so
 * callers simply pick the method for the app the user chose.
 */
package com.dallevan.workbench.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.hw.common.utils.toastUtils.ToastUtil

object CoordinateTransformationUtils {

    /**
     * lat and lon are concatenated as they are, so a null lat puts the text null into the query.
     */
    fun goNaviByGoogleMap(context: Context, lat: String?, lon: String) {
        if (Utils.isAvilible(context,  "com.google.android.apps.maps")) {
            val uri: Uri = Uri.parse("google.navigation:q=" + lat + "," + lon + "&mode=w")
            val intent = Intent( Intent.ACTION_VIEW,uri)
            // Setting the package limits resolution to that one app, so no chooser appears and no
            // other handler of the scheme can take the intent.
            intent.`package` = "com.google.android.apps.maps"
            context.startActivity(intent)
        } else {
            ToastUtil.show(context,"未安装谷歌地图，请使用其他导航方式！")
        }
    }

    fun goNaviByBaiduMap(context: Context, lat: String?, lon: String?) {
        if (Utils.isAvilible(context, "com.baidu.BaiduMap")) {
            // Any exception from parsing or starting the activity is logged and shown in a toast
            // instead of propagating to the caller.
            try {
                val uri: Uri = Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lon + "|name:&origin=我的位置&mode=driving?ion=我的位置&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end")
                val intent =Intent( Intent.ACTION_VIEW,uri)
                intent.`package` = "com.baidu.BaiduMap"
                context.startActivity(intent)
            } catch (e: Exception) {
                MLog.v("hahahah", e.message)
                ToastUtil.show(context, "启动百度地图失败！" + e.message)
            }
        } else {
            ToastUtil.show(context, "未安装百度地图，请使用其他导航方式！")
        }
    }

    fun goNaviByGaodeMap(context: Context, lat: String?, lon: String?) {
        if (Utils.isAvilible(context, "com.autonavi.minimap")) {
            try {
                val uri: Uri = Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lon + "&dev=0&t=0")
                val intent =Intent( Intent.ACTION_VIEW,uri)
                intent.`package` = "com.autonavi.minimap"
                context.startActivity(intent)
            } catch (e: Exception) {
                ToastUtil.show(context, "启动高德地图失败！" + e.message)
            }
        } else {
            ToastUtil.show(context, "未安装高德地图，请使用其他导航方式！")
        }
    }

    fun goNaviByTengxunMap(context: Context, lat: String?, lon: String?) {
        if (Utils.isAvilible(context, "com.tencent.map")) {
            try {
                val uri: Uri = Uri.parse("qqmap://map/routeplan?tocoord=" + lat + "," + lon + "&type=drive")
                val intent =Intent( Intent.ACTION_VIEW,uri)
                intent.`package` = "com.tencent.map"
                context.startActivity(intent)
            } catch (e: Exception) {
                ToastUtil.show(context, "启动腾讯地图失败！" + e.message)
            }
        } else {
            ToastUtil.show(context, "未安装腾讯地图，请使用其他导航方式！")
        }
    }


    /**
     * Returns true only when getPackageInfo finds the package com.ss.android.ugc.aweme; its
     * NameNotFoundException is the signal for false.
     */
    fun isDouyinInstalled(context: Context): Boolean {
        try {
            val packageManager: PackageManager = context.packageManager
            packageManager.getPackageInfo("com.ss.android.ugc.aweme", PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }
}
