package com.dallevan.workbench.web

import android.Manifest
import android.app.Activity
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import org.robolectric.shadows.ShadowEnvironment
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.FileProvider
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.Host
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.util.LLUtils
import com.hw.common.CommonAppContext
import com.hw.common.manager.ActManager
import com.hw.common.utils.DialogUtlis
import com.dallevan.workbench.view.DialogUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import com.squareup.picasso.PicassoProvider
import com.kongqw.network.monitor.NetworkMonitorManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.FutureTask

/**
 * The H5 page's side of the web jobs: finds the WebViews the app built, calls the bridge it added
 * as "nativeObject" from a JavaBridge-like thread, and reads what the app evaluated back.
 */
abstract class WebTest : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Static state that a new process starts without (Robolectric keeps one class loader while each
     * test gets new app folders, so FileProvider's cached roots would point at an earlier test's), and
     * the manifest's content provider that Android creates at start and Robolectric does not (Picasso).
     */
    @Before
    fun newProcess() {
        for ((cls, field) in listOf(ActManager::class.java to "instane", EventBus::class.java to "defaultInstance",
            DialogUtlis::class.java to "msgDialog", DialogUtils::class.java to "dialog")) {
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        Robolectric.setupContentProvider(PicassoProvider::class.java, app.packageName + ".com.squareup.picasso")
        (NetworkMonitorManager::class.java.getDeclaredField("subscribers").apply { isAccessible = true }
            .get(NetworkMonitorManager.getInstance()) as MutableList<*>).clear()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        LLUtils::class.java.declaredFields.filter { it.type == LongArray::class.java }
            .forEach { it.isAccessible = true; (it.get(null) as LongArray).fill(0) }
        CommonAppContext.mFront = false
        CommonAppContext.launchCode = ""
        App.populPageBeanArrayList = ArrayList(); App.guideBeanArrayList = ArrayList(); App.typeList = ArrayList()
        App.latitude = 0.0; App.longitude = 0.0; App.timer = 0; App.hasNet = true; App.whiteFlag = true
        App.shareUrl = ""; App.smsCode = ""; App.notifiUrl = ""
    }

    /** Every permission the jobs ask for granted, on a device with its primary shared storage. */
    fun grantAll() {
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** After a login, the app's start up to the work tab with its page loaded and the local storage injected. */
    fun mainScreen(mobile: String = "13800000001", role: Int = 0): MainActivity {
        agreed()
        App.cxt!!.initUment() // as App.onCreate does once the terms were agreed (push token, WeChat)
        loginAs(mobile, role)
        val main = startApp() as MainActivity
        until("work page") { js(tab(main, HostManager.ROUTER_WORK))?.contains("localStorage") == true }
        return main
    }

    fun webs(root: View): List<WebView> = when (root) {
        is WebView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { webs(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The WebView of [a] that loaded [url] (the activity's only one when null), or null. */
    fun tab(a: Activity, url: String? = null): WebView? =
        webs(a.window.decorView).firstOrNull { url == null || shadowOf(it).lastLoadedUrl == url }

    fun web(a: Activity, url: String? = null): WebView = tab(a, url) ?: throw AssertionError("no page $url in $a")

    fun page(w: WebView) = shadowOf(w).getJavascriptInterface("nativeObject") as AppJsCallBack

    fun js(w: WebView?): String? = w?.let { shadowOf(it).lastEvaluatedJavascript }

    /** Answers the callback of the script the app evaluated last, as the page's JavaScript would. */
    fun answer(w: WebView, value: String) = shadowOf(w).lastEvaluatedJavascriptCallback!!.onReceiveValue(value)

    /** Calls the bridge as a page does: on the JavaBridge thread, while the main thread goes on. */
    fun <T> fromPage(call: () -> T): T {
        val task = FutureTask(call)
        Handler(bridge.looper).post(task)
        while (!task.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return task.get()
    }

    /** Lets the app's clock run until [done] holds: delayed steps (page start, animations) are due then. */
    fun until(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            idle(50)
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The activity the app started last (launched through Host), checked to be of [cls]. */
    fun <A : Activity> next(from: Activity, cls: Class<A>): A {
        waitFor("a started ${cls.simpleName}") { shadowOf(app).peekNextStartedActivity() != null }
        val a = Host.follow(from)!!
        if (!cls.isInstance(a)) throw AssertionError("expected ${cls.simpleName}, got $a")
        return cls.cast(a)
    }

    /** The controller Host launched [a] with (to pause and resume it as Android does). */
    @Suppress("UNCHECKED_CAST")
    fun controller(a: Activity): ActivityController<*> =
        (Host::class.java.getDeclaredField("running").apply { isAccessible = true }.get(null) as List<ActivityController<*>>)
            .first { it.get() === a }

    companion object {
        private val bridge = HandlerThread("JavaBridge").apply { start() }
    }
}
