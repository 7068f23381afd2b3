/*
 * Drives the page's publishPost bridge call against a faked Douyin install and checks the intent
 * handed to it. Several files go in one ACTION_SEND_MULTIPLE when Douyin declares an activity that
 * accepts it. Without that, a single video goes by ACTION_SEND, and with no Douyin installed a
 * toast is asserted. The first test also feeds a reply to DouYinEntryActivity.
 */
package com.dallevan.workbench.share

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.Host
import com.dallevan.workbench.douyinapi.DouYinEntryActivity
import com.dallevan.workbench.web.AppJsCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Publishing to Douyin from a page: what the Douyin app is handed, and its answer. */
class DouYinTest : AppTest() {
    private val douyin = "com.ss.android.ugc.aweme"

    private fun start(): AppJsCallBack {
        agreed(); loginAs()
        return bridge(startApp())
    }

    /**
     * Writes a cache file named [name] that holds its own name, and returns its path for the
     * page's JSON.
     */
    private fun file(name: String) = File(app.cacheDir, name).apply { writeText(name) }.path

    @Test
    fun mixedPostWithHashtags() {
        val page = start()
        // a Douyin that takes several files at once
        install(douyin)
        val share = ComponentName(douyin, "$douyin.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(share)
        shadowOf(app.packageManager).addIntentFilterForActivity(share, IntentFilter(Intent.ACTION_SEND_MULTIPLE, "*/*"))
        page.publishPost("""{"title":"西湖花园交付","shortTitle":"交付","state":"p1","filePaths":["${file("a.jpg")}","${file("b.mp4")}"],
            "hashtags":[{"text":"装修","index":0},{"text":"交付","index":2}]}""")
        val post = nextStarted()
        assertEquals(listOf(Intent.ACTION_SEND_MULTIPLE, douyin, "*/*"), listOf(post.action, post.`package`, post.type))
        assertEquals(listOf("a.jpg", "b.mp4"), post.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.lastPathSegment })
        // The hashtags follow the title in list order, each with a #, even though their indexes
        // are 0 and 2. shortTitle becomes the subject.
        assertEquals("西湖花园交付 #装修 #交付", post.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("交付", post.getStringExtra(Intent.EXTRA_SUBJECT))
        // Douyin answers the entry activity, which takes the answer and closes
        val answer = Intent(app, DouYinEntryActivity::class.java).putExtra(BaseResp.EXTRA_TYPE, 4)
            .putExtra(BaseResp.EXTRA_ERROR_CODE, 0).putExtra(BaseResp.EXTRA_STATE, post.getStringExtra(BaseResp.EXTRA_STATE))
        // The reply echoes the state from the post's extras, with type 4 and error code 0. The
        // entry activity is finishing as soon as it has launched.
        assertTrue(Host.launch(answer).isFinishing)
    }

    @Test
    fun videoToOlderDouyin() {
        val page = start()
        install(douyin)
        // The empty first localIdentifier is skipped, and only c.mp4 is sent.
        page.publishPost("""{"title":"样板间","localIdentifiers":["","${file("c.mp4")}"]}""")
        val post = nextStarted()
        assertEquals(listOf(Intent.ACTION_SEND, "video/*", "c.mp4"),
            listOf(post.action, post.type, post.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment))
    }

    @Test
    fun douyinMissing() {
        start().publishPost("""{"title":"样板间","filePaths":["${file("c.mp4")}"]}""")
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("未安装抖音", ShadowToast.getTextOfLatestToast())
    }
}
