package com.dallevan.workbench.mine

import com.dallevan.workbench.Host
import com.dallevan.workbench.activity.MsgActivity
import com.dallevan.workbench.app.App
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StatisticsTest : MineTest() {
    private fun visit(type: Int): JsonObject? = server.records("visitLog").firstOrNull { it.get("childPageType")?.asInt == type }
    private fun clicked(code: String) = server.records("reportLog").any { it.getAsJsonObject("exts").get("componentCode").asString == code }

    @Test
    fun visitsStayTimeAndForeground() {
        agreed(); loginAs()
        val main = startApp()
        // the app came to the foreground for this user and device
        waitFor("online") { server.records("onlineRecord").isNotEmpty() }
        val online = server.records("onlineRecord").single()
        assertEquals("u1001", online.get("userId").asString)
        assertEquals(App.deviceToken, online.get("deviceToken").asString)
        // the work tab at the start, then the Mine tab: page visits and nav clicks
        waitFor("work tab") { visit(8001) != null && clicked("buttonNav:workSpace") }
        Host.tap("tv_main_mine")
        waitFor("mine tab") { visit(5008) != null && clicked("buttonNav:my") }
        assertEquals("u1001", visit(5008)!!.get("userId").asString)
        // a notice page: a visit with its page view (once the page types have come), and the stay time once it is left
        waitFor("page types") { App.typeList.isNotEmpty() }
        bridge(main).pushMsgList("""{"moduleCode":"SYSTEM_NOTICE","moduleName":"系统通知"}""")
        val msg = Host.follow(main) as MsgActivity
        waitFor("notice page") { visit(3001)?.get("pageView")?.asInt == 1 }
        msg.onLeftClick()
        Host.follow(main)
        waitFor("stay time") { visit(3001)!!.has("durationMillis") }
        // all screens left: the app went to the background
        main.finish()
        Host.follow(main)
        waitFor("background") { online.get("launchCode").asString.let { code ->
            server.records("onlineRecord").single { it.get("launchCode").asString == code }.has("endTime") } }
        assertTrue(server.records("onlineRecord").single().has("startTime"))
    }
}
