/*
 * Covers the bridge's file calls: picking and uploading a file, downloading it, previewing, saving
 * an image to the gallery and fetching a stream through the server. A getFile call sends out a
 * GET_CONTENT picker that pick() answers with a file or content URI. The upload result returns to
 * the page as a JSON array inside a getFile(...) script, and its filePath feeds the later
 * download.
 */
package com.dallevan.workbench.web

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.DownloadActivity
import com.dallevan.workbench.activity.MainActivity
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Robolectric's native graphics mode, so bitmaps are really encoded and decoded in these tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilesBridgeTest : WebTest() {
    private fun pick(main: MainActivity, file: File) = pick(main, Uri.fromFile(file))

    /**
     * Answers the pending picker: it must be a GET_CONTENT request, and the given URI comes back
     * as the result's data.
     */
    private fun pick(main: MainActivity, uri: Uri) {
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** A file picker's provider whose query finds no row. */
    class EmptyProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns a cursor with the requested columns and no rows, so a lookup of the picked
         * document finds nothing.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = MatrixCursor(projection)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Writes a small file into the cache for the picker to return; its extension decides whether
     * the type filter accepts it.
     */
    private fun document(name: String, text: String) =
        File(app.cacheDir, name).apply { writeText(text) }

    @Test
    fun pickedFileIsUploadedDownloadedAndListed() {
        grantAll()
        val main = mainScreen()
        val work = web(main)
        // uploadParam is a JSON string nested inside the JSON; its scene reaches the server as an
        // upload parameter, as the check below shows.
        fromPage { bridge(work).getFile("""{"maxSelect":1,"filterType":["pdf","docx"],"uploadParam":"{\"scene\":\"CONTRACT\"}","offline":"0"}""") }
        pick(main, document("contract.pdf", "%PDF-1.4 合同"))
        waitFor("page answered") { js(work)?.startsWith("getFile(") == true }
        // The page's answer is the upload list wrapped as getFile(...); stripping the wrapper
        // leaves a JSON array whose first entry describes this file.
        val uploaded = JSONArray(js(work)!!.removePrefix("getFile(").removeSuffix(");")).getJSONObject(0)
        assertEquals("CONTRACT", server.records("upload").last().getAsJsonObject("params").get("scene").asString)

        fromPage { bridge(work).downloadFile("""{"path":"${uploaded.getString("filePath")}","fileName":"合同"}""") }
        // The name given has no extension, and the saved file gains .pdf; it sits in a folder
        // under Downloads.
        val saved = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "13800000001/合同.pdf")
        waitFor("download") { ShadowToast.getTextOfLatestToast()?.startsWith("文件已保存至下载中心") == true }
        assertEquals("%PDF-1.4 合同", saved.readText())

        fromPage { bridge(work).downLoadCenter("") }
        val center = next(DownloadActivity::class.java)
        assertEquals(1, center.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun fileOfAnotherTypeIsRefused() {
        grantAll()
        val main = mainScreen()
        fromPage { bridge(main).getFile("""{"filterType":["pdf"],"uploadParam":"{}"}""") }
        pick(main, document("notes.txt", "x"))

        assertEquals("不支持该格式文件上传", ShadowToast.getTextOfLatestToast())
        // a provider that finds no such file gives nothing to upload
        Robolectric.setupContentProvider(EmptyProvider::class.java, "picker.example")
        fromPage { bridge(main).getFile("""{"filterType":["pdf"],"uploadParam":"{}"}""") }
        pick(main, Uri.parse("content://picker.example/doc/7"))
        assertTrue(server.records("upload").isEmpty())
    }

    @Test
    fun previewOpensTheDownloadedFile() {
        grantAll()
        val main = mainScreen()
        val path = server.baseUrl() + "code/ZS1001.png"
        fromPage { bridge(main).previewFile("""{"path":"$path","fileName":"推广码"}""") }
        // peek leaves the intent queued, so the next line can take it.
        waitFor("viewer") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val view = shadowOf(app).nextStartedActivity
        assertEquals("image/*", view.type)
        // Preview downloads first, into the same folder and with .png added to the given name.
        val saved = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "13800000001/推广码.png")
        assertTrue(saved.length() > 0)
    }

    @Test
    fun missingFileIsReported() {
        grantAll()
        val main = mainScreen()
        fromPage { bridge(main).downloadFile("""{"path":"${server.baseUrl()}files/none/x.pdf","fileName":"x"}""") }
        waitFor("failure") { ShadowToast.getTextOfLatestToast() == "文件下载失败" }
    }

    @Test
    fun imageIsSavedToTheGallery() {
        grantAll()
        val main = mainScreen()
        fromPage { bridge(main).saveImage("""{"path":""}""") }
        assertFalse(main.loadingDialog?.isShowing == true)
        fromPage { bridge(main).saveImage("""{"path":"${server.baseUrl()}code/ZS1001.png"}""") }
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "图片已保存至手机相册" }
        assertFalse(main.loadingDialog!!.isShowing)
        // Saved images go to a gani folder under Pictures; exactly one file, a PNG, is expected.
        val gallery = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "gani").listFiles()!!
        assertEquals(1, gallery.size)
        assertTrue(gallery[0].name.endsWith(".png"))
    }

    @Test
    fun streamIsFetchedThroughTheServer() {
        grantAll()
        val main = mainScreen()
        val bytes = "报表数据".toByteArray()
        fromPage { bridge(main).getFile("""{"uploadParam":"{}"}""") }
        pick(main, document("report.xlsx", "报表数据"))
        val work = web(main)
        waitFor("uploaded") { js(work)?.startsWith("getFile(") == true }
        // The id of the file just uploaded, taken from the server's record, builds the relative
        // path of the stream below.
        val id = server.records("upload").last().get("fileId").asString
        // fileName already ends with .xlsx, so no extension is added; the file goes to the gani
        // folder and the toast names its full path.
        fromPage { bridge(work).downloadStream("""{"path":"files/$id/report.xlsx","params":{"month":"2024-05"},"fileName":"月报.xlsx","type":"0"}""") }
        val saved = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gani/月报.xlsx")
        waitFor("stream saved") { ShadowToast.getTextOfLatestToast() == "文件已保存：" + saved.path }
        assertArrayEquals(bytes, saved.readBytes())
    }
}
