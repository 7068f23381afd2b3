/*
 * Tests that what the app is launched with ends up on the right screen. The inputs are a
 * workbench: link, a push extra on the launch intent, a vendor push click, and a WeChat
 * ShowMessageFromWX request. Each test agrees and logs in first, then reaches the activity that
 * results. It checks the URL WebActivity received under KEY_TRANS_URL, which is HostManager.h5Host
 * joined to the relative path. SMS links also make the app call the fake server, and those calls
 * are read back through server.records.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.constants.SDKConstants
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.mfr.MfrMessageActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.experimental.LazyApplication

/** Launch links, pushes and WeChat messages: what they carry reaches App and MainActivity routes it. */
class StartLinkTest : StartTest() {
    /**
     * Each value is passed through Uri.encode, so "project/detail?id=7" becomes
     * project%2Fdetail%3Fid%3D7 and its own ? and = cannot break the link's query.
     */
    private fun link(vararg query: Pair<String, String>) =
        "workbench://start?" + query.joinToString("&") { it.first + "=" + Uri.encode(it.second) }

    private fun url(web: WebActivity) = web.intent.getStringExtra(WebActivity.KEY_TRANS_URL)

    @Test
    fun linkToATabSelectsIt() {
        agreed(); loginAs()
        // A ROUTER_SITE URL selects the build tab instead of opening a page, and App.shareUrl
        // stays the empty string.
        startApp(link("url" to HostManager.ROUTER_SITE + "?from=sms"))
        val main = reach(MainActivity::class.java)
        // The tab is only checked after a second has passed.
        idle(1000)
        assertTrue(main.findViewById<View>(R.id.tv_main_build).isSelected)
        assertFalse(main.findViewById<View>(R.id.tv_main_work).isSelected)
        assertEquals("", App.shareUrl)
    }

    @Test
    fun linkToAPageOpensItInWeb() {
        agreed(); loginAs()
        // A relative path is opened as h5Host + "/" + path.
        startApp(link("url" to "project/detail?id=7"))
        val web = reach(WebActivity::class.java)
        assertEquals(HostManager.h5Host + "/project/detail?id=7", url(web))
    }

    @Test
    fun smsLinkIsLookedUpOpenedAndCounted() {
        agreed(); val user = loginAs()
        // An SMS link opens the page the server gives for the code, with sms=<code> appended, and
        // reports the read.
        startApp(link("smsCode" to "AB12", "type" to "3", "wxUrlParam" to "wx-1"))
        val web = reach(WebActivity::class.java)
        assertTrue(url(web)!!.endsWith("/activity/detail?id=1&sms=AB12"))
        // The read is recorded asynchronously, and single() requires exactly one record.
        waitFor("read") { server.records("smsRead").isNotEmpty() }
        val read = server.records("smsRead").single()
        assertEquals("AB12", read.get("code").asString)
        assertEquals("3", read.get("type").asString)
        assertEquals(user.id, read.get("userId").asString)
        // reportLog can hold several entries, so only the one whose exts.pageCode is "activity" is
        // checked.
        waitFor("report") { server.records("reportLog").any { it.getAsJsonObject("exts").get("pageCode").asString == "activity" } }
        val report = server.records("reportLog").first { it.getAsJsonObject("exts").get("pageCode").asString == "activity" }
        assertEquals(url(web), report.get("url").asString)
        // The report carries the opened URL and the screen width in pixels.
        assertEquals(app.resources.displayMetrics.widthPixels, report.get("screenWidth").asInt)
    }

    @Test
    fun pushExtraOpensItsPage() {
        agreed(); loginAs()
        // The push path is carried in the umMessage extra on the ordinary launch intent.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("umMessage", "msg/detail?id=3")
        Host.launch(launch)
        val web = reach(WebActivity::class.java)
        assertEquals(HostManager.h5Host + "/msg/detail?id=3", url(web))
    }

    @Test
    fun vendorPushClickOpensItsPageWithItsCodes() {
        agreed(); loginAs()
        // The extra's url gets noticeModuleCode and then noticeTypeCode appended as query
        // parameters, as the expected URL below shows.
        val body = """{"body":{"title":"审批","text":"有新的审批"},"extra":{"url":"msg/detail?id=3","noticeModuleCode":"M1","noticeTypeCode":"T2"}}"""
        val click = Host.launch(Intent(app, MfrMessageActivity::class.java).putExtra("body", body))
        // The click activity finishes itself as soon as it hands the message on.
        assertTrue(click.isFinishing)
        val web = reach(WebActivity::class.java)
        assertEquals(HostManager.h5Host + "/msg/detail?id=3&noticeModuleCode=M1&noticeTypeCode=T2", url(web))
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun weChatMessageOpensItsSmsLink() {
        // With LazyApplication ON, App is created only on first use, so the consent file must be
        // written before that happens.
        agreedBeforeStart()
        loginAs()
        // What WeChat sends when the user opens the app from a message it showed.
        val req = ShowMessageFromWX.Req().apply {
            message = WXMediaMessage().apply { messageExt = """{"smsCode":"AB12","type":"4","wxUrlParam":"wx-1"}""" }
        }
        // Delivers the request as WeChat would: to this package, with the request bundle, the
        // token key and a sendreq URI carrying the WeChat app id.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            bundle = Bundle().also { req.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
            content = "weixin://sendreq?appid=" + SDKConstants.Wechat.APP_ID
        })
        // The message first opens StartActivity, which then routes on to the page.
        assertTrue(Host.follow() is StartActivity)
        val web = reach(WebActivity::class.java)
        assertTrue(url(web)!!.endsWith("/activity/detail?id=1&sms=AB12"))
        waitFor("read") { server.records("smsRead").any { it.get("type").asString == "4" } }
    }
}
