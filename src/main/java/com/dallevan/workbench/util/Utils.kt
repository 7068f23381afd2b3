/*
 * Launches other apps and queries the device: opening a URL in a browser, sending the user to an
 * app store listing with a browser fallback, checking for installed packages and map apps,
 * comparing map coordinates, and finding the current process name for WebView setup. The
 * package-name constants drive both the store order in toShop and the check in hasNoOneMapApp.
 * Every installed-package check fetches and scans the full package list again.
 */
package com.dallevan.workbench.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.webkit.WebView
import com.baidu.mapapi.model.LatLng

object Utils {

    const val PACKAGE_GAODE = "com.autonavi.minimap"
    const val PACKAGE_HUAWEI = "com.huawei.appmarket"
    const val PACKAGE_XIAOMI = "com.xiaomi.market"
    const val PACKAGE_VIVO = "com.bbk.appstore"
    const val PACKAGE_OPPO = "com.heytap.market"
    const val PACKAGE_MEIZU = "com.meizu.mstore"
    const val PACKAGE_BAIDU = "com.baidu.BaiduMap"
    const val PACKAGE_GOOGLE = "com.android.vending"
    const val PACKAGE_GOOGLEMAP = "com.google.android.apps.maps"

    @JvmStatic
    fun openBrowser(cxt: Context, url: String?) {
        try {
            // Failures such as a null url or one no activity can handle are printed and ignored.
            cxt.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * 启动到应用商店app详情界面
     *
     * @param marketPkg 目标商店包名
     */
    private fun launchAppDetail(mContext: Context, marketPkg: String, url:String?) {
        try {
            // Always opens this app's own listing; url is used only by the browser fallback when
            // the store cannot be launched.
            val uri = Uri.parse("market://details?id=com.dallevan.workbench")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(marketPkg)
            // NEW_TASK lets the store be started from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            openBrowser(mContext,url)
        }

    }

    /**
     * 跳转到商店
     */
    fun toShop(context: Context, url: String?) {
        // Stores are tried in a fixed order and the first installed one wins; with none installed,
        // url opens in a browser.
        if (isAvilible(context, PACKAGE_HUAWEI)) {
            launchAppDetail(context, PACKAGE_HUAWEI, url)
        } else if (isAvilible(context, PACKAGE_XIAOMI)) {
            launchAppDetail(context, PACKAGE_XIAOMI, url)
        } else if (isAvilible(context, PACKAGE_VIVO)) {
            launchAppDetail(context, PACKAGE_VIVO, url)
        } else if (isAvilible(context, PACKAGE_OPPO)) {
            launchAppDetail(context, PACKAGE_OPPO, url)
        } else if (isAvilible(context, PACKAGE_MEIZU)) {
            launchAppDetail(context, PACKAGE_MEIZU, url)
        } else if (isAvilible(context, PACKAGE_GOOGLE)) {
            launchAppDetail(context, PACKAGE_GOOGLE, url)
        } else {
            openBrowser(context, url)
        }
    }


    /**
     * 判断两个坐标是否相同
     */
    @JvmStatic
    fun isLatlngEqual(latLng0:LatLng,latLng1:LatLng):Boolean{
        // Exact double comparison, so coordinates that differ only by rounding count as different.
        return (latLng0.latitude == latLng1.latitude) && (latLng0.longitude == latLng1.longitude)
    }

    /**
     * 检查手机上是否安装了指定的软件
     * @param context
     * @param packageName：应用包名
     * @return
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        //获取packagemanager
        val packageManager = context.packageManager
        //获取所有已安装程序的包信息
        val packageInfos = packageManager.getInstalledPackages(0)
        //用于存储所有已安装程序的包名
        val packageNames = ArrayList<String>()
        // Collects every installed package name before the lookup, so the cost grows with the
        // number of installed apps.
        for (i in packageInfos.indices) {
            packageNames.add(packageInfos[i].packageName)
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName)
    }


    //判断是否存在地图应用
    fun hasNoOneMapApp(context: Context):Boolean{
        // Returns true only when none of the three map package constants is installed.
        if (isAvilible(context, PACKAGE_GOOGLEMAP)) {
            return false
        }else if(isAvilible(context, PACKAGE_GAODE)) {
            return false
        }else if(isAvilible(context, PACKAGE_BAIDU)) {
            return false
        }else{
            return true
        }
    }


    private fun initWebViewDataDirectory(context: Context) {
        // From Android P, one app's processes cannot share a WebView data directory, so each
        // non-default process gets a suffix named after itself; setDataDirectorySuffix must run
        // before that process creates any WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //只有在Android P以上的才需要设置WebView的目录
            val processName = getProcessName(context)
            if (context.packageName != processName) {//判断不等于默认进程名称
                MLog.v("web归一")
                WebView.setDataDirectorySuffix(processName!!)
            }
        } else {
            //Android P以下的不需要设置WebView的目录
        }
    }
    fun getProcessName(context: Context?): String? {
        if (context == null) return null
        try {
            val manager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Matches this process's pid among the running app processes; if none matches or the
            // service call throws, null is returned.
            for (processInfo in manager.runningAppProcesses) {
                if (processInfo.pid == Process.myPid()) {
                    return processInfo.processName
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

}
