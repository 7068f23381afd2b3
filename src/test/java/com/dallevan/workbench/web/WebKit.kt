package com.dallevan.workbench.web

import android.app.Activity
import android.webkit.WebView
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.Host
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.manager.HostManager
import org.robolectric.Shadows.shadowOf

/** The H5 page's side of the web jobs: the work tab's page after a login, and what the app evaluated back. */
abstract class WebTest : AppTest() {
    /** After a login, the app's start up to the work tab with its page loaded and the local storage injected. */
    fun mainScreen(mobile: String = "13800000001", role: Int = 0): MainActivity {
        agreed()
        loginAs(mobile, role)
        val main = startApp() as MainActivity
        waitFor("work page", tickMs = 50) { js(tab(main, HostManager.ROUTER_WORK))?.contains("localStorage") == true }
        return main
    }

    fun js(w: WebView?): String? = w?.let { shadowOf(it).lastEvaluatedJavascript }

    /** Answers the callback of the script the app evaluated last, as the page's JavaScript would. */
    fun answer(w: WebView, value: String) = shadowOf(w).lastEvaluatedJavascriptCallback!!.onReceiveValue(value)

    /** The controller Host launched [a] with (to pause and resume it as Android does). */
    fun controller(a: Activity) = Host.running.first { it.get() === a }
}
