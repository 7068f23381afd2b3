/*
 * Tests the download centre opened through the page bridge. It lists only one user's folder under
 * the app's external downloads directory, newest first with a size label. A file opens through the
 * file provider, and each file is deleted after a confirm dialog, ending on the empty view.
 */
package com.dallevan.workbench.mine

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.DownloadActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DownloadTest : MineTest() {
    @Test
    fun downloadCentre() {
        agreed(); loginAs()
        // what the H5 pages saved earlier: two files of this user, one of another user on this phone
        val downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // The timestamps differ by 100,000 ms, so the xlsx, modified later, sorts above the pdf.
        val plan = File(downloads, "13800000001/施工图.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4"); setLastModified(1_700_000_000_000) }
        val list = File(downloads, "13800000001/报价单.xlsx").apply { writeBytes(ByteArray(3000)); setLastModified(1_700_000_100_000) }
        File(downloads, "13800000002/其他.pdf").apply { parentFile!!.mkdirs(); writeText("x") }
        val main = startApp()
        bridge(main).downLoadCenter("")
        val centre = Host.follow(main) as DownloadActivity
        val rows = centre.findViewById<RecyclerView>(R.id.recyclerView)
        fun name(i: Int) = row(rows, i).findViewById<TextView>(R.id.tv_1).text.toString()
        // The other user's file is absent, because the list covers only one user's folder.
        assertEquals(listOf("报价单.xlsx", "施工图.pdf"), (0 until rows.adapter!!.itemCount).map { name(it) })
        // 3000 bytes / 1024 = 2.93, shown as 2.9K.
        assertTrue(row(rows, 0).findViewById<TextView>(R.id.tv_2).text.endsWith("2.9K"))
        // open: the viewer gets the file through the app's file provider
        tapRow(rows, 1)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals("%PDF-1.4", app.contentResolver.openInputStream(view.data!!)!!.reader().readText())
        // delete both, each after a confirmation
        for (file in listOf(list, plan)) {
            // Always row 0, because each deletion moves the remaining file up.
            row(rows, 0).findViewById<View>(R.id.tv_3).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
            assertFalse(file.exists())
        }
        assertFalse(rows.isShown)
        assertTrue(centre.findViewById<View>(R.id.ll_content).isShown)
    }
}
