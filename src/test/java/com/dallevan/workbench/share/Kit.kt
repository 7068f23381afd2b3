package com.dallevan.workbench.share

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dallevan.workbench.Host
import com.dallevan.workbench.app.App
import com.dallevan.workbench.web.AppJsCallBack
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.FileNotFoundException
import java.time.Duration

/** What the share tests of issue 11 need besides AppTest: the page's bridge, the dialogs' views, granted storage, installed apps. */
object Kit {
    private fun web(v: View): WebView? = if (v is WebView && v.isShown) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { web(g.getChildAt(it)) } }

    /** The bridge the shown tab's page got as "nativeObject". */
    fun bridge(a: Activity): AppJsCallBack {
        repeat(100) {
            web(a.window.decorView)?.let { return shadowOf(it).getJavascriptInterface("nativeObject") as AppJsCallBack }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        throw AssertionError("no page shown")
    }

    /** The view named [idName] in the top window, outside any banner (whose pages reuse the ids). */
    fun view(idName: String): View {
        val res = RuntimeEnvironment.getApplication().resources
        val id = res.getIdentifier(idName, "id", "com.dallevan.workbench")
        val banner = res.getIdentifier("banner", "id", "com.dallevan.workbench")
        fun find(v: View): View? = if (v.id == id) v else if (v.id == banner) null
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return Host.windows().firstNotNullOfOrNull { find(it.first) } ?: throw AssertionError("no view $idName")
    }

    /** Taps that view, as a user would. */
    fun tap(idName: String) = check(view(idName).performClick())

    /** The libraries' providers in the manifest, created as Android creates them at the app's start. */
    fun providers() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * The SDKs App starts in onCreate once the terms were agreed (WeChat, WeCom, Umeng, Douyin): the
     * tests' App was created before agreed() saved the consent, so they are started as that start does.
     */
    fun sdks() = (RuntimeEnvironment.getApplication() as App).run { initUment(); initDouYin() }

    /** Lets the main looper's clock run (layout passes, delayed posts) for [ms]. */
    fun settle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The storage permissions the posters ask for, granted as a user grants them. */
    fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Width to height of the one picture put in the gallery. */
    fun galleryImage() = BitmapFactory.decodeFile(ShadowGallery.inserted.single().path).let { it.width to it.height }

    /** Width to height of the image the last share handed to WeChat ([ui]: ShareImgUI a chat, ShareToTimeLineUI Moments). */
    fun sharedImage(ui: String): Pair<Int, Int> {
        val app = RuntimeEnvironment.getApplication()
        val send = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm.ui.tools.$ui", send.component!!.className)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        return BitmapFactory.decodeFile(File(app.cacheDir, "umeng_share/" + uri.lastPathSegment).path).let { it.width to it.height }
    }

    /** Makes the app with this package (WeChat, WeCom, Douyin) installed. */
    fun install(pkg: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = pkg })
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
