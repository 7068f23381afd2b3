package com.dallevan.workbench.share

import android.app.Activity
import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.Host
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.roundToInt

/**
 * The posters and cards the app draws, saves to the gallery and hands to WeChat: the dialogs' views,
 * and the pictures saved and shared, measured.
 */
@Config(shadows = [ShadowGallery::class])
abstract class PictureTest : AppTest() {
    lateinit var main: Activity

    /** The main screen after a login, with storage granted, WeChat installed and nothing in the gallery yet. */
    fun start() {
        agreed(); loginAs()
        main = startApp()
        grantAll()
        install("com.tencent.mm")
        ShadowGallery.inserted.clear()
    }

    /** The view named [idName] in the top window, outside any banner (whose pages reuse the ids). */
    fun view(idName: String): View {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        val banner = app.resources.getIdentifier("banner", "id", app.packageName)
        fun find(v: View): View? = if (v.id == id) v else if (v.id == banner) null
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return Host.windows().firstNotNullOfOrNull { find(it.first) } ?: throw AssertionError("no view $idName")
    }

    /** Taps that view, as a user would. */
    fun tap(idName: String) = check(view(idName).performClick())

    fun text(idName: String) = (view(idName) as TextView).text.toString()

    /** [v]'s size drawn [k] times larger (saveViewAsBitmap drops fractions) or zoomed after drawing (rounds). */
    fun drawn(v: View, k: Double) = (v.width * k).toInt() to (v.height * k).toInt()

    fun zoomed(v: View, k: Double) = (v.width * k).roundToInt() to (v.height * k).roundToInt()

    /** Width to height of the one picture put in the gallery, once it is there. */
    fun galleryImage(): Pair<Int, Int> {
        waitFor("saved") { ShadowGallery.inserted.isNotEmpty() }
        return BitmapFactory.decodeFile(ShadowGallery.inserted.single().path).let { it.width to it.height }
    }

    /** Width to height of the image the last share handed to WeChat ([ui]: ShareImgUI a chat, ShareToTimeLineUI Moments). */
    fun sharedImage(ui: String): Pair<Int, Int> {
        val send = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm.ui.tools.$ui", send.component!!.className)
        return streamed(send)
    }
}

/**
 * The gallery as the host gives it: Android's insertImage(path) decodes the file with ImageDecoder,
 * which Robolectric's legacy graphics cannot do, so the file is decoded with BitmapFactory and handed
 * to insertImage(bitmap) as the platform would; each inserted file is noted in
 * [inserted] (kept across tests: cleared by the tests).
 */
@Implements(MediaStore.Images.Media::class)
class ShadowGallery {
    companion object {
        val inserted = ArrayList<File>()

        @JvmStatic
        @Implementation
        fun insertImage(cr: ContentResolver, imagePath: String, name: String?, description: String?): String? {
            val bitmap = BitmapFactory.decodeFile(imagePath) ?: throw FileNotFoundException(imagePath)
            inserted.add(File(imagePath))
            return MediaStore.Images.Media.insertImage(cr, bitmap, name, description)
        }
    }
}
