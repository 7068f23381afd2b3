/*
 * Tests the forgot-password flow. forgot() opens the reset form from the login screen, requests a
 * code behind the slider check and reads the type-3 text. Each test then either completes a reset
 * and logs in with the new password, or checks that the form rejects bad input.
 */
package com.dallevan.workbench.loginreg

import com.dallevan.workbench.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class ForgotPasswordTest : AccountTest() {
    private fun forgot(mobile: String) {
        agreed()
        startApp()
        tap("tv_forget")
        reach(ForgotPasswordActivity::class.java)
        type("et_phone", mobile)
        tap("tv_getcode")
        drag(mobile)
        sms(mobile, "3")
    }

    @Test
    fun aResetPasswordIsTheOneThatLogsIn() {
        forgot("13800000001")
        type("et_auth_code", sms("13800000001", "3"))
        type("et_code1", "n3wpass")
        type("et_code2", "n3wpass")
        tap("tv_sure")
        reach(LoginActivity::class.java)
        assertEquals("密码重置成功，请使用新密码登录", toast())
        type("et_phone", "13800000001")
        type("et_code", "n3wpass")
        tap("im_agree")
        tap("tv_login")
        reach(MainActivity::class.java)
    }

    @Test
    fun mismatchedPasswordsAndAWrongCodeKeepTheForm() {
        forgot("13800000001")
        // other() gives a code that differs from the sent one, so the server still refuses the
        // request once the password mismatch is fixed.
        type("et_auth_code", other(sms("13800000001", "3")))
        type("et_code1", "n3wpass")
        type("et_code2", "other")
        tap("tv_sure")
        // The mismatch is caught on the form itself: the toast is checked at once with no waitFor,
        // unlike the server's code reply further down.
        assertEquals("两次输入密码不一致", toast())
        type("et_code2", "n3wpass")
        tap("tv_sure")
        waitFor("reply") { toast() == "验证码错误或已失效" }
        pass()
        assertEquals(ForgotPasswordActivity::class.java, top.javaClass)
    }
}
