package com.dallevan.workbench

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.app.App
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.web.AppJsCallBack
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hw.common.CommonAppConfig
import com.hw.common.CommonAppContext
import com.hw.common.manager.ActManager
import com.hw.common.utils.DialogUtlis
import com.hw.common.utils.SpUtil
import com.kongqw.network.monitor.NetworkMonitorManager
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.umeng.message.PushAgent
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Path
import java.time.Duration
import java.util.concurrent.FutureTask
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.server.WorkbenchServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: App starts from the manifest (Robolectric), the server replacement runs
 * in this JVM on a free port with HostManager pointed at it, and the app's singletons, which outlive
 * one test inside Robolectric's sandbox, start empty as they would in a new process. The helpers do
 * what a user and the device do: start the app, let time pass, follow its screens, grant, install,
 * call the pages' bridge, tap rows, pick pictures.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: WorkbenchServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() {
        serve()
        // Robolectric runs all tests in one class loader, giving each a new App and new folders, so what the app and
        // its libraries keep in statics would pass from one test to the next: earlier activities on the event bus and
        // the network monitor, dialogs of closed windows, FileProvider's roots in old folders, tap guards, push and
        // WeChat handles on an old App, links and lists. A new process starts without them, so each test does. None
        // of this creates App (a @LazyApplication test creates it later); Host.launch makes the manifest's providers.
        forget(MemberManager::class.java to "sInstane", ActManager::class.java to "instane", EventBus::class.java to "defaultInstance",
            DialogUtlis::class.java to "msgDialog", DialogUtils::class.java to "dialog", PushAgent::class.java to "instance")
        (field(NetworkMonitorManager::class.java, "subscribers").get(NetworkMonitorManager.getInstance()) as MutableList<*>).clear()
        (field(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
        LLUtils::class.java.declaredFields.filter { it.type == LongArray::class.java }
            .forEach { it.isAccessible = true; (it.get(null) as LongArray).fill(0) }
        field(DoubleUtils::class.java, "lastClickTime").setLong(null, 0)
        CommonAppContext.mFront = false
        CommonAppContext.launchCode = ""
        CommonAppContext.statisticsCode = ""
        App.shareUrl = ""; App.smsCode = ""; App.codeType = ""; App.wxUrlParam = ""; App.notifiUrl = ""; App.deviceToken = ""
        App.populPageBeanArrayList = ArrayList(); App.guideBeanArrayList = ArrayList(); App.typeList = ArrayList()
        App.latitude = 0.0; App.longitude = 0.0; App.timer = 0; App.hasNet = true; App.whiteFlag = true; App.wxApi = null
        Host.running.clear()
    }

    @After
    fun stopServer() {
        server.stop()
        // the device the tests describe: the SIM's number, the WeChat account, the position
        System.clearProperty("workbench.simMobile")
        System.clearProperty("workbench.wxUser")
        System.clearProperty("workbench.location")
    }

    /** The declared field [name] of [cls], made accessible. */
    fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }

    /** Empties these static fields, as a new process has them. */
    fun forget(vararg statics: Pair<Class<*>, String>) = statics.forEach { (cls, name) -> field(cls, name).set(null, null) }

    /** The server replacement, from its seed or [seed], on a free port with the app's client pointed at it. */
    fun serve(seed: Path? = null) {
        val port = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("workbench.api.host", "http://127.0.0.1:$port/")
        System.setProperty("workbench.h5.host", "http://127.0.0.1:$port/h5/#")
        System.setProperty("workbench.files.host", "http://127.0.0.1:$port/")
        server = if (seed == null) WorkbenchServer.start(port) else WorkbenchServer.start(port, seed)
        forget(RetrofitClient::class.java to "sInstance")
    }

    /** The server replacement again, started from its seed as [edit] changes it (data the back office keeps). */
    fun reseed(edit: (JsonObject) -> Unit) {
        server.stop()
        val seed = JsonParser.parseString(WorkbenchServer::class.java.getResource("/seed.json")!!.readText()).asJsonObject
        edit(seed)
        serve(File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.toPath())
    }

    /**
     * The consent and the intro for this version, saved as StartActivity's agree saves them, and the SDKs
     * that agree then starts (App was created before, so its onCreate did not).
     */
    fun agreed() {
        SpUtil.getInstance().setBooleanValue("KEY_SAVE_AGREE_SERVICE", true)
        SpUtil.getInstance().setBooleanValue("KEY_SAVE_ISSHOW_INDEX" + CommonAppConfig.getInstance().getVersion(), true)
        App.cxt?.initUment()
        App.cxt?.initBaiduMapSdk()
        App.cxt?.initDouYin()
    }

    /**
     * A saved login of [mobile] in role [role], made against the server as the login screens'
     * tail makes it: login, selectEdRule, refreshToken, MemberManager.login.
     */
    fun loginAs(mobile: String = "13800000001", role: Int = 0): LoginBean {
        val api = RetrofitClient.instance!!.sysApi!!
        val first = api.accountLogin(RequestBodyUtil.getRequestBody(mapOf("mobile" to mobile, "password" to "123456")))
            .blockingFirst().data!!
        val bean = Gson().fromJson(first, LoginBean::class.java)
        MemberManager.instane!!.login(bean, first.toString())
        val org = bean.orgList!![role]!!
        MemberManager.instane!!.selectEdRule(org)
        val scoped = api.refreshToken(RequestBodyUtil.getRequestBody(mapOf("companyId" to org.companyId,
            "channelId" to org.channelId, "functionType" to org.roleType, "hierarchy" to org.hierarchy, "roleId" to org.roleId))).blockingFirst().data!!
        MemberManager.instane!!.login(Gson().fromJson(scoped, LoginBean::class.java), scoped.toString())
        return MemberManager.instane!!.loginBean!!
    }

    /** Launches the app from its launcher (with [link] as the launch link) and follows it to its first screen. */
    fun startApp(link: String? = null): Activity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (link != null) launch.setAction(Intent.ACTION_VIEW).data = Uri.parse(link)
        Host.launch(launch)
        repeat(10) {
            idle(100)
            Host.follow()
        }
        return Host.follow()!!
    }

    /**
     * Runs the main looper until [done] holds: replies arrive on I/O threads and come back to it. Its clock
     * stands still unless [tickMs] moves it on each round (delayed steps, animations).
     */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, tickMs: Long = 0, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            idle(tickMs)
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Lets the main looper's clock run for [ms] (0: only what is due now). */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets time pass and starts what the app asks for until an activity of [cls] is on top. */
    fun <T : Activity> reach(cls: Class<T>): T {
        waitFor(cls.simpleName, tickMs = 100) { cls.isInstance(Host.follow()) }
        return cls.cast(Host.top())
    }

    /** The intent of the activity the app started next, once it has started one. */
    fun nextStarted(): Intent {
        waitFor("a started activity") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** Launches that activity, and only that one, checked to be of [cls]. */
    fun <A : Activity> next(cls: Class<A>): A = cls.cast(Host.launch(nextStarted()).also { idle(100) })

    fun next(): Activity = next(Activity::class.java)

    /** Every permission the jobs ask for granted, on a device with its primary shared storage. */
    fun grantAll() {
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Makes the app with this package (WeChat, WeCom, Douyin, a map) installed. */
    fun install(pkg: String) = Host.install(pkg)

    /** The WebView of [a] that loaded [url] (with no [url], its first: the work tab's in MainActivity), or null while there is none. */
    fun tab(a: Activity, url: String? = null): WebView? {
        fun webs(v: View): List<WebView> = if (v is WebView) listOf(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webs(g.getChildAt(it)) } } ?: emptyList()
        return webs(a.window.decorView).firstOrNull { url == null || shadowOf(it).lastLoadedUrl == url }
    }

    /** That WebView, once there is one. */
    fun web(a: Activity, url: String? = null): WebView {
        waitFor("page $url in $a", tickMs = 50) { tab(a, url) != null }
        return tab(a, url)!!
    }

    /** The bridge the page got as "nativeObject". */
    fun bridge(page: WebView) = shadowOf(page).getJavascriptInterface("nativeObject") as AppJsCallBack

    fun bridge(a: Activity) = bridge(web(a))

    /** Calls the bridge as a page does: on the JavaBridge thread, while the main thread goes on. */
    fun <T> fromPage(call: () -> T): T {
        val task = FutureTask(call)
        Handler(javaBridge.looper).post(task)
        while (!task.isDone) {
            idle()
            Thread.sleep(5)
        }
        idle()
        return task.get()
    }

    /** The row at [position] of [list], scrolled to and laid out as the next frame would (2000 px square if never laid out). */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        fun spec(size: Int) = View.MeasureSpec.makeMeasureSpec(if (size > 0) size else 2000, View.MeasureSpec.EXACTLY)
        list.measure(spec(list.width), spec(list.height))
        list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps (or long-presses) that row. */
    fun tapRow(list: RecyclerView, position: Int, long: Boolean = false) {
        if (long) row(list, position).performLongClick() else row(list, position).performClick()
        idle()
    }

    /** The user's pick in the gallery PictureSelector opened: what the library hands to the listener the app gave it. */
    fun pick(vararg media: LocalMedia) {
        val gallery = shadowOf(app).nextStartedActivity
        assertTrue("$gallery", gallery.component!!.className.startsWith("com.luck.picture.lib."))
        PictureSelectionConfig.listener.onResult(media.toMutableList())
        idle()
    }

    /** A picture in the phone's storage, as the gallery lists it. */
    fun pictureFile(name: String, width: Int = 800, height: Int = 600): File =
        File(app.getExternalFilesDir(null), name).apply { parentFile!!.mkdirs(); writeBytes(jpeg(width, height)) }

    val blue = Color.rgb(40, 120, 200)

    /** Width to height of the image [send] hands over, written by the share SDK into [dir] of the cache. */
    fun streamed(send: Intent, dir: String = "umeng_share") = BitmapFactory.decodeFile(File(app.cacheDir,
        dir + "/" + send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment).path).let { it.width to it.height }

    /** A JPEG photo of that size, all [blue]. */
    fun jpeg(width: Int, height: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(blue) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    fun media(file: File, mimeType: String = "image/jpeg") = LocalMedia().apply {
        path = file.path
        realPath = file.path
        this.mimeType = mimeType
    }

    companion object {
        private val javaBridge = HandlerThread("JavaBridge").apply { start() }
    }
}
