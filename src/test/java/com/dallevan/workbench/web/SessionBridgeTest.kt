/*
 * Checks what the H5 page reads from the app and asks of it through the bridge: session and device
 * data, shared local storage, page chrome, and hand-offs between screens. Each test starts from
 * mainScreen() or a deep link and calls bridge methods as the page would, through fromPage. It
 * follows each routerChange into the next WebActivity with next(). Results are read from views,
 * MMKV, MemberManager, shown dialogs and the last script each WebView evaluated.
 */
package com.dallevan.workbench.web

import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.SignInActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.constants.RouterConstants
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.loginreg.LoginActivity
import com.dallevan.workbench.manager.MemberManager
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder

class SessionBridgeTest : WebTest() {
    @Test
    fun pageReadsTheSession() {
        val main = mainScreen()
        val bridge = bridge(main)
        val user = JSONObject(fromPage { bridge.getUserData() })
        // The mobile is mainScreen's default login, and the token must match the one MemberManager
        // holds.
        assertEquals("13800000001", user.getString("mobile"))
        assertEquals(MemberManager.instane!!.loginBean!!.token, user.getString("token"))
        // mainScreen's default role 0 is expected to reach the page as roleType "2".
        assertEquals("2", JSONObject(fromPage { bridge.getUserRoleData() }).getString("roleType"))
        assertEquals("3.1.0", fromPage { bridge.getVersion() })
        val device = fromPage { bridge.getDeviceToken() }
        assertTrue(device.isNotEmpty())
        assertEquals(App.deviceToken, device)
    }

    @Test
    fun updatedUserDataRefreshesOpenPages() {
        val main = mainScreen()
        fromPage { bridge(main).routerChange("/me/profile") }
        val profile = next(WebActivity::class.java)
        // Round-trips the page's own user data with only the name changed.
        val changed = JSONObject(fromPage { bridge(profile).getUserData() }).put("name", "张三丰").toString()
        fromPage { bridge(profile).updateUserData(changed) }
        assertEquals("张三丰", MemberManager.instane!!.loginBean!!.name)
        // The refresh is only pushed on resume, so the page is paused and resumed through its
        // controller before the check.
        controller(profile).pause().resume()
        assertEquals("refresh()", js(web(profile)))
    }

    @Test
    fun localDataKeepsOnlyTheH5Keys() {
        val main = mainScreen()
        val work = bridge(main)
        // Only keys starting with H5_ are kept; the "token" write below must be refused and must
        // not reach MMKV's own "token" key either.
        fromPage { work.setLocalData("""{"LocalKey":"H5_draft","LocalData":"第一稿"}""") }
        fromPage { work.setLocalData("""{"LocalKey":"token","LocalData":"x"}""") }
        fromPage { work.routerChange("/work/draft") }
        // Read from a second page, so the stored value is shared between WebActivity instances.
        val other = bridge(next(WebActivity::class.java))
        assertEquals("第一稿", JSONObject(fromPage { other.getLocalData("""{"LocalKey":"H5_draft"}""") }).getString("LocalData"))
        // A refused key answers "{}" rather than an object with LocalData.
        assertEquals("{}", fromPage { other.getLocalData("""{"LocalKey":"token"}""") })
        assertEquals("", MMKV.defaultMMKV().decodeString("token", ""))
        fromPage { other.removeLocalData("""{"LocalKey":"H5_draft"}""") }
        // After the removal, reading from the first page yields LocalData as an empty string.
        assertEquals("", JSONObject(fromPage { work.getLocalData("""{"LocalKey":"H5_draft"}""") }).getString("LocalData"))
    }

    @Test
    fun pageSetsItsChrome() {
        val main = mainScreen()
        val work = bridge(main)
        // show 1 swaps the work tab's label for the lav view.
        fromPage { work.showToTop("""{"show":1}""") }
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_main_work).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.lav).visibility)
        fromPage { work.openCenter() }
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // computeScroll advances the drawer's opening animation at each 50 ms poll, so
        // isDrawerOpen can turn true.
        waitFor("drawer", tickMs = 50) { drawer.computeScroll(); drawer.isDrawerOpen(main.findViewById<View>(R.id.ll_left)) }

        fromPage { work.routerChange("/case/detail?id=3&isHiddenNav=1") }
        val case = next(WebActivity::class.java)
        val bridge = bridge(case)
        // Even with isHiddenNav=1 in the route, the title bar root is expected to stay visible.
        assertEquals(View.VISIBLE, case.findViewById<View>(R.id.ll_title_root_0).visibility)
        // showBack 1 hides the left part of the title bar.
        fromPage { bridge.setNoBack("""{"showBack":1}""") }
        assertEquals(View.GONE, case.findViewById<View>(R.id.ll_titlt_left_0).visibility)
        fromPage { bridge.setStatusBar("""{"color":1}""") }
        // color 1 puts the icon_back image on the left title icon.
        assertEquals(R.drawable.icon_back, shadowOf(case.findViewById<ImageView>(R.id.im_title_left_0).drawable).createdFromResId)
        fromPage { bridge.setScreenShot("""{"secure":"1"}""") }
        // secure "1" sets FLAG_SECURE on the window, and "0" clears it again.
        assertTrue(case.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        fromPage { bridge.setScreenShot("""{"secure":"0"}""") }
        assertTrue(case.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE == 0)
    }

    @Test
    fun chosenProjectGoesBackToSignIn() {
        grantAll()
        agreed(); loginAs()
        // The deep link carries the sign-in route URL-encoded, and the app opens SignInActivity
        // from it.
        val signIn = startApp("workbench://start?url=" + URLEncoder.encode(RouterConstants.APP_ACTIVITY_ROUTER[0], "UTF-8")) as SignInActivity
        signIn.findViewById<View>(R.id.tv_choose).performClick()
        val chooser = next(WebActivity::class.java)
        // The chooser page hands the picked project back; the chooser closes and the project's
        // name shows on the sign-in screen.
        fromPage { bridge(chooser).sendData("""{"id":"p2","projectName":"样板小区8号","projectAddress":"上海市徐汇区样板小区8号","buildingName":"样板小区","latitude":31.188,"longitude":121.437}""") }
        assertTrue(chooser.isFinishing)
        assertEquals("样板小区8号", signIn.findViewById<TextView>(R.id.tv_project).text.toString())
    }

    @Test
    fun notificationGoesBackToTheListeningPage() {
        val main = mainScreen()
        fromPage { bridge(main).routerChange("/work/order/list") }
        val list = next(WebActivity::class.java)
        // The list page registers as a listener before a second page is opened on top of it.
        fromPage { bridge(list).listeningNotification() }
        fromPage { bridge(list).routerChange("/work/order/edit?id=7") }
        val edit = next(WebActivity::class.java)
        // Posting from the edit page closes it and delivers the payload, wrapped in
        // listeningNotification(...);, to the list page, which stays open.
        fromPage { bridge(edit).postNotification("""{"orderId":"7"}""") }
        assertTrue(edit.isFinishing)
        assertFalse(list.isFinishing)
        assertEquals("""listeningNotification({"orderId":"7"});""", js(web(list)))
    }

    @Test
    fun loginElsewhereForcesANewLogin() {
        val main = mainScreen()
        fromPage { bridge(main).differentPlaceLogin("""{"errorMsg":"您的账号已在其他设备登录"}""") }
        // A second notice while the first is up shows no second dialog, and the first message is
        // kept.
        fromPage { bridge(main).differentPlaceLogin("""{"errorMsg":"again"}""") }
        val shown = ShadowDialog.getShownDialogs().filterIsInstance<RepeatDialog>()
        assertEquals(1, shown.size)
        assertEquals("您的账号已在其他设备登录", shown[0].findViewById<TextView>(R.id.tv_1).text.toString())
        // Confirming opens LoginActivity and logs out asynchronously: the login bean and selected
        // role are cleared and App.timer is 0.
        shown[0].findViewById<View>(R.id.tv_right).performClick()
        next(LoginActivity::class.java)
        waitFor("logged out") { MemberManager.instane!!.loginBean == null }
        assertNull(MemberManager.instane!!.selectRule)
        assertEquals(0, App.timer)
    }
}
