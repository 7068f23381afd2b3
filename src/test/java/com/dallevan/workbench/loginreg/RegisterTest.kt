package com.dallevan.workbench.loginreg

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.dallevan.workbench.Host
import com.dallevan.workbench.activity.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegisterTest : AccountTest() {
    private val mobile = "13900000009"

    /** The registration link opened as Android opens it: the activity that filters for it. */
    private fun openLink() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("workbench://register?realName=%E5%BC%A0%E4%B8%89&userId=u1001" +
            "&channelId=ch10&channelName=%E4%B8%80%E9%98%9F&hierarchy=8&companyId=c100&companyName=%E7%A4%BA%E4%BE%8B"))
        // The !! fails the test if no activity declares a filter for this link.
        val info = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        Host.launch(link.setComponent(ComponentName(info.packageName, info.name)))
        reach(RegisterAcitivity::class.java)
    }

    /** Fills the form up to the code, which the slider then sends. */
    private fun fillForm() {
        openLink()
        type("et_phone", mobile)
        tap("tv_getcode")
        drag(mobile)
        type("et_code1", "abc123")
        type("et_code2", "abc123")
        type("et_name", "王五")
        type("et_iccardnum", "110101199001011234")
        // Opens the role picker in a separate window. Its wheel is found by searching every
        // window's views and is set directly. The confirm button is then found by its text and
        // clicked.
        tap("tv_grzn")
        (Host.windows().firstNotNullOf { findIn(it.first) { v -> v is NumberPicker } } as NumberPicker).value = 2
        Host.windows().firstNotNullOf { findIn(it.first) { v -> v is TextView && v.text == "确定" } }.performClick()
        tap("im_agree")
    }

    /**
     * Depth-first search that checks a parent before its children and returns the first view
     * satisfying ok, or null if none in the subtree does.
     */
    private fun findIn(v: View, ok: (View) -> Boolean): View? = when {
        ok(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findIn(v.getChildAt(it), ok) }
        else -> null
    }

    @Test
    fun registeringFromTheLinkWaitsForApproval() {
        fillForm()
        assertEquals("张三", text("tv_user"))
        assertEquals("工长", text("tv_grzn"))
        find<View>("tv_fwxy")!!.performClick()
        val agreement = shadowOf(app).nextStartedActivity
        assertTrue(agreement.getStringExtra(WebActivity.KEY_TRANS_URL)!!.endsWith("/login/ServiceAgreement"))
        type("et_auth_code", sms(mobile, "2"))
        tap("tv_register")
        reach(WattingApplyActivity::class.java)
        agreed()
        // Backing out of the waiting screen leads to login, and logging in with the new account
        // reaches the waiting screen again, so the pending state is kept on the server.
        top.onBackPressed()
        reach(LoginActivity::class.java)
        type("et_phone", mobile)
        type("et_code", "abc123")
        tap("im_agree")
        tap("tv_login")
        reach(WattingApplyActivity::class.java)
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndKeepsTheForm() {
        fillForm()
        type("et_auth_code", other(sms(mobile, "2")))
        tap("tv_register")
        waitFor("reply") { toast() == "验证码错误或已失效" }
        pass()
        assertEquals(RegisterAcitivity::class.java, top.javaClass)
        assertEquals("王五", text("et_name"))
    }

    @Test
    fun aRejectedApplicationRefillsTheFormFromTheServer() {
        agreed()
        startApp()
        type("et_phone", "13800000004")
        type("et_code", "123456")
        tap("im_agree")
        tap("tv_login")
        // 13800000004 logs in to the apply-error screen, whose confirm button reopens the form
        // filled with that applicant's number, name and organisation.
        reach(ApplyErrorActivity::class.java)
        tap("tv_sure")
        reach(RegisterAcitivity::class.java)
        assertEquals("13800000004", text("et_phone"))
        assertEquals("赵六", text("et_name"))
        assertEquals("一队", text("tv_zuzhi"))
    }
}
