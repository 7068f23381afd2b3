/*
 * Checks that the page's service call opens the QiYu customer-service chat for a logged-in user.
 * The started intent must carry the open-service action, the titles, the user id, the shortcut
 * template and the user's profile.
 */
package com.dallevan.workbench.share

import com.dallevan.workbench.AppTest
import com.dallevan.workbench.constants.SDKConstants
import com.google.gson.JsonParser
import com.qiyukf.unicorn.api.Unicorn
import org.junit.Assert.assertEquals
import org.junit.Test

/** Customer service from a page: the QiYu service opened with the user's info. */
class ServiceTest : AppTest() {
    @Test
    fun serviceWithUserInfo() {
        agreed(); loginAs()
        grantAll()
        bridge(startApp()).openService()
        val chat = nextStarted()
        assertEquals(Unicorn.ACTION_OPEN_SERVICE, chat.action)
        assertEquals(listOf("在线客服", "首页", "u1001"), listOf("title", "sourceTitle", "userId").map { chat.getStringExtra(it) })
        assertEquals(SDKConstants.Qiyu.SHORTCUT_TEMPLATE_ID, chat.getLongExtra("shortcutTemplateId", 0))
        // userData is a JSON array of objects with key and value, flattened here into a map so
        // that single fields can be read by key.
        val data = JsonParser.parseString(chat.getStringExtra("userData")).asJsonArray.associate { it.asJsonObject["key"].asString to it.asJsonObject["value"].asString }
        assertEquals("张三 13800000001 6", "${data["real_name"]} ${data["mobile_phone"]} ${data["source_type"]}")
    }
}
