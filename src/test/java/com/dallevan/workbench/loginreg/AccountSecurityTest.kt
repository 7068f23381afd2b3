/*
 * Tests the account-security screens: binding and unbinding WeChat, and the rows that open system
 * settings. settings(row) logs in as 13800000001, opens settings, taps the row and lands on
 * BeSettingActivity. WeChat is made present with install, and its signed-in user is set through
 * the workbench.wxUser system property. The bind state is checked both on screen and by asking the
 * server through sysApi.
 */
package com.dallevan.workbench.loginreg

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.dallevan.workbench.activity.BeSettingActivity
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountSecurityTest : AccountTest() {
    private val api get() = RetrofitClient.instance!!.sysApi!!

    private fun settings(row: String): BeSettingActivity {
        openSettings()
        tap(row)
        return reach(BeSettingActivity::class.java)
    }

    /** The bind row's tap and its confirm, with WeChat installed and signed in as [wxUser] (none: not signed in). */
    private fun bindRow(wxUser: String?) {
        // A null skips setting the property, which is how the not-signed-in case is made.
        if (wxUser != null) System.setProperty("workbench.wxUser", wxUser)
        tap("tv_wx")
        tap("tv_right")
    }

    /**
     * Asks the server for 13800000001's flag directly; the asserts treat 1 as bound and 0 as
     * unbound.
     */
    private fun boundFlag() = api.getAuthorizedBind("13800000001").blockingFirst().data!!.wxBindFlag

    @Test
    fun weChatIsBoundAndUnbound() {
        install("com.tencent.mm")
        settings("ll_zxzh")
        waitFor("bind state") { text("tv_wx") == "未绑定" }
        bindRow(null)
        assertEquals("一键登录失败，请检查您的网络设置", toast())
        // Waits for the toast and dialog of the failed attempt to clear before the next tap.
        pass(1500)
        bindRow("wx-union-9")
        waitFor("bound") { text("tv_wx") == "wx-union-9" }
        assertEquals("微信绑定成功！", toast())
        assertEquals(1, boundFlag())
        pass(1500)
        // On a bound account the same row and confirm unbind it.
        tap("tv_wx")
        tap("tv_right")
        waitFor("unbound") { text("tv_wx") == "未绑定" }
        assertEquals(0, boundFlag())
    }

    @Test
    fun aWeChatBoundToAnotherAccountIsRefused() {
        loginAs("13800000002")
        // Binds wx-union-9 to 13800000002 directly through the API, and openSettings then logs in
        // as 13800000001, so the union id belongs to the other account.
        api.wxMobileAuthorizedBind(RequestBodyUtil.getRequestBody(mapOf("unionid" to "wx-union-9"))).blockingFirst()
        install("com.tencent.mm")
        settings("ll_zxzh")
        waitFor("bind state") { text("tv_wx") == "未绑定" }
        bindRow("wx-union-9")
        waitFor("reply") { toast() == "该微信已绑定其他账号" }
        // After the refusal, both the screen and the server still show the account as unbound.
        assertEquals("未绑定", text("tv_wx"))
        assertEquals(0, boundFlag())
    }

    @Test
    fun thePermissionRowsOpenTheSystemSettings() {
        settings("ll_tyss")
        // Clicks the row and returns the intent it started, taking it off the started list.
        fun open(row: String): Intent {
            find<View>(row)!!.performClick()
            return shadowOf(app).nextStartedActivity
        }
        val details = open("ll_1")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // The details screen is opened for this app's package: URI.
        assertEquals("package:com.dallevan.workbench", details.dataString)
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, open("ll_2").action)
    }
}
