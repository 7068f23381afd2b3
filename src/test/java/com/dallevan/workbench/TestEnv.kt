package com.dallevan.workbench

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.net.RequestBodyUtil
import com.google.gson.Gson
import com.hw.common.CommonAppConfig
import com.hw.common.utils.SpUtil
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.server.WorkbenchServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: App starts from the manifest (Robolectric), the server replacement runs
 * in this JVM on a free port with HostManager pointed at it, and the app's singletons, which outlive
 * one test inside Robolectric's sandbox, start empty as they would in a new process.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: WorkbenchServer

    @Before
    fun startServer() {
        val port = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("workbench.api.host", "http://127.0.0.1:$port/")
        System.setProperty("workbench.h5.host", "http://127.0.0.1:$port/h5/#")
        server = WorkbenchServer.start(port)
        for ((cls, field) in listOf(RetrofitClient::class.java to "sInstance", MemberManager::class.java to "sInstane")) {
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** The consent and the intro for this version, saved as StartActivity's agree saves them. */
    fun agreed() {
        SpUtil.getInstance().setBooleanValue("KEY_SAVE_AGREE_SERVICE", true)
        SpUtil.getInstance().setBooleanValue("KEY_SAVE_ISSHOW_INDEX" + CommonAppConfig.getInstance().getVersion(), true)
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
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (link != null) launch.setAction(Intent.ACTION_VIEW).data = Uri.parse(link)
        var top = Host.launch(launch)
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            top = Host.follow(top) ?: top
        }
        return top
    }

    /** Runs the main looper until [done] holds: replies arrive on I/O threads and come back to it. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }
}
