/*
 * Tests notices in the message centre and in one module's list, both opened through the page
 * bridge and checked against the server through onServer(). The module list loads ten at a time.
 * tenNotices() adds nine notices to the seed's two, so page 1 is full and page 2 holds one.
 * Tapping a row opens its H5 page and marks it read, a long press deletes it, pull-down reloads,
 * and read-all clears the badges. A failing page must roll the page counter back and keep the rows
 * already shown.
 */
package com.dallevan.workbench.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MsgActivity
import com.dallevan.workbench.activity.MsgListActivity
import com.dallevan.workbench.activity.PushSettingActivity
import com.dallevan.workbench.activity.SettingActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.view.MultipleStatusView
import com.hw.common.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

class MessagesTest : MineTest() {
    /** The module's notices as the server now has them for the user. */
    private fun onServer(module: String) = RetrofitClient.instance!!.sysApi!!
        .listNoticeV2(RequestBodyUtil.getRequestBody(mapOf("noticeModuleCode" to module)), 1, 50).blockingFirst().data!!.list!!

    private fun openModule(code: String): MsgActivity {
        val main = startApp()
        bridge(main).pushMsgList("""{"moduleCode":"$code","moduleName":"项目动态"}""")
        return Host.follow(main) as MsgActivity
    }

    /** The project notices, nine added to the seed's two, with their first page of ten shown. */
    private fun tenNotices(): MsgActivity {
        agreed(); loginAs()
        // Nine more notices for user u1001 in role "2" fill page 1 to ten and leave one for page
        // 2.
        repeat(9) { server.addNotice("u1001", "2", "PROJECT_NOTICE", "动态$it") }
        val msg = openModule("PROJECT_NOTICE")
        waitFor("page 1") { msg.getList().size == 10 }
        return msg
    }

    @Test
    fun noticesOfOneModule() {
        val msg = tenNotices()
        val rv = msg.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling far past the end triggers loading of page 2, which holds the eleventh notice.
        rv.scrollBy(0, 100000)
        waitFor("page 2") { msg.getList().size == 11 }
        // the oldest, with a page: opened and marked read
        tapRow(rv, 10)
        val web = shadowOf(app).nextStartedActivity
        assertEquals(server.baseUrl() + "h5/#/project/detail?id=p1&noticeModuleCode=PROJECT_NOTICE",
            web.getStringExtra(WebActivity.KEY_TRANS_URL))
        // delete the newest
        tapRow(rv, 0, long = true)
        Host.tap("tv_right")
        // onServer() asks for up to 50 at once, so the whole module comes back. After the delete,
        // 10 are left and the last, the one just opened, is read.
        waitFor("on the server") { onServer("PROJECT_NOTICE").let { it.size == 10 && it.last().readFlag == 1 } }
        drag(msg.findViewById(R.id.smartrefreshlayout), 400f)
        waitFor("refreshed") { msg.getList().size == 10 && msg.getList().last().readFlag == 1 }
        assertEquals("动态1", msg.getList()[0].noticeContent)
        // read all
        Host.tap("ll_titlt_right")
        waitFor("all read") { msg.getList().all { it.readFlag == 1 } }
        // a module without notices
        val empty = openModule("EVALUATE_NOTICE")
        val status = empty.findViewById<MultipleStatusView>(R.id.multiplestatusview)
        // A module with no notices switches the status view to its empty state and text.
        waitFor("empty") { status.viewStatus == MultipleStatusView.STATUS_EMPTY }
        assertEquals("暂无数据", status.getmEmptyView()!!.findViewById<TextView>(R.id.empty_view_tv).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun messageCentre() {
        agreed(); loginAs()
        SpUtil.getInstance().setBooleanValue(SettingActivity.KEY_SAVE_PUSH_ENABLE, false)
        val main = startApp()
        bridge(main).pushMsg()
        val centre = Host.follow(main) as MsgListActivity
        val modules = centre.findViewById<RecyclerView>(R.id.recyclerView2)
        val notices = centre.findViewById<RecyclerView>(R.id.recyclerView3)
        // One notice is listed before any business module is chosen.
        waitFor("notices") { notices.adapter!!.itemCount == 1 }
        fun unread(module: Int) = row(modules, module).findViewById<TextView>(R.id.tv_2)
        assertEquals("1", unread(0).text.toString())
        // a module's tab shows its whole name on one line, beside its badge
        assertEquals(1, row(modules, 0).findViewById<TextView>(R.id.tv_1).lineCount)
        assertTrue(unread(0).width > 0)
        // the business messages: project news first
        tapRow(centre.findViewById(R.id.recyclerView1), 1)
        waitFor("project notices") { notices.adapter!!.itemCount == 2 }
        assertEquals("2", unread(0).text.toString())
        tapRow(notices, 1)
        val web = shadowOf(app).nextStartedActivity
        assertEquals(server.baseUrl() + "h5/#/project/detail?id=p1", web.getStringExtra(WebActivity.KEY_TRANS_URL))
        tapRow(notices, 0, long = true)
        Host.tap("tv_right")
        // One notice is left on the server, and it is read.
        waitFor("on the server") { onServer("PROJECT_NOTICE").let { it.size == 1 && it[0].readFlag == 1 } }
        // pulled down: the modules again from the server; project news has nothing unread left
        drag(centre.findViewById(R.id.smartrefreshlayout), 400f)
        waitFor("reloaded") { notices.adapter!!.itemCount == 1 }
        tapRow(centre.findViewById(R.id.recyclerView1), 1)
        waitFor("project notices") { notices.adapter!!.itemCount == 1 }
        // Nothing unread is left in project news, so its badge is hidden.
        assertEquals(false, unread(0).isShown)
        tapRow(centre.findViewById(R.id.recyclerView1), 0)
        Host.tap("tv_read")
        waitFor("all read") { !unread(0).isShown && !unread(1).isShown }
        // The bar's button starts the settings screen and tv_setting starts push settings; only
        // the started intents are checked.
        centre.findViewById<View>(R.id.ll_1).findViewById<View>(R.id.tv_2).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(centre).nextStartedActivity.component!!.className)
        Host.tap("tv_setting")
        assertEquals(PushSettingActivity::class.java.name, shadowOf(centre).nextStartedActivity.component!!.className)
    }

    @Test
    fun rejectedNoticeIsNotOpenedButRead() {
        agreed(); loginAs()
        val msg = openModule("PROJECT_NOTICE")
        waitFor("notices") { msg.getList().size == 2 }
        tapRow(msg.findViewById(R.id.recyclerView), 0)
        // A rejected project's notice shows a toast instead of opening, yet it is still marked
        // read: only the first notice's flag changes on the server.
        assertEquals("项目被驳回，无法查看", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        waitFor("read on the server") { onServer("PROJECT_NOTICE").map { it.readFlag } == listOf(1, 0) }
    }

    @Test
    fun failedPageKeepsTheRowsAndIsAskedAgain() {
        val msg = tenNotices()
        server.stop()
        msg.findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, 100000)
        // The counter moves to 2 as soon as the request for page 2 starts, and falls back to 1
        // once it fails with the server stopped.
        assertEquals(2, msg.currentPage)
        waitFor("failed") { msg.currentPage == 1 }
        // The failure keeps the ten loaded rows and the content view rather than switching to
        // another status.
        assertEquals(10, msg.getList().size)
        assertEquals(MultipleStatusView.STATUS_CONTENT, msg.findViewById<MultipleStatusView>(R.id.multiplestatusview).viewStatus)
    }
}
