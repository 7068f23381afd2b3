/*
 * Exercises the takePhotos bridge call from start to end. The task JSON opens a preview and, over
 * it, a tip for the first sample; dismissing the tip opens the watermark camera. The camera's
 * finished list goes back to the preview, and returning to the main page uploads the shots and
 * answers the page. The tests cover watermark content, sample order, camera controls, deleting in
 * the preview, and a failed upload both with and without offline keeping.
 */
package com.dallevan.workbench.photo

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.constants.GaniConstansKey
import com.dallevan.workbench.server.WorkbenchServer
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** takePhotos: sample tips, the watermark camera, the preview, the upload and the page's answer. */
class TakePhotosTest : PhotoTest() {
    /**
     * uploadParam is JSON held in a string and is passed through to the upload. An offline value
     * of 1 lets a failed upload be answered with the local file instead of a retry prompt.
     */
    private fun task(offline: String = "0", samples: String = """[{"id":"s1","name":"客厅"}]""") =
        """{"uploadParam":"{\"taskId\":\"t1\"}","offline":"$offline","watermarkType":"1","dutyName":"张三","sampleList":$samples}"""

    /**
     * A shot is a tap on tv_5 followed by a picture from the camera view, at 600x800 unless a test
     * needs another size or a rotation.
     */
    private fun shoot(camera: Activity, jpeg: ByteArray = jpeg(600, 800), rotation: Int = 0) {
        click(camera, R.id.tv_5)
        takePicture(camera.findViewById(R.id.cv_1), jpeg, rotation)
    }

    /** From the page's takePhotos through the first sample's tip to the camera. */
    private fun openCamera(main: Activity, json: String): Pair<Activity, Activity> {
        bridge(main).takePhotos(json)
        idle()
        val preview = next()
        val tip = next()
        click(tip, R.id.rl_1)
        returnTo(preview, tip)
        return preview to next()
    }

    /**
     * The preview returns the shots under the list extra as UrlBean objects, in the order they
     * were taken.
     */
    private fun photos(preview: Activity) = shadowOf(preview).resultIntent.getSerializableExtra("list") as ArrayList<UrlBean>

    @Test
    fun watermarkedPhotoGoesUpAndBackToThePage() {
        val main = startLoggedIn()
        val sample = server.baseUrl() + "code/s1.png"
        bridge(main).takePhotos(task(samples = """[{"id":"s1","name":"客厅","description":"拍全景\n拍细节","sampleGraph":"$sample"}]"""))
        idle()
        val preview = next()
        val tip = next()
        // Each description line gets a bullet in front and a line break after it, the last line
        // included.
        assertEquals("• 拍全景\n• 拍细节\n", tip.findViewById<TextView>(R.id.tv_2).text.toString())
        waitFor("sample picture") { tip.findViewById<ImageView>(R.id.iv_2).drawable != null }
        click(tip, R.id.rl_1)
        returnTo(preview, tip)
        val camera = next()
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.tempV_1).visibility)
        // Watermark type 1 shows the first template, carrying the task's duty name and a place
        // line.
        assertTrue(lines(camera, R.id.tempV_1).containsAll(listOf("负责人：张三", "地    点：杭州市西湖风景名胜区")))
        // A phone's 4000x3000 shot, held upright.
        shoot(camera, jpeg(4000, 3000), rotation = 90)
        click(camera, R.id.btn_1)
        returnTo(preview, camera)
        returnTo(main, preview)

        val sent = answer(main, "takePhotos")
        assertEquals(1, sent.size())
        val file = sent[0].asJsonObject
        // The page's answer is keyed by the same uniqueCode that the preview returned.
        assertEquals(photos(preview)[0].uniqueCode, file["localIdentifier"].asString)
        assertEquals("t1", server.records("upload").single()["params"].asJsonObject["taskId"].asString)
        val photo = uploadedImage(file)
        // Held upright, the 4000x3000 shot is 3000x4000, and the upload is checked at half that
        // size, 1500x2000.
        assertEquals(1500 to 2000, photo.width to photo.height)
        // The watermark sits in the bottom-left corner; the rest is the photo as shot.
        fun marked(x0: Int, y0: Int) = (0 until 100).count { !isBlue(photo.getPixel(x0 + it * 3, y0 + it * 3)) }
        // Each probe tests 100 points on a diagonal, 3 pixels apart. From (30,1680) it runs to
        // (327,1977), inside the bottom-left corner of the 1500x2000 photo, where over half the
        // points must be off blue. From (1150,30) it stays top-right, where every point must be
        // blue.
        assertTrue(marked(30, 1680) > 50)
        assertEquals(0, marked(1150, 30))
    }

    @Test
    fun eachSampleShotInTurnWithTheCameraControls() {
        val main = startLoggedIn()
        val (preview, camera) = openCamera(main, task(samples = """[{"id":"s1","name":"客厅"},{"id":"s2","name":"厨房"}]"""))
        click(camera, R.id.tv_6)
        // Row 2 of the template dialog shows the third template and hides the other two.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 2)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            listOf(R.id.tempV_1, R.id.tempV_2, R.id.tempV_3).map { camera.findViewById<View>(it).visibility })
        assertEquals("Qiandao-shuiyinTime", GaniConstansKey.shuiyinTime)
        click(camera, R.id.tv_2000)
        click(camera, R.id.iv_3)
        click(camera, R.id.iv_1)
        val view = camera.findViewById<CameraView>(R.id.cv_1)
        // Tapping those three controls once each leaves the camera at zoom 0.2, with the flash on
        // and facing front.
        assertEquals(Triple(0.2f, Flash.ON, Facing.FRONT), Triple(view.zoom, view.flash, view.facing))
        shoot(camera)
        click(camera, R.id.btn_1)
        returnTo(preview, camera)

        // Finishing the first sample's camera brings up the tip for the next sample.
        val tip = next()
        assertEquals("厨房", tip.findViewById<TextView>(R.id.tv_1).text.toString())
        click(tip, R.id.rl_1)
        returnTo(preview, tip)
        val camera2 = next()
        shoot(camera2)
        shoot(camera2)
        click(camera2, R.id.btn_1)
        returnTo(preview, camera2)
        assertEquals(10000, shadowOf(preview).resultCode)
        // Shots keep their order and sample id: one for the first sample, then two for the second.
        assertEquals(listOf("s1", "s2", "s2"), photos(preview).map { it.id })
    }

    @Test
    fun previewDeletesAndGoesOnShooting() {
        val main = startLoggedIn()
        val (preview, camera) = openCamera(main, task())
        shoot(camera)
        shoot(camera)
        // rl_1 takes both shots back to the preview, where tv_5 and then iv_2 leave one. The
        // camera reopened from there counts that shot and carries it in mList, and the new shot is
        // added after it.
        click(camera, R.id.rl_1)
        returnTo(preview, camera)
        click(preview, R.id.tv_5)
        click(preview, R.id.iv_2)
        val camera2 = next()
        assertEquals("1", camera2.findViewById<TextView>(R.id.tv_100).text.toString())
        val kept = (camera2.intent.getSerializableExtra("mList") as ArrayList<UrlBean>).single().url
        shoot(camera2)
        click(camera2, R.id.btn_1)
        returnTo(preview, camera2)
        val sent = photos(preview)
        assertEquals(2, sent.size)
        assertEquals(kept, sent[0].url)
    }

    @Test
    fun failedUploadOffersToRetry() {
        val main = startLoggedIn()
        val (preview, camera) = openCamera(main, task())
        shoot(camera)
        click(camera, R.id.btn_1)
        returnTo(preview, camera)
        // The port is kept so that a server restarted on it is reached at the same base URL; the
        // login is then redone against the new server.
        val port = server.port()
        server.stop()
        // The upload runs once the preview hands back to the page, so with the server down it
        // fails and the retry dialog appears.
        returnTo(main, preview)
        waitFor("retry dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("文件上传失败，是否立即重新上传？", dialog.findViewById<TextView>(R.id.tv_msg).text.toString())

        server = WorkbenchServer.start(port)
        loginAs()
        // Retrying sends the single shot once: one answer to the page and one upload record.
        dialog.findViewById<View>(R.id.tv_right).performClick()
        assertEquals(1, answer(main, "takePhotos").size())
        assertEquals(1, server.records("upload").size)
    }

    @Test
    fun failedUploadKeptOfflineWhenThePageAllows() {
        val main = startLoggedIn()
        val (preview, camera) = openCamera(main, task(offline = "1"))
        shoot(camera)
        click(camera, R.id.btn_1)
        returnTo(preview, camera)
        server.stop()
        returnTo(main, preview)
        // With offline allowed, the failed upload is answered with the local path, the uniqueCode
        // and the raw uploadParam string, and no retry dialog shows.
        val kept = answer(main, "takePhotos")[0].asJsonObject
        val photo = photos(preview)[0]
        assertEquals(photo.url, kept["offlineIdentifier"].asString)
        assertEquals(photo.uniqueCode, kept["id"].asString)
        assertEquals("{\"taskId\":\"t1\"}", kept["uploadParam"].asString)
        assertEquals(null, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }
}
