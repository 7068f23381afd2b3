/*
 * Drives the page's getPhoto call through the picture screen, the image editor and its label
 * dialog. It then reads back the script call the app runs in the page and the files the test
 * server received. photoScreen() opens the picture screen and labelDialog() opens the editor with
 * its label dialog. returnTo() hands each finished screen's result to the screen below it, in the
 * same order Android would. The crop tests read PictureSelectionConfig instead of finishing a
 * pick.
 */
package com.dallevan.workbench.photo

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.luck.picture.lib.config.PictureSelectionConfig
import com.selnotec.imaging.IMGEditActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

/** getPhoto: pictures and videos picked or shot in PictureSelector, edited and labelled, or cropped for the profile. */
class GetPhotoTest : PhotoTest() {
    private fun photoScreen(main: Activity, type: String = "image"): Activity {
        bridge(main).getPhoto("""{"maxSelect":9,"uploadType":"$type","applyScenes":"TASK","uploadParam":"{\"module\":\"task\"}","offline":"0"}""")
        idle()
        return next()
    }

    /** The editor on the picture in view, with its label dialog open and loaded. */
    private fun labelDialog(photos: Activity): Pair<Activity, Dialog> {
        // The label list fills asynchronously, so the wait keeps tapRow from running against an
        // empty adapter.
        click(photos, R.id.tv_edit)
        val editor = next()
        click(editor, R.id.tv_label)
        val dialog = ShadowDialog.getLatestDialog()
        waitFor("labels") { dialog.findViewById<RecyclerView>(R.id.recyclerView5).adapter!!.itemCount > 0 }
        return editor to dialog
    }

    @Test
    fun editedAndLabelledPicturesGoUp() {
        val main = startLoggedIn()
        val photos = photoScreen(main)
        val second = pictureFile("b.jpg")
        pick(media(pictureFile("a.jpg")), media(second))
        val (editor, dialog) = labelDialog(photos)
        // The most used label is recommended first.
        tapRow(dialog.findViewById(R.id.recyclerView5), 0)
        click(editor, R.id.tv_done)
        // The editor's result must reach the picture screen before btn_1 submits, or the edit
        // would be lost.
        returnTo(photos, editor)
        click(photos, R.id.btn_1)
        returnTo(main, photos)

        val sent = answer(main, "getPhoto")
        assertEquals(2, sent.size())
        val edited = sent[0].asJsonObject
        // Both ids and names end in a comma, which is the form the app sends even for a single
        // label.
        assertEquals("l1," to "水电开槽,", edited["productId"].asString to edited["productName"].asString)
        val picture = uploadedImage(edited)
        // The upload keeps the 800×600 size. Its centre is (400, 300), the pixel checked next.
        assertEquals(800 to 600, picture.width to picture.height)
        // The label sits in the middle of the picture.
        assertFalse(isBlue(picture.getPixel(400, 300)))
        // The edited picture goes up as a PNG file.
        assertTrue(edited["fileName"].asString.endsWith(".png"))
        assertArrayEquals(second.readBytes(), uploaded(sent[1].asJsonObject))
        assertEquals(listOf("task", "task"), server.records("upload").map { it["params"].asJsonObject["module"].asString })
    }

    @Test
    fun createdLabelKeptAmongTheRecentOnes() {
        val main = startLoggedIn()
        val photos = photoScreen(main)
        pick(media(pictureFile("a.jpg")))
        val (editor, dialog) = labelDialog(photos)
        val groups = dialog.findViewById<RecyclerView>(R.id.recyclerView3)
        // Row 2 is the third of three groups. cl_1 opens the new-label field, and tv_jia adds the
        // label, which closes the dialog.
        waitFor("groups") { groups.adapter!!.itemCount == 3 }
        tapRow(groups, 2)
        dialog.findViewById<View>(R.id.cl_1).performClick()
        dialog.findViewById<EditText>(R.id.et_2).setText("墙面找平")
        dialog.findViewById<View>(R.id.tv_jia).performClick()
        waitFor("label created") { !dialog.isShowing }
        click(editor, R.id.tv_done)
        returnTo(photos, editor)

        // Reopening the dialog shows the recent list (recyclerView2), with the new label as its
        // first row. Tapping that row makes it the editor's only selected label.
        val (_, again) = labelDialog(photos)
        val recent = again.findViewById<RecyclerView>(R.id.recyclerView2)
        assertEquals(View.VISIBLE, recent.visibility)
        tapRow(recent, 0)
        assertEquals(listOf("墙面找平"), IMGEditActivity.labelBeans.map { it.name })
    }

    @Test
    fun videoShownByItsFirstFrameAndUploadedAsShot() {
        val main = startLoggedIn()
        // 4096 bytes counting 0–255 over and over, not a real video. The shadow below supplies a
        // 320×240 red frame for it.
        val video = File(app.getExternalFilesDir(null), "v.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        // The phone's media framework reads the video's first frame.
        ShadowMediaMetadataRetriever.addFrame(video.path, 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        val photos = photoScreen(main, "video")
        pick(media(video, "video/mp4"))
        val preview = photos.findViewById<ImageView>(R.id.iv_30)
        waitFor("first frame") { preview.drawable != null }
        click(photos, R.id.tv_edit)
        // Video cannot be edited. The bytes uploaded afterwards must match the file exactly.
        assertEquals("视频文件不予编辑", ShadowToast.getTextOfLatestToast())
        click(photos, R.id.btn_1)
        returnTo(main, photos)
        // No codec here to transcode it: the video goes up as it was shot.
        val sent = answer(main, "getPhoto")
        assertArrayEquals(video.readBytes(), uploaded(sent.single().asJsonObject))
    }

    @Test
    fun avatarCroppedSquareGoesUp() {
        val main = startLoggedIn()
        // Scene AVATAR with maxSelect 1 turns cropping on at a 1:1 ratio.
        bridge(main).getPhoto("""{"maxSelect":1,"uploadType":"image","uploadParam":"{\"scene\":\"AVATAR\"}"}""")
        idle()
        val crop = PictureSelectionConfig.getInstance()
        assertEquals(Triple(true, 1, 1), Triple(crop.enableCrop, crop.aspect_ratio_x, crop.aspect_ratio_y))
        // UCrop's answer: the picked picture cut at that ratio.
        val picked = pictureFile("me.jpg", 800, 600)
        val cut = pictureFile("me_cut.jpg", 600, 600)
        // Marking the media as cut makes the app upload cutPath, so the server receives the
        // 600×600 square, not the 800×600 original.
        pick(media(picked).apply { isCut = true; cutPath = cut.path; androidQToPath = cut.path })
        val sent = answer(main, "getPhoto").single().asJsonObject
        val avatar = uploadedImage(sent)
        assertEquals(600 to 600, avatar.width to avatar.height)
        assertEquals("AVATAR", server.records("upload").single()["params"].asJsonObject["scene"].asString)
    }

    @Test
    fun cropRatioFollowsTheScene() {
        val main = startLoggedIn()
        // Opens getPhoto, consumes the started intent so the next call does not read it, and
        // reports the shared config's ratio. For example, BACKGROUNDIMG gives 2:1 even with isCrop
        // 0, while AVATAR with maxSelect 3 gives no crop.
        fun crop(scene: String, maxSelect: Int, isCrop: Int): Any {
            bridge(main).getPhoto("""{"maxSelect":$maxSelect,"isCrop":$isCrop,"uploadParam":"{\"scene\":\"$scene\"}"}""")
            idle()
            shadowOf(app).nextStartedActivity
            val c = PictureSelectionConfig.getInstance()
            return if (c.enableCrop) "${c.aspect_ratio_x}:${c.aspect_ratio_y}" else "none"
        }
        assertEquals("2:1", crop("BACKGROUNDIMG", 1, 0))
        assertEquals("5:3", crop("HOMEPAGEBACKGROUNDIMG", 3, 1))
        assertEquals("none", crop("AVATAR", 3, 0))
    }
}
