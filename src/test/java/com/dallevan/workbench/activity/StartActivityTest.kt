package com.dallevan.workbench.activity

import com.dallevan.workbench.AppTest
import com.dallevan.workbench.loginreg.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class StartActivityTest : AppTest() {
    @Test
    fun savedLoginOpensMainElseLogin() {
        agreed()
        assertEquals(LoginActivity::class.java, startApp().javaClass)
        loginAs()
        assertEquals(MainActivity::class.java, startApp().javaClass)
    }
}
