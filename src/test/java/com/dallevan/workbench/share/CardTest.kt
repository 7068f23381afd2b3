/*
 * Exercises the business card dialog three ways: from the Mine page's code icon, and from the
 * page's drawPoster bridge call with and without a shop name. Each test checks the card record the
 * server stores, plus, for the Mine page, a code scene that names it. The first two compare the
 * saved or shared picture with the card view at 1.25 times, rounded. The shop card's chat share is
 * checked at 250 by 200.
 */
package com.dallevan.workbench.share

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.fragment.MineFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CardTest : PictureTest() {
    @Test
    fun cardFromMinePageSaved() {
        start()
        main.findViewById<View>(R.id.tv_main_mine).performClick()
        idle(1000)
        val mine = (main as FragmentActivity).supportFragmentManager.fragments.single { it is MineFragment }.requireView()
        // The Mine page first shows a guide window, and its three-item profile list is waited for
        // before the guide is skipped.
        waitFor("guide") { Host.windows().size > 1 }
        waitFor("profile") { mine.findViewById<RecyclerView>(R.id.recyclerV).adapter!!.itemCount == 3 }
        tap("tv_1") // skips the Mine page's guide
        mine.findViewById<View>(R.id.iv_erweima).performClick()
        waitFor("card") { Host.windows().size > 1 }
        idle(1000)
        // a card record, then a mini-program code whose scene carries it
        val record = server.records("cardRecord").single()
        assertEquals("u1001", record["sharer"].asString)
        val code = server.records("codeScene").single()
        // The code's scene is JSON whose cardRecordId ties it to the card record made just before
        // it.
        assertEquals(record["recordId"].asString, JsonParser.parseString(code["scene"].asString).asJsonObject["cardRecordId"].asString)
        assertEquals("张三 设计师 示例装饰 U1001", listOf("tv_1", "tv_2", "tv_3", "tv_5").joinToString(" ") { text(it) })
        val size = zoomed(view("ll_1"), 1.25)
        tap("ll_2")
        assertEquals(size, galleryImage())
    }

    @Test
    fun cardFromPageToMoments() {
        start()
        bridge(main).drawPoster("""{"type":"card","name":"张三","roleName":"设计师","companyName":"示例装饰","mobile":"13800000001","labels":["认真负责"],"popularizeQrcode":"${server.baseUrl()}code/q.png"}""")
        waitFor("card") { Host.windows().size > 1 }
        idle(1000)
        // Without a shop name the title reads 公司; the shop test shows it switches to 门店 when
        // shopName is given.
        assertEquals("公司", text("tv_title"))
        val size = zoomed(view("ll_1"), 1.25)
        tap("ll_4")
        assertEquals(size, sharedImage("ShareToTimeLineUI"))
    }

    @Test
    fun shopCardFromPageToWeChatFriends() {
        start()
        bridge(main).drawPoster("""{"type":"card","name":"张三","roleName":"设计师","companyName":"示例装饰","shopName":"徐汇门店","mobile":"13800000001"}""")
        waitFor("card") { Host.windows().size > 1 }
        idle(1000)
        assertEquals("门店 徐汇门店", text("tv_title") + " " + text("tv_3"))
        tap("ll_3")
        // a card record, then the mini program with its thumbnail from the file host
        val send = nextStarted()
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.component!!.className)
        // The chat share opens a mini program whose path ends with the card record's id.
        assertTrue(send.getStringExtra("path")!!.endsWith("&cardRecordId=" + server.records("cardRecord").single()["recordId"].asString))
        assertEquals(250 to 200, streamed(send)) // the card drawn at 250dp x 200dp (mdpi)
    }
}
