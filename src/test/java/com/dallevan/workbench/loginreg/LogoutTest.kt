/*
 * Checks the three ways out of a login: the mine page's button, the H5 page's pushLogin bridge
 * call, and a token the server has already revoked. Each ends in loggedOut(). It requires the
 * login screen, an emptied saved user in MMKV and MemberManager, a token the server answers with
 * 401, and a restart that still lands on login. token must be set by main() or loginAs before
 * loggedOut() runs.
 */
package com.dallevan.workbench.loginreg

import android.view.View
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.manager.MemberManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

class LogoutTest : AccountTest() {
    private lateinit var token: String

    private fun main(): MainActivity {
        // loginAs returns the server's login bean; its token is kept so refused() can try it
        // later.
        token = loginAs("13800000001").token!!
        agreed()
        startApp()
        return reach(MainActivity::class.java)
    }

    /** Whether the server refuses [token], as it answers an app call made with it. */
    private fun refused(token: String): Boolean {
        val call = URL(server.baseUrl() + "consign/m/v1/getCurrentLoginUser").openConnection() as HttpURLConnection
        call.setRequestProperty("token", token)
        return call.responseCode == 401
    }

    /** Back at the login screen with the saved login gone, here and on the server. */
    private fun loggedOut() {
        reach(LoginActivity::class.java)
        // The saved user is polled in MMKV itself, not only through MemberManager, so the stored
        // copy is checked as well as the in-memory one.
        waitFor("local data cleared") { MMKV.defaultMMKV().decodeString(MemberManager.KEY_SAVE_USER_DATA_STRING, "") == "" }
        assertFalse(MemberManager.instane!!.isLogin())
        assertEquals("", MemberManager.instane!!.loginBeanString)
        assertTrue(refused(token))
        assertEquals(LoginActivity::class.java, restart().javaClass)
    }

    @Test
    fun theMinePageLogsOut() {
        main()
        tap("tv_main_mine")
        tap("ll_wdcgx")
        tap("tv_right")
        loggedOut()
    }

    @Test
    fun thePagesPushLoginLogsOut() {
        val page = bridge(main())
        fromPage { page.pushLogin() }
        loggedOut()
    }

    @Test
    fun aRefusedTokenAsksForANewLogin() {
        token = loginAs("13800000001").token!!
        // Logs the token out on the server directly, so the app starts holding a token the server
        // no longer accepts.
        URL(server.baseUrl() + "consign/m/v1/logout").openConnection().apply { setRequestProperty("token", token) }.getInputStream().close()
        agreed()
        startApp()
        reach(MainActivity::class.java)
        waitFor("re-login dialog") { find<View>("tv_right") != null }
        assertEquals("登录已失效，请重新登录", text("tv_1"))
        tap("tv_right")
        loggedOut()
    }
}
