package com.dallevan.workbench.loginreg

import com.dallevan.workbench.activity.BeSettingActivity
import com.dallevan.workbench.activity.DestroyAccountActivity
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.activity.SettingActivity
import com.dallevan.workbench.manager.MemberManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class DestroyAccountTest : AccountTest() {
    @Test
    fun aDeletedAccountCanNoLongerLogIn() {
        loginAs("13800000001")
        agreed()
        start()
        reach(MainActivity::class.java)
        tap("tv_main_mine")
        tap("im_setting")
        reach(SettingActivity::class.java)
        tap("ll_zxzh")
        reach(BeSettingActivity::class.java)
        tap("ll_7")
        reach(DestroyAccountActivity::class.java)
        assertEquals("138****0001", text("tv"))
        tap("tv_sure")
        tap("tv_left")
        reach(LoginActivity::class.java)
        assertFalse(MemberManager.instane!!.isLogin())
        type("et_phone", "13800000001")
        type("et_code", "123456")
        tap("im_agree")
        tap("tv_login")
        waitFor("reply") { toast() == "该手机号未注册" }
        pass()
        assertEquals(LoginActivity::class.java, top.javaClass)
    }
}
