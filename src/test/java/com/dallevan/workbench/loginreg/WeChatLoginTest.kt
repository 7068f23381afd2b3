/*
 * Tests WeChat login. weChat() sets the signed-in unionid through a system property, installs the
 * WeChat package and taps the button. With a SIM number the login completes and binds the unionid.
 * Without one the app asks for a number on OtherLoginActivity, where otherLogin() finishes by
 * password. Seeded account states decide the end screen: main, waiting for approval, rejected, or
 * a confirm prompt for an account already bound to another WeChat.
 */
package com.dallevan.workbench.loginreg

import android.view.View
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.loginreg.one.OtherLoginActivity
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Test

class WeChatLoginTest : AccountTest() {
    private val member get() = MemberManager.instane!!

    /** The login screen's WeChat button, with WeChat installed and signed in as [unionid]. */
    private fun weChat(unionid: String) {
        System.setProperty("workbench.wxUser", unionid)
        install("com.tencent.mm")
        grantAll()
        agreed()
        startApp()
        tap("im_agree")
        tap("tv_wx")
    }

    private fun otherLogin(mobile: String) {
        weChat("wx-union-1")
        reach(OtherLoginActivity::class.java)
        type("et_phone", mobile)
        type("et_code", "123456")
        tap("tv_login")
    }

    @Test
    fun weChatWithTheSimsNumberLogsInAndBindsTheWeChat() {
        System.setProperty("workbench.simMobile", "13800000001")
        weChat("wx-union-1")
        reach(MainActivity::class.java)
        assertEquals("13800000001", member.loginBean!!.mobile)
        assertEquals("wx-union-1", member.loginBean!!.unionId)
    }

    @Test
    fun weChatWithoutASimIsCompletedByPasswordOnOtherLogin() {
        otherLogin("13800000001")
        reach(MainActivity::class.java)
        assertEquals("wx-union-1", member.loginBean!!.unionId)
    }

    @Test
    fun anAccountBoundToAnotherWeChatIsConfirmedFirst() {
        loginAs("13800000001")
        // Binds wx-union-0 to the account through the logged-in client and then clears the local
        // login, so the WeChat login that follows meets an existing binding.
        RetrofitClient.instance!!.sysApi!!.wxMobileAuthorizedBind(RequestBodyUtil.getRequestBody(
            mapOf("unionid" to "wx-union-0", "openid" to "open-0", "nickname" to "旧微信"))).blockingFirst()
        member.clearData()
        otherLogin("13800000001")
        waitFor("confirm") { find<View>("tv_agree") != null }
        assertEquals(OtherLoginActivity::class.java, top.javaClass)
        tap("tv_agree")
        reach(MainActivity::class.java)
        // After confirmation the account keeps its earlier binding rather than taking wx-union-1.
        assertEquals("wx-union-0", member.loginBean!!.unionId)
    }

    @Test
    fun smsCodeOfAnAccountAwaitingApprovalOpensTheWaitingScreen() {
        weChat("wx-union-3")
        reach(OtherLoginActivity::class.java)
        tap("tv_authcodelogin")
        type("et_phone2", "13800000003")
        tap("tv_getcode")
        drag("13800000003")
        waitFor("code panel") { find<View>("ll_hou") != null }
        enterCode(sms("13800000003", "1"))
        reach(WattingApplyActivity::class.java)
    }

    @Test
    fun aRejectedAccountOpensApplyErrorWithItsNumber() {
        otherLogin("13800000004")
        // ApplyErrorActivity exposes the phone it was opened for.
        assertEquals("13800000004", reach(ApplyErrorActivity::class.java).phone)
    }
}
