package com.dallevan.workbench

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dallevan.workbench.server.WorkbenchServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app as its host would (README): the server replacement on a free local port, App
 * created from the manifest, the launcher activity launched with the link in -Dlink if given, the
 * views named in -Dtap (id names, comma-separated) tapped in turn, and a PNG of the screen in
 * target/start.png, printed with the screen's name and the latest toast. WeChat is installed when
 * -Dworkbench.wxUser names its account. The app's storage is kept in target/app-data between
 * runs, so the first run shows the consent dialog and a later one the login or main screen;
 * deleting that folder makes the next run a first run again. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {
    private val saved = File("target/app-data")
    private lateinit var dataDir: File
    private lateinit var server: WorkbenchServer

    @Before
    fun restoreStorage() {
        dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.dallevan.workbench-dataDir").toFile()
        if (saved.isDirectory) saved.copyRecursively(dataDir, overwrite = true)
        val port = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("workbench.api.host", "http://127.0.0.1:$port/")
        System.setProperty("workbench.h5.host", "http://127.0.0.1:$port/h5/#")
        System.setProperty("workbench.files.host", "http://127.0.0.1:$port/")
        server = WorkbenchServer.start(port)
        println("server: " + server.baseUrl())
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("link")?.takeIf { it.isNotEmpty() }?.let {
            launch.action = Intent.ACTION_VIEW
            launch.data = Uri.parse(it)
        }
        // the WeChat account signed in on the device (README) needs WeChat installed
        if (!System.getProperty("workbench.wxUser").isNullOrEmpty()) Host.install("com.tencent.mm")
        var top = Host.launch(launch)
        var answered: Any? = null
        fun settle() = repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50) // replies from the server arrive in real time
            top = Host.follow(top) ?: top
            // the system's dialog for the permissions the app asks for, answered as the user allows
            shadowOf(top).lastRequestedPermission?.takeIf { it !== answered }?.let {
                answered = it
                shadowOf(app).grantPermissions(*it.requestedPermissions)
                top.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
            }
        }
        settle()
        System.getProperty("tap")?.split(",")?.filter { it.isNotBlank() }?.forEach {
            Host.tap(it.trim())
            settle()
        }
        val png = File("target/start.png")
        Host.screenshot(png)
        val toast = ShadowToast.getTextOfLatestToast()?.let { ", toast: $it" } ?: ""
        println("screen: " + top.javaClass.simpleName + toast + " -> " + png.absolutePath)
    }

    @After
    fun keepStorage() {
        server.stop()
        saved.deleteRecursively()
        File(dataDir, "shared_prefs").takeIf { it.isDirectory }?.copyRecursively(File(saved, "shared_prefs"), overwrite = true)
    }
}
