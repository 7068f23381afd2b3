/*
 * Drives account deletion from the settings screen through the destroy-account page, then checks
 * that the deleted number is refused at the login form with the server's not-registered reply and
 * that the login screen stays on top.
 */
package com.dallevan.workbench.loginreg

import com.dallevan.workbench.activity.BeSettingActivity
import com.dallevan.workbench.activity.DestroyAccountActivity
import com.dallevan.workbench.manager.MemberManager
import org.junit.Assert.assertEquals
import org.junit.Test

class DestroyAccountTest : AccountTest() {
    @Test
    fun aDeletedAccountCanNoLongerLogIn() {
        openSettings()
        tap("ll_zxzh")
        reach(BeSettingActivity::class.java)
        tap("ll_7")
        reach(DestroyAccountActivity::class.java)
        // The page shows the logged-in number masked, keeping the first three and last four digits
        // of 13800000001.
        assertEquals("138****0001", text("tv"))
        tap("tv_sure")
        tap("tv_left")
        reach(LoginActivity::class.java)
        waitFor("the login cleared once the server answers the logout") { !MemberManager.instane!!.isLogin() }
        type("et_phone", "13800000001")
        type("et_code", "123456")
        tap("im_agree")
        tap("tv_login")
        waitFor("reply") { toast() == "该手机号未注册" }
        pass()
        assertEquals(LoginActivity::class.java, top.javaClass)
    }
}
