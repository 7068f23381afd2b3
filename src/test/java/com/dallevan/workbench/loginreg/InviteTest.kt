/*
 * Tests the invite screen's two ways in. A typed invite code opens the apply page of the server's
 * H5 site with the code appended. A scanned QR result is checked before it is opened. invite()
 * passes the agreement, starts the app and returns the invite activity, so scan results can be
 * injected into it.
 */
package com.dallevan.workbench.loginreg

import android.app.Activity
import android.content.Intent
import android.view.View
import com.dallevan.workbench.activity.WebActivity
import com.huawei.hms.ml.scan.HmsScan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InviteTest : AccountTest() {
    private fun invite(): InviteActivity {
        agreed()
        startApp()
        tap("tv_invite")
        return reach(InviteActivity::class.java)
    }

    @Test
    fun anInviteCodeOpensTheCompanysApplyPage() {
        invite()
        tap("ll_1")
        type("et_2", "ZS1001")
        tap("tv_jia")
        val url = reach(WebActivity::class.java).intent.getStringExtra(WebActivity.KEY_TRANS_URL)!!
        // The typed code goes after fixed display flags, while a scanned link keeps its own query
        // and gets the flags appended after it.
        assertEquals(server.baseUrl() + "h5/#/login/apply?isHiddenNav=1&isBackDark=1&inviteeCode=ZS1001", url)
    }

    @Test
    fun anUnknownCodeShowsTheServersMessageAndStays() {
        invite()
        tap("ll_1")
        type("et_2", "NOSUCH")
        tap("tv_jia")
        waitFor("reply") { toast() == "邀请码无效" }
        assertNotNull(find<View>("et_2"))
    }

    @Test
    fun aScannedInviteOpensItsPageAndOtherCodesAreRefused() {
        grantAll()
        val invite = invite()
        // scan() clicks the scan entry and takes the request the activity started, which must
        // carry code 5555. It clears the started-activity queue, then feeds back an OK result
        // holding an HmsScan with the given value.
        fun scan(value: String) {
            find<View>("ll_2")!!.performClick()
            idle()
            val started = shadowOf(invite).nextStartedActivityForResult
            assertEquals(5555, started.requestCode)
            shadowOf(app).clearNextStartedActivities()
            shadowOf(invite).receiveResult(started.intent, Activity.RESULT_OK,
                Intent().putExtra("SCAN_RESULT", HmsScan(value, 0)))
        }
        scan("https://www.example.com/?inviteeCode=ZS1001")
        assertEquals("请扫描正确的二维码！", toast())
        scan("https://join.invite.example/apply?inviteeCode=ZS1001")
        val url = reach(WebActivity::class.java).intent.getStringExtra(WebActivity.KEY_TRANS_URL)
        assertEquals("https://join.invite.example/apply?inviteeCode=ZS1001&isHiddenNav=1&isBackDark=1", url)
    }
}
