/*
 * Covers the login screen's routes: password, SMS code after the slider check, and one-key login
 * from the SIM number. Each is checked by where the app lands and by what MemberManager holds.
 * Seeded accounts differ in roles: 13800000001 goes straight to the main screen, while 13800000002
 * has two roles and gets the role choice. The agreement must be accepted before a login button is
 * pressed, and failures must leave the login screen on top with nothing saved.
 */
package com.dallevan.workbench.loginreg

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.activity.RuleSelectActivity
import com.dallevan.workbench.manager.MemberManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test

class LoginTest : AccountTest() {
    /**
     * A getter, so each use reads the current MemberManager instance rather than one captured when
     * the test object was built.
     */
    private val member get() = MemberManager.instane!!

    @Test
    fun passwordLoginOfOneRoleOpensMainAndSurvivesARestart() {
        agreed()
        assertSame(LoginActivity::class.java, startApp().javaClass)
        type("et_phone", "13800000001")
        type("et_code", "123456")
        tap("im_agree")
        tap("tv_login")
        reach(MainActivity::class.java)
        assertEquals("2", member.selectRule!!.roleType)
        assertEquals("c100", member.loginBean!!.companyId)
        // Kept so the restart can be shown to reuse the saved token instead of logging in again.
        val token = member.loginBean!!.token
        assertEquals(MainActivity::class.java, restart().javaClass)
        assertEquals(token, member.loginBean!!.token)
    }

    @Test
    fun firstLoginInRole8DropsTheLaunchLink() {
        // Before the app starts, sets the first org of the first seeded account to role type 8.
        reseed { it["accounts"].asJsonArray[0].asJsonObject["orgs"].asJsonArray[0].asJsonObject.addProperty("roleType", "8") }
        agreed()
        // The launch link carries a URL-encoded page path, which this first login in role 8 must
        // not open.
        startApp("workbench://start?url=" + Uri.encode("project/detail?id=7"))
        type("et_phone", "13800000001")
        type("et_code", "123456")
        tap("im_agree")
        tap("tv_login")
        reach(MainActivity::class.java)
        // the link is dropped, not opened over the main screen
        pass()
        assertSame(MainActivity::class.java, top.javaClass)
    }

    @Test
    fun smsCodeLoginAfterTheSliderWithTwoRolesOpensRoleChoice() {
        agreed()
        startApp()
        tap("tv_authcodelogin")
        type("et_phone2", "13800000002")
        tap("tv_getcode")
        tap("tv_agree")
        drag("13800000002")
        waitFor("code panel") { find<View>("ll_hou") != null }
        // Login codes are read with type "1", while registration uses "2" and password reset "3".
        enterCode(sms("13800000002", "1"))
        val rules = reach(RuleSelectActivity::class.java)
        assertEquals("13800000002", member.loginBean!!.mobile)
        waitFor("roles") { rules.findViewById<RecyclerView>(com.dallevan.workbench.R.id.recyclerView).adapter!!.itemCount == 2 }
    }

    @Test
    fun oneKeyLoginTakesTheSimsNumber() {
        // The SIM number is handed in through a system property; the test without a SIM leaves it
        // unset to get the failure toast.
        System.setProperty("workbench.simMobile", "13800000001")
        agreed()
        startApp()
        tap("im_agree")
        tap("tv_onekey")
        reach(MainActivity::class.java)
        assertEquals("13800000001", member.loginBean!!.mobile)
    }

    @Test
    fun oneKeyLoginWithoutASimSaysSoAndStays() {
        agreed()
        startApp()
        tap("im_agree")
        tap("tv_onekey")
        assertEquals("一键登录失败，请使用其他方式登录", toast())
        assertSame(LoginActivity::class.java, top.javaClass)
    }

    @Test
    fun aWrongPasswordOrCodeShowsTheServersMessageAndStays() {
        agreed()
        startApp()
        tap("im_agree")
        type("et_phone", "13800000001")
        type("et_code", "654321")
        tap("tv_login")
        waitFor("reply") { toast() == "账号或密码错误" }
        tap("tv_authcodelogin")
        type("et_phone2", "13800000001")
        tap("tv_getcode")
        drag("13800000001")
        waitFor("code panel") { find<View>("ll_hou") != null }
        enterCode(other(sms("13800000001", "1")))
        waitFor("reply") { toast() == "验证码错误或已失效" }
        pass()
        assertSame(LoginActivity::class.java, top.javaClass)
        assertFalse(member.isLogin())
        assertNotNull(find("verification_code"))
    }
}
