/*
 * Covers the sign-in page that the web page opens with pushSignIn. There are three cases: signing
 * in within range with a photo, being refused out of range and sending a site correction instead,
 * and a project with no distance check. signInPage() logs in, grants permissions, starts the app,
 * opens the page for a project id and waits for today's count. A test that needs a set position
 * writes the FixedPosition system property before the page opens. Each test then checks page texts
 * and the records the test server kept.
 */
package com.dallevan.workbench.mine

import android.view.View
import android.widget.EditText
import com.baidu.location.FixedPosition
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.ReviseActivity
import com.dallevan.workbench.activity.SignInActivity
import com.dallevan.workbench.dialog.SignDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SignInTest : MineTest() {
    /** The page's pushSignIn with the project it shows, after the app's start. */
    private fun signInPage(project: String = "p1"): SignInActivity {
        // grantAll() runs before startApp(), so the page has its permissions when it opens. The
        // project id ("p1" by default, "p2" in one test) is sent as the JSON id.
        agreed(); loginAs()
        grantAll()
        val main = startApp()
        bridge(main).pushSignIn("""{"id":"$project"}""")
        idle()
        val page = Host.follow(main) as SignInActivity
        // today's count and the range check answer in either order (the map SDK is started): the count first
        waitFor("today's count") { text(page, R.id.tv_date).isNotEmpty() }
        return page
    }

    @Test
    fun siteSignIn() {
        System.setProperty(FixedPosition.PROPERTY, "31.2306,121.4740")
        val page = signInPage()
        idle(500)
        waitFor("in range") { text(page, R.id.tv_2).startsWith("已进入签到范围：距离工地") }
        assertEquals("示例花园3栋1201", text(page, R.id.tv_project))
        assertEquals("今日你尚未签到", text(page, R.id.tv_date))
        page.findViewById<View>(R.id.rl_photo).performClick()
        pick(media(pictureFile("site.jpg")))
        waitFor("photo uploaded") { page.loadingDialog?.isShowing == false }
        page.findViewById<View>(R.id.tv_sure).performClick()
        waitFor("signed") { text(page, R.id.tv_date) == "今天你已签到1次" }
        assertTrue(ShadowDialog.getLatestDialog() is SignDialog)
        val rec = server.records("signIn").single()
        assertEquals("p1", rec.get("projectId").asString)
        assertEquals(31.2306, rec.get("latitude").asDouble, 1e-9)
        assertEquals(server.records("upload")[0].get("fileId").asString,
            rec.getAsJsonArray("evidencePicPaths")[0].asJsonObject.get("id").asString)
    }

    @Test
    fun outOfRangeTheSiteIsCorrected() {
        val page = signInPage()
        idle(500)
        waitFor("distance") { text(page, R.id.tv_2).startsWith("未进入签到范围") && text(page, R.id.tv_address).isNotEmpty() }
        page.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("未进入签到范围，暂不可签到", ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.tv_jiaozheng).performClick()
        val revise = Host.follow(page) as ReviseActivity
        waitFor("located") { text(revise, R.id.tv_address) == "中国浙江省杭州市西湖区北山街" }
        // submitting without a photo, more than once, keeps the add tile
        repeat(2) {
            revise.findViewById<View>(R.id.btn_1).performClick()
            assertEquals("请上传图片", ShadowToast.getTextOfLatestToast())
        }
        tapRow(revise.findViewById<View>(R.id.pv_1).findViewById(R.id.recyclerV), 0)
        pick(media(pictureFile("site.jpg")))
        waitFor("photo uploaded") { revise.loadingDialog?.isShowing == false }
        revise.findViewById<EditText>(R.id.et_1).setText("工地在西湖边")
        revise.findViewById<View>(R.id.btn_1).performClick()
        waitFor("submitted") { revise.isFinishing }
        val rec = server.records("signInCheck").single()
        assertEquals("p1", rec.get("projectId").asString)
        assertEquals("b1", rec.get("buildingId").asString)
        assertEquals("工地在西湖边", rec.get("remark").asString)
        assertEquals(FixedPosition.DEFAULT_LATITUDE, rec.get("latitude").asDouble, 1e-9)
        assertEquals(1, rec.getAsJsonArray("projectSignInCheckFileDTOList").size())
        assertTrue(server.records("signIn").isEmpty())
    }

    @Test
    fun siteWithoutDistanceCheckSignsFromAfar() {
        // For p2, tv_2 reads exactly "已进入签到范围" with no distance. Signing needs no photo, so
        // evidencePicPaths is empty and signLocation holds the resolved address.
        val page = signInPage("p2")
        idle(500)
        waitFor("allowed") { text(page, R.id.tv_2) == "已进入签到范围" && text(page, R.id.tv_address).isNotEmpty() }
        page.findViewById<View>(R.id.tv_sure).performClick()
        waitFor("signed") { text(page, R.id.tv_date) == "今天你已签到1次" }
        val rec = server.records("signIn").single()
        assertEquals("p2", rec.get("projectId").asString)
        assertEquals("中国浙江省杭州市西湖区北山街", rec.get("signLocation").asString)
        assertEquals(0, rec.getAsJsonArray("evidencePicPaths").size())
    }
}
