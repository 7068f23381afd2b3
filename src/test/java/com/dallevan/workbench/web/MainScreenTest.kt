/*
 * Covers the main screen: its tabs and the session data they hand their pages, push notifications,
 * the role drawer, exiting by back presses, the launcher badge, the start-up popups and the daily
 * token renewal. Each test starts from mainScreen() and drives the screen as a user or page would.
 * It then waits for the result on pages, dialogs, broadcasts, MMKV or the test server's records.
 * Role switches and popups open new activities, which next() takes from the start queue.
 */
package com.dallevan.workbench.web

import android.app.NotificationManager
import android.content.ComponentName
import android.content.IntentFilter
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.dialog.EvaluateDialog
import com.dallevan.workbench.dialog.ForeshowDialog
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.TimerUtils
import com.tencent.mmkv.MMKV
import com.umeng.message.entity.UMessage
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainScreenTest : WebTest() {
    @Test
    fun tabsLoadTheirRoutesWithTheSession() {
        val main = mainScreen()
        val user = MemberManager.instane!!.loginBean!!
        // Each tab must load its route and write the session into that page's localStorage: token,
        // user id inside the user JSON, app version and network type.
        for ((tabId, route) in listOf(R.id.tv_main_home to HostManager.ROUTER_HOME, R.id.tv_main_message to HostManager.ROUTER_CASE,
            R.id.tv_main_build to HostManager.ROUTER_SITE)) {
            main.findViewById<View>(tabId).performClick()
            waitFor(route, tickMs = 50) { js(tab(main, route))?.contains("localStorage") == true }
            val storage = js(tab(main, route))!!
            assertTrue(storage.contains("setItem('accessToken','${user.token}')"))
            assertTrue(storage.contains("\"id\":\"${user.id}\""))
            assertTrue(storage.contains("setItem('version','3.1.0')"))
            assertTrue(storage.contains("setItem('networkType','${App.netName}')"))
            assertTrue(main.findViewById<View>(tabId).isSelected)
        }
        // Returning to the work tab shows its page and hides the home page; idle lets the switch
        // settle.
        main.findViewById<View>(R.id.tv_main_work).performClick()
        idle(100)
        assertTrue(web(main, HostManager.ROUTER_WORK).isShown)
        assertFalse(web(main, HostManager.ROUTER_HOME).isShown)
    }

    @Test
    fun tappingAPushNotificationOpensTheMainScreen() {
        mainScreen()
        // the push handler in App posts each message on EventBus
        EventBus.getDefault().post(UMessage(JSONObject("""{"body":{"title":"新消息","text":"工地已验收"}}""")))
        // A single notification is expected, and tapping it opens MainActivity.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun drawerSwitchesTheRole() {
        val main = mainScreen("13800000002", 0)
        fromPage { bridge(main).pushRoleList() }
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // computeScroll is called on each tick to step the drawer's animation until it reports
        // open.
        waitFor("drawer", tickMs = 50) { drawer.computeScroll(); drawer.isDrawerOpen(main.findViewById<View>(R.id.ll_left)) }
        val roles = main.findViewById<View>(R.id.userView).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("roles") { roles.adapter!!.itemCount == 2 }
        // Picking the second role sets roleType "5" and restarts the main screen, whose work page
        // then carries the new role.
        tapRow(roles, 1)
        waitFor("new main screen") { MemberManager.instane!!.selectRule?.roleType == "5" }
        val again = next(MainActivity::class.java)
        assertNotEquals(main, again)
        waitFor("work page", tickMs = 50) { js(tab(again, HostManager.ROUTER_WORK))?.contains("\"roleType\":\"5\"") == true }
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        val main = mainScreen()
        main.onBackPressed()
        assertEquals("再按一次推出程序", ShadowToast.getTextOfLatestToast())
        // 2100 ms lets the first press lapse, so the next press warns again rather than exiting;
        // the press after that, with no wait, exits.
        idle(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
        // Exiting also ends the online record: a record with endTime must reach the server.
        waitFor("stop record " + server.records("onlineRecord")) { server.records("onlineRecord").any { it.has("endTime") } }
    }

    @Test
    fun unreadCountBadgesTheLauncher() {
        val launcher = ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver")
        // Registers a receiver for BADGE_COUNT_UPDATE, as a badging launcher would have.
        shadowOf(app.packageManager).addReceiverIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForReceiver(launcher, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))
        mainScreen()
        waitFor("badge") { shadowOf(app).broadcastIntents.any { it.action == "android.intent.action.BADGE_COUNT_UPDATE" } }
        val badge = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(4, badge.getIntExtra("badge_count", -1))
        assertEquals(app.packageName, badge.getStringExtra("badge_count_package_name"))
    }

    @Test
    fun startUpDataShowsThePopupsOfTheRole() {
        val main = mainScreen("13800000002", 0)
        // Both popups of this role must be shown: the foreshow and the evaluation.
        waitFor("popups") { ShadowDialog.getShownDialogs().count { it is ForeshowDialog || it is EvaluateDialog } == 2 }
        assertTrue(App.typeList.isNotEmpty())
        assertEquals("/work/project/list", App.guideBeanArrayList[0].code)
        // Asks the server directly until the evaluation popup comes back with show == 0, meaning
        // it is no longer to be shown.
        waitFor("evaluation read") { RetrofitClient.instance!!.sysApi!!.getEvaluatePopup(RequestBodyUtil.getRequestBody(
            mapOf("userId" to MemberManager.instane!!.loginBean!!.id, "userFunctionType" to "1"))).blockingFirst().data!!.show == 0 }
        val foreshow = ShadowDialog.getShownDialogs().first { it is ForeshowDialog }
        assertEquals("工地签到上线", foreshow.findViewById<android.widget.TextView>(R.id.tv_1).text.toString())
        foreshow.findViewById<View>(R.id.tv_3).performClick()
        val web = next(WebActivity::class.java)
        assertEquals(HostManager.h5Host + "/signIn", web.intent.getStringExtra(WebActivity.KEY_TRANS_URL))
        // The popup's opening and its time on screen are both recorded with the server.
        waitFor("open counted") { server.records("popupRecord").any { it.get("type").asString == "open" } }
        waitFor("stay time") { server.records("popupRecord").any { it.has("stayMillis") } }
    }

    @Test
    fun tokenIsRenewedOncePerDay() {
        val main = mainScreen()
        val first = MemberManager.instane!!.loginBean!!.token
        // Pausing and resuming triggers the renewal; the mark in MMKV then equals
        // TimerUtils.getTimer2().
        controller(main).pause().resume()
        waitFor("renewal") { MMKV.defaultMMKV().decodeString("renewalToken", "") == TimerUtils.getTimer2() }
        val renewed = MemberManager.instane!!.loginBean!!.token
        assertNotEquals(first, renewed)
        // The new token is also saved in the stored user data, not only in memory.
        assertEquals(renewed, MMKV.defaultMMKV().decodeParcelable(MemberManager.KEY_SAVE_USER_DATA,
            com.dallevan.workbench.bean.LoginBean::class.java)!!.token)
        // A second resume with the same mark must leave the token alone.
        controller(main).pause().resume()
        // Idling the looper and sleeping give any renewal running in the background time to finish
        // and post back before the check.
        idle(500); idle(0)
        Thread.sleep(300); idle(0)
        assertEquals(renewed, MemberManager.instane!!.loginBean!!.token)
    }
}
