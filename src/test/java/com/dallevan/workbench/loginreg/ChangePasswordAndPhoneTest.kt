/*
 * Tests changing the password and the phone number, both of which are done in ChangePhoneActivity.
 * changePassword fills in the old password and the new one twice, then submits. passwordLogin
 * fills in the login form and ticks the agreement before logging in. Changing the phone takes two
 * captcha drags and two SMS codes, read from the fake server with scenes "3" and "5".
 */
package com.dallevan.workbench.loginreg

import android.view.View
import com.dallevan.workbench.activity.BeSettingActivity
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Test

class ChangePasswordAndPhoneTest : AccountTest() {
    private fun changePassword(old: String, new: String) {
        type("et_1", old)
        type("et_2", new)
        type("et_2_1", new)
        tap("btn_1")
    }

    private fun passwordLogin(mobile: String, password: String) {
        type("et_phone", mobile)
        type("et_code", password)
        // The agreement box must be ticked, or the login tap is not expected to go through.
        tap("im_agree")
        tap("tv_login")
    }

    @Test
    fun aChangedPasswordLogsOutAndIsTheOneThatLogsIn() {
        openSettings()
        tap("ll_xgmm")
        reach(ChangePhoneActivity::class.java)
        changePassword("123456", "n3wpass")
        reach(LoginActivity::class.java)
        assertEquals("密码修改成功！", toast())
        // The login clears only when the server answers the logout, so the test waits instead of
        // asserting at once.
        waitFor("the login cleared once the server answers the logout") { !MemberManager.instane!!.isLogin() }
        passwordLogin("13800000001", "n3wpass")
        reach(MainActivity::class.java)
    }

    @Test
    fun aWrongOldPasswordShowsTheServersMessageAndStays() {
        openSettings()
        tap("ll_xgmm")
        reach(ChangePhoneActivity::class.java)
        // "000000" is wrong here, since "123456" is the current password accepted in the test
        // above.
        changePassword("000000", "n3wpass")
        waitFor("reply") { toast() == "原密码错误" }
        // Lets the screen's delays pass, so staying on ChangePhoneActivity means it really did not
        // move on.
        pass()
        assertEquals(ChangePhoneActivity::class.java, top.javaClass)
    }

    @Test
    fun theInitialPasswordIsChangedBeforeTheFirstLogin() {
        agreed()
        startApp()
        passwordLogin("13800000005", "123456")
        // An account still on its initial password is sent to the change screen instead of the
        // main screen.
        reach(ChangePhoneActivity::class.java)
        assertEquals("首次登录请修改初始密码", toast())
        changePassword("123456", "n3wpass")
        reach(LoginActivity::class.java)
        // After the change, the temporary token is cleared to the empty string.
        assertEquals("", App.temporaryToken)
        passwordLogin("13800000005", "n3wpass")
        reach(MainActivity::class.java)
    }

    @Test
    fun thePhoneChangesAfterCodesToTheOldAndTheNewNumber() {
        openSettings()
        tap("ll_zxzh")
        reach(BeSettingActivity::class.java)
        tap("ll_4")
        reach(ChangePhoneActivity::class.java)
        // The current number is shown with its middle four digits masked.
        assertEquals("138****0001", text("et_3"))
        tap("btn_2")
        // The drag has to come before the code, because sms waits for a toast shown after the
        // drag.
        drag("13800000001")
        waitFor("code boxes") { find<View>("verification_code") != null }
        enterCode(sms("13800000001", "3"))
        waitFor("new number") { find<View>("et_4") != null }
        type("et_4", "13900000008")
        tap("tv_getcode")
        drag("13900000008")
        // The new number gets its own drag and a code with scene "5"; the old number's code used
        // scene "3".
        type("et_5", sms("13900000008", "5"))
        tap("btn_4")
        reach(BeSettingActivity::class.java)
        assertEquals("绑定手机修改成功！", toast())
        // Confirms on the server, not just on screen, that the mobile number changed.
        val me = RetrofitClient.instance!!.sysApi!!.getCurrentLoginUser().blockingFirst().data!!
        assertEquals("13900000008", me.mobile)
    }
}
