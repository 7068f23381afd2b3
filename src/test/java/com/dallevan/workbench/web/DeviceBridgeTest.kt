/*
 * Exercises the device features an H5 page reaches through the bridge: location, map navigation,
 * dialling, the clipboard, permission requests, code scanning and launching other apps. Each test
 * starts the main screen, plus its work WebView when the page must be answered, and makes the call
 * through fromPage. It then checks the script sent back to the page or the intent, dialog or toast
 * that followed. scanned() completes scans by hand.
 */
package com.dallevan.workbench.web

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.dialog.DialogMap
import com.dallevan.workbench.manager.MemberManager
import com.huawei.hms.ml.scan.HmsScan
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DeviceBridgeTest : WebTest() {
    /**
     * Completes the scan the bridge started. It expects a request for result with code 5555, takes
     * the scan kit's start off the app's queue so later peeks see only what the result opens, and
     * returns the value as an HmsScan under SCAN_RESULT.
     */
    private fun scanned(a: Activity, value: String) {
        val scan = shadowOf(a).nextStartedActivityForResult
        assertEquals(5555, scan.requestCode)
        shadowOf(app).nextStartedActivity // the scan kit's screen, answered here instead
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", HmsScan(value, 0)))
    }

    @Test
    fun locationIsFoundOnceAndKept() {
        grantAll()
        val main = mainScreen()
        val work = web(main)
        fromPage { bridge(work).getLocation() }
        waitFor("location") { js(work)?.startsWith("getLocation(") == true }
        assertTrue(js(work)!!.contains(""""latitude":30.274085""") && js(work)!!.contains(""""longitude":120.15507"""))
        // The fix is both sent to the page and stored, with the latitude in MMKV and the longitude
        // in App.
        assertEquals(30.274085, MMKV.defaultMMKV().decodeDouble(MemberManager.KEY_LATITUDE), 0.0)
        assertEquals(120.15507, App.longitude, 0.0)
        // Other coordinates are set before the second call; the page still getting the first
        // latitude shows the first fix is reused.
        System.setProperty("workbench.location", "31.2304,121.4737")
        // Replaces the page's last script, so the check below can only pass on what the second
        // call sends.
        work.evaluateJavascript("void 0", null)
        fromPage { bridge(work).getLocation() }
        assertTrue(js(work)!!.contains(""""latitude":30.274085"""))
    }

    @Test
    fun mapOffersTheInstalledNavigators() {
        install("com.autonavi.minimap")
        val main = mainScreen()
        fromPage { bridge(main).openMap("""{"latitude":"31.2304","longitude":"121.4737"}""") }
        val map = ShadowDialog.getLatestDialog() as DialogMap
        // Only the package behind the row tapped here is installed, so that row starts it with a
        // route to the given coordinates; the other row finds its app missing and only toasts.
        map.findViewById<View>(R.id.ll_gaode).performClick()
        val navigation = shadowOf(app).nextStartedActivity
        assertEquals("com.autonavi.minimap", navigation.`package`)
        assertEquals("amapuri://route/plan/?dlat=31.2304&dlon=121.4737&dev=0&t=0", navigation.dataString)
        map.findViewById<View>(R.id.ll_baidu).performClick()
        assertEquals("未安装百度地图，请使用其他导航方式！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageCallsCopiesAndAsksPermissions() {
        grantAll()
        val main = mainScreen()
        val work = web(main)
        fromPage { bridge(work).callPhone("""{"mobile":"13900000009"}""") }
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900000009", dial.dataString)

        fromPage { bridge(work).copyUrl("https://h5.corp.example/#/case/detail?id=3") }
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("https://h5.corp.example/#/case/detail?id=3", clip.getItemAt(0).text.toString())
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())

        // With grantAll() done first, a camera request answers 1, while an empty list answers 2,
        // so the two cases give different codes.
        fromPage { bridge(work).getPermissions("""{"auths":["android.permission.CAMERA"],"tip":"相机权限","content":"用于拍摄现场照片"}""") }
        assertEquals("""getPermissions({"allGranted":1});""", js(work))
        fromPage { bridge(work).getPermissions("""{"auths":[]}""") }
        assertEquals("""getPermissions({"allGranted":2});""", js(work))
    }

    @Test
    fun scannedCodeGoesToThePageOrItsScreen() {
        grantAll()
        val main = mainScreen()
        val work = web(main)
        fromPage { bridge(work).scan("") }
        scanned(main, """{"type":"product","id":"9"}""")
        assertEquals("""scan({"type":"product","id":"9"});""", js(work))
        // only the scanned JSON object reaches the page, never script written beside it
        fromPage { bridge(work).scan("") }
        scanned(main, """{"type":"product","id":"8"});alert(1);({""")
        assertEquals("""scan({"type":"product","id":"8"});""", js(work))

        fromPage { bridge(work).scan("") }
        // A link is opened in a new WebActivity that loads that exact URL, instead of being sent
        // to the page.
        scanned(main, "https://mobile.service-host.example/#/site/detail?id=1")
        val site = next(WebActivity::class.java)
        assertEquals("https://mobile.service-host.example/#/site/detail?id=1", shadowOf(web(site)).lastLoadedUrl)

        fromPage { bridge(site).scan("") }
        scanned(site, """{"type":"site","id":"1"}""")
        assertEquals("""scan({"type":"site","id":"1"});""", js(web(site)))
        fromPage { bridge(site).scan("") }
        scanned(site, """{"type":"site","id":"2"});alert(1);({""")
        assertEquals("""scan({"type":"site","id":"2"});""", js(web(site)))
        fromPage { bridge(site).scan("") }
        // Text that is neither a JSON object nor an accepted link ends in a toast.
        scanned(site, "hello")
        assertEquals("请扫描正确的二维码！", ShadowToast.getTextOfLatestToast())
        // a foreign host that only names the app's host in its address opens nothing
        fromPage { bridge(site).scan("") }
        scanned(site, "https://pages.example/?from=h5.app.example")
        // peek only reads the queue; because scanned() already took the scan kit's start, an empty
        // queue means the link opened nothing.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null)
    }

    @Test
    fun schemeOpensAnInstalledApp() {
        // A launcher activity is registered for the package so that a launch intent for it can be
        // resolved.
        val wework = ComponentName("com.tencent.wework", "com.tencent.wework.launch.LaunchSplashActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(wework)
        shadowOf(app.packageManager).addIntentFilterForActivity(wework,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val main = mainScreen()
        fromPage { bridge(main).openScheme("""{"packageName":"com.tencent.wework"}""") }
        assertEquals(wework, shadowOf(app).nextStartedActivity.component)
        fromPage { bridge(main).openScheme("""{"packageName":"com.example.none"}""") }
        assertEquals("未安装该应用！", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(app).peekNextStartedActivity() == null)
    }
}
