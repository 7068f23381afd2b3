/*
 * Checks how WebActivity hosts H5 pages: routed loading, title and back rules, going home, the
 * help menu, and deep links to native screens. Pages are opened by calling routerChange on a
 * bridge and picked up with next(). The WebView shadow records loaded URLs and back navigation.
 */
package com.dallevan.workbench.web

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.SignInActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.constants.RouterConstants
import com.dallevan.workbench.manager.HostManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder

class WebPageTest : WebTest() {
    @Test
    fun pageOpensInTheContainerAndRulesItsBack() {
        val main = mainScreen()
        fromPage { bridge(main).routerChange("/project/detail?id=p1") }
        val detail = next(WebActivity::class.java)
        val w = web(detail)
        // A relative route is loaded under HostManager.h5Host.
        assertEquals(HostManager.h5Host + "/project/detail?id=p1", shadowOf(w).lastLoadedUrl)
        fromPage { bridge(w).setTitle("""{"title":"项目详情"}""") }
        assertEquals("项目详情", detail.findViewById<TextView>(R.id.tv_title_center).text.toString())

        // With canBack 0, the back press is handed to the page as interceptBack() and the activity
        // stays.
        fromPage { bridge(w).interceptBack("""{"canBack":0}""") }
        detail.onBackPressed()
        assertEquals("interceptBack()", js(w))
        assertFalse(detail.isFinishing)

        // With canBack 1, back first walks the WebView history (one goBack) and finishes the
        // activity only once there is none.
        fromPage { bridge(w).interceptBack("""{"canBack":1}""") }
        shadowOf(w).setCanGoBack(true) // the page went on to a second one
        detail.onBackPressed()
        assertEquals(1, shadowOf(w).goBackInvocations)
        assertFalse(detail.isFinishing)
        shadowOf(w).setCanGoBack(false)
        detail.onBackPressed()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun goHomeClosesThePageButNotTheMainScreen() {
        val main = mainScreen()
        fromPage { bridge(main).goHome() }
        // goHome may act after a delay, so waiting 300 ms and running the looper checks that the
        // main screen still does not finish.
        Thread.sleep(300); idle(0)
        assertFalse(main.isFinishing)
        // A full URL under h5Host opens a WebActivity, as a route does.
        fromPage { bridge(main).routerChange(HostManager.h5Host + "/work/order?id=7") }
        val order = next(WebActivity::class.java)
        fromPage { bridge(order).goHome() }
        waitFor("page closed") { order.isFinishing }
    }

    @Test
    fun helpMenuClosesCallsAndOpensFeedback() {
        grantAll()
        val main = mainScreen()
        main.findViewById<View>(R.id.tv_main_mine).performClick()
        idle(100)
        main.findViewById<View>(R.id.ll_bzzx).performClick()
        val help = next(WebActivity::class.java)
        assertEquals(View.VISIBLE, help.findViewById<View>(R.id.ll_title_left_close).visibility)

        // The right title button opens a menu dialog each time: tv_2 dials the service number,
        // tv_3 opens feedback and tv_1 closes the help page.
        help.findViewById<View>(R.id.ll_titlt_right).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_2).performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4000000000", dial.dataString)

        help.findViewById<View>(R.id.ll_titlt_right).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_3).performClick()
        val feedback = next(WebActivity::class.java)
        assertEquals(HostManager.h5Host + "/login/feedback", shadowOf(web(feedback)).lastLoadedUrl)
        feedback.finish()

        help.findViewById<View>(R.id.ll_titlt_right).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_1).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun linkedUrlsOpenTheirNativeScreens() {
        agreed(); loginAs()
        // Query parameters of the routed URL become intent extras, with id as projectId.
        val signIn = RouterConstants.APP_ACTIVITY_ROUTER[0] + "?id=p1&projectName=示例花园"
        val top = startApp("workbench://start?url=" + URLEncoder.encode(signIn, "UTF-8"))
        assertTrue(top is SignInActivity)
        assertEquals("p1", top.intent.getStringExtra("projectId"))
        assertEquals("示例花园", top.intent.getStringExtra("projectName"))
    }
}
