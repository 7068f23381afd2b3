/*
 * Walks the mine tab after login: the one-time operation guide, profile and labels, the points
 * check-in, avatar upload, the H5 links and cache clearing. Server records confirm what the app
 * sent. openMine() logs in, grants permissions and switches to the tab before any check.
 */
package com.dallevan.workbench.mine

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.dialog.GuideDialog
import com.dallevan.workbench.dialog.Sign2Dialog
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MinePageTest : MineTest() {
    private fun openMine(): Activity {
        agreed(); loginAs()
        grantAll()
        val main = startApp()
        Host.tap("tv_main_mine")
        idle()
        return main
    }

    @Test
    fun minePage() {
        // A 4 KB file in the cache dir makes the cache size non-zero before clearing, and must be
        // gone afterwards.
        File(app.cacheDir, "old.html").writeBytes(ByteArray(4096))
        val main = openMine()
        // the operation guide, first time only: three steps, then seen on the server
        waitFor("guide") { ShadowDialog.getLatestDialog() is GuideDialog }
        val guide = ShadowDialog.getLatestDialog()
        // Three clicks on the next button walk the three steps, and the third closes the dialog.
        repeat(3) { guide.findViewById<View>(R.id.tv_2).performClick() }
        assertFalse(guide.isShowing)
        waitFor("guide seen") {
            // The guide-seen flag is read back from the server for user u1001.
            RetrofitClient.instance!!.sysApi!!.getEmployeeInfoByIdMyPageOperationInstructionFlag("u1001")
                .blockingFirst().data!!.mypageOperationInstructionFlag == 1
        }
        // profile
        assertEquals("张三", text(main, R.id.tv_user))
        assertEquals("设计师", text(main, R.id.tv_rule))
        assertEquals("一队", text(main, R.id.tv_company))
        val labels = main.findViewById<RecyclerView>(R.id.recyclerV)
        waitFor("labels") { labels.adapter!!.itemCount == 3 }
        // points check-in on today's cell
        val days = main.findViewById<RecyclerView>(R.id.recyclerV2)
        waitFor("points") { days.adapter!!.itemCount == 7 && main.findViewById<View>(R.id.ll_1).isShown }
        // Row 0 is today's cell; one check-in leaves a single points record worth 5.
        tapRow(days, 0)
        waitFor("signed") { ShadowDialog.getLatestDialog() is Sign2Dialog }
        assertEquals("已连续签到1天", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_2).text.toString())
        assertEquals(5, server.records("points").single().get("points").asInt)
        waitFor("streak") { text(main, R.id.tv_jfqd) == "已连续签到 1 天" }
        // A second tap on the same day adds no record.
        tapRow(days, 0)
        assertEquals(1, server.records("points").size)
        // avatar
        main.findViewById<View>(R.id.im_user).performClick()
        // The picked image is uploaded, and the avatar URL then carries the uploaded file's id
        // between /files/ and the file name.
        pick(media(pictureFile("me.jpg")))
        waitFor("avatar") { MemberManager.instane!!.loginBean!!.avatar!!.endsWith("/me.jpg") }
        assertEquals(server.records("upload").single().get("fileId").asString,
            MemberManager.instane!!.loginBean!!.avatar!!.substringAfter("/files/").substringBefore("/"))
        // the links
        val h5 = server.baseUrl() + "h5/#"
        // Each view opens a web page with its own URL. Six are paths under the server's H5 root,
        // and two of those add display flags.
        for ((id, url) in listOf(R.id.ll_wdfw to "$h5/me/service", R.id.ll_kcxx to "$h5/me/study", R.id.ll_wdry to "$h5/me/honor",
            R.id.ll_yjfk to "$h5/login/feedback", R.id.tv_gdqd to "$h5/pointsCenter?isBackDark=1&isHiddenNav=1&isNoBack=1",
            R.id.ll_wdmp to "$h5/me/myCard?isBackDark=1&isHiddenNav=1&isNoBack=1", R.id.ll_bzzx to "https://support.qq.com/products/431463/")) {
            main.findViewById<View>(id).performClick()
            assertEquals(url, shadowOf(app).nextStartedActivity.getStringExtra(WebActivity.KEY_TRANS_URL))
        }
        // clear cache
        assertTrue(text(main, R.id.tv_hc) != "0K")
        main.findViewById<View>(R.id.ll_hcql).performClick()
        // idle(1000) lets the clearing finish before the size label is read.
        idle(1000)
        assertEquals("0K", text(main, R.id.tv_hc))
        assertFalse(File(app.cacheDir, "old.html").exists())
    }
}
