/*
 * Checks the H5 bundle check and the white-screen report of the web pages. check() plays the
 * page's side: it answers the script that reads the build date, waits for the server's index.html
 * to be fetched and cached, then lets time pass for any update prompt. The white-screen test gives
 * the WebView a size, long-presses the work tab and follows the stored page errors to the server.
 */
package com.dallevan.workbench.web

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.dialog.UpdateH5Dialog
import com.dallevan.workbench.manager.HostManager
import com.hw.common.dialog.CommonMsgDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class H5CheckTest : WebTest() {
    /**
     * Content of the sixth meta tag, where the page keeps its build date; the app asks for it with
     * this exact script.
     */
    private val metaScript = "document.getElementsByTagName('meta')[5]['content'];"

    /** The work tab's check on resume: the page tells its build date, the server's index.html its own. */
    private fun check(pageBuild: String): android.webkit.WebView {
        val main = mainScreen()
        val work = web(main)
        waitFor("build date asked", tickMs = 50) { js(work) == metaScript }
        answer(work, "\"$pageBuild\"")
        waitFor("index.html read") { bridge(work).agentWebUtils.b != 0L }
        // 1714550400000 is the build expected from the server's index.html; a page that answers a
        // smaller number is older.
        assertEquals(1714550400000L, bridge(work).agentWebUtils.b)
        assertTrue(File(app.cacheDir, "index.html").isFile)
        // The prompt, if any, comes after a delay; 1500 ms lets it appear before the caller
        // checks.
        idle(1500)
        return work
    }

    @Test
    fun newerBundleIsOfferedAndReloaded() {
        // 1700000000000 is below 1714550400000, so the page is older and the update is offered.
        val work = check("1700000000000")
        val prompt = ShadowDialog.getShownDialogs().filterIsInstance<UpdateH5Dialog>().single()
        prompt.findViewById<View>(R.id.tv_right).performClick()
        waitFor("reload", tickMs = 50) { shadowOf(work).reloadInvocations > 0 }
        assertEquals("refresh()", js(work))
    }

    @Test
    fun sameBundleIsLeftAlone() {
        check("1714550400000")
        assertTrue(ShadowDialog.getShownDialogs().none { it is UpdateH5Dialog })
    }

    @Test
    fun pageLeftBeforeTheCheckEndsAsksNothing() {
        agreed(); loginAs()
        val page = Host.launch(Intent(app, WebActivity::class.java).putExtra(WebActivity.KEY_TRANS_URL, HostManager.h5Host + "/case"))
        val web = web(page)
        waitFor("build date asked", tickMs = 50) { js(web) == metaScript }
        answer(web, "\"1700000000000\"")
        waitFor("index.html read") { bridge(web).agentWebUtils.b != 0L }
        // Finishing the page after the build is known but before the delay ends must suppress the
        // prompt.
        page.finish()
        idle(1500)
        assertTrue(ShadowDialog.getShownDialogs().none { it is UpdateH5Dialog })
    }

    @Test
    fun whiteScreenIsReportedWithThePageErrors() {
        val main = mainScreen()
        val work = web(main)
        waitFor("page shown", tickMs = 50) { work.isShown }
        // Robolectric's WebView keeps no frame (its provider does the layout); a real one fills its page.
        for ((edge, px) in listOf("mRight" to 320, "mBottom" to 413)) View::class.java.getDeclaredField(edge).apply { isAccessible = true }.setInt(work, px)
        fun longPress() = main.findViewById<View>(R.id.tv_main_work).performLongClick()
        longPress()
        assertTrue("a drawn page is no white screen", ShadowDialog.getShownDialogs().none { it is CommonMsgDialog })

        work.background = ColorDrawable(Color.WHITE) // the page drew nothing
        longPress()
        // A plain white page counts as a white screen; confirming the dialog asks the page for its
        // stored errors.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<CommonMsgDialog>().single()
        dialog.findViewById<View>(R.id.tv_right).performClick()
        assertEquals("window.localStorage.getItem('exceptionErrors')", js(work))
        // The answer is a JSON string that holds a JSON array, so the quotes are escaped twice.
        answer(work, "\"[{\\\"message\\\":\\\"chunk load failed\\\"}]\"")
        waitFor("log") { server.records("pageLoadLog").isNotEmpty() }
        val log = server.records("pageLoadLog").single()
        assertEquals(1, log.get("type").asInt)
        assertEquals(HostManager.ROUTER_WORK, log.get("pagePath").asString)
        assertTrue(log.get("description").asString.contains("chunk load failed"))
        // Once the log is sent, the stored errors are removed from the page.
        assertEquals("window.localStorage.removeItem('exceptionErrors')", js(work))
    }
}
