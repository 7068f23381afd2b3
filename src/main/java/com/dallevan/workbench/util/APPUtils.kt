/*
 * Gathers stateless helpers that callers use directly: task checks through ActivityManager,
 * opening settings or the dialer, copying to the clipboard, telling tablets from phones, and
 * handling a downloaded package. installApk and downloadedApkVersion both use one fixed file name
 * in the app's external downloads directory, so the file must be saved there before either is
 * called. isNewerVersion only compares version strings and touches no Android state.
 */
package com.dallevan.workbench.util

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.FileProvider
import com.dallevan.workbench.app.App
import com.hw.common.utils.toastUtils.ToastUtil
import java.io.File

object APPUtils {

    /**
     * 判断当前应用程序处于后台
     * @param context
     * @return
     */
    fun isApplicationBroughtToBackground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the first task returned is inspected; with an empty list the method falls through
        // to false.
        val tasks = am.getRunningTasks(1)
        if (!tasks.isEmpty()) {
            val topActivity = tasks[0].topActivity
            // True when that task's top activity belongs to another package, meaning another app
            // is in front.
            if (topActivity!!.packageName != context.packageName) {
                return true
            }
        }
        return false
    }

    /**
     * 判断应用是否在运行
     * @param cxt
     * @return
     */
    fun appIsRun(cxt: Context): Boolean {
        val manager = cxt.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans up to 100 tasks and accepts the first one whose top and base activities both
        // belong to the hard-coded package name; a task where only one of them matches is skipped.
        for (task in manager.getRunningTasks(100)) {
            if (task.topActivity!!.packageName == "com.cw.manyhouses") {
                if (task.baseActivity!!.packageName == "com.cw.manyhouses") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断当前应用程序最顶层Activity
     * @param cxt
     * @return
     */
    fun appIsRunTop(cxt: Context): String? {
        val manager = cxt.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (task in manager.getRunningTasks(100)) {
            if (task.topActivity!!.packageName == "com.cw.manyhouses") {
                if (task.baseActivity!!.packageName == "com.cw.manyhouses") {
                    // Same scan as appIsRun, but returns the class name of the matching task's top
                    // activity, or null when no task matches.
                    return task.topActivity!!.className
                }
            }
        }
        return null
    }

    /**
     * 跳转到应用设置
     */
    fun goSetting(context: Activity) {
        val localIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        // The package URI selects this app's own details page.
        localIntent.data = Uri.fromParts("package", context.packageName, null)
        try {
            // Request code 1001 comes back to the activity's onActivityResult; if no activity
            // handles the intent, the exception is printed and nothing else happens.
            context.startActivityForResult(localIntent, 1001)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 复制文字
     * @param context
     * @param copyStr
     * @param flag 是否提示
     */
    fun copyStr(context: Context, copyStr: String?, flag: Boolean = true): Boolean {
        try {
            //获取剪贴板管理器：
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", copyStr)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            // Any exception from getting the service or setting the clip returns false instead of
            // propagating; the toast is shown only when flag is true.
            if(flag){
                ToastUtil.show(context,"已复制")
            }

            return true
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * 打电话
     * @param phone
     */
    fun callPhone(phone: String){

        try {
            val intent=Intent(Intent.ACTION_DIAL,Uri.parse("tel:$phone"))//跳转到拨号界面.并传递电话号,该方法不用动态申请权限.
            // NEW_TASK is needed because the start goes through the application context, not an
            // activity.
            intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
            // If App.cxt is null, the safe call skips the start silently; only an exception from
            // startActivity reaches the toast.
            App.cxt?.startActivity(intent)
        }catch (e:Exception) {
            ToastUtil.showAtCenter(App.cxt,"无法拨打电话")
        }

    }

    /**
     * 判断是否是平板
     */
    fun isTablet(context: Context): Boolean {
        // The infix and binds tighter than >=, so the masked size bits are compared: large and
        // xlarge layouts count as tablets, small and normal do not.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * 通过计算屏幕对角线的物理长度来判断是平板还是手机，如果大于或等于6英寸，就是平板，小于6英寸就是手机
     * @return
     */
    fun isPad(context: Context): Boolean {
        //取得 WindowManager
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        //获取屏幕对象
        val display = wm.defaultDisplay
        //获取屏幕宽，高
        val screenWidth = display.width
        val screenHeight = display.height

        //获取显示屏属性
        val dm = DisplayMetrics()
        display.getMetrics(dm)
        //x*x+y*y=z*z (x:屏幕宽度,y:屏幕高度,z:屏幕对角线长度)
        val x = Math.pow((dm.widthPixels / dm.xdpi).toDouble(), 2.0)
        val y = Math.pow((dm.heightPixels / dm.ydpi).toDouble(), 2.0)
        //屏幕尺寸
        val screenInches = Math.sqrt(x + y)
        //大于6尺寸则为Pad
        return screenInches >= 6.0
    }

    fun installApk(context: Context) {
        // The same fixed path is read by downloadedApkVersion; if the external files directory is
        // unavailable, the !! throws.
        val path = (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path)+"/gani.apk"
            val file = File(path)
            // When the file does not exist, the method does nothing.
            if (file != null && file.exists()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider",

                            file!!)
                } else {
                    uri = Uri.fromFile(file!!)
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                // Grants the installer read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
            }

    }

    fun downloadedApkVersion(context: Context):String{
        val pm = context.packageManager
        val path = (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path)+"/gani.apk"
        //这里的路径一般为外部存储，通过Context.getExternalFilesDir方法获取，注意：需要文件读取权限
        val newInfo = pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES)
        // A missing or unparseable archive gives null, and the method then returns an empty
        // string.
        if (newInfo != null) {
            val appInfo = newInfo!!.applicationInfo
            val label = pm.getApplicationLabel(appInfo).toString()
            val packageName = appInfo.packageName  //得到包名
            val version = newInfo!!.versionName  //得到版本信息
            return version
        }
        return ""
    }

    /**
     * Compares two versions numerically, part by part; a "v" or "V" prefix is ignored. A null
     * remote version counts as not newer.
     */
    fun isNewerVersion(remote: String?, local: String): Boolean {
        if (remote == null) return false
        // Each dot-separated part keeps only its digits, so "v1" gives 1 and "2-beta" gives 2; an
        // empty or too-long digit run becomes 0.
        val r = remote.split(".").map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val l = local.split(".").map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        // The shorter list is padded with zeros, so "1.2" and "1.2.0" are equal and give false;
        // "1.10" against "1.9" stops at the second part with 10 > 9 and gives true.
        for (i in 0 until maxOf(r.size, l.size)) {
            val a = r.getOrElse(i) { 0 }
            val b = l.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        // Equal versions are not newer.
        return false
    }
}
