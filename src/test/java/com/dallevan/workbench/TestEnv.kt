package com.dallevan.workbench

import android.os.Looper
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
        server = WorkbenchServer.start(0)
        System.setProperty("workbench.api.host", server.baseUrl())
        System.setProperty("workbench.h5.host", server.baseUrl() + "h5/#")
        for ((cls, field) in listOf(RetrofitClient::class.java to "sInstance", MemberManager::class.java to "sInstane")) {
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun stopServer() {
        server.stop()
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
