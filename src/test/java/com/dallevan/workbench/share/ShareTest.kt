/*
 * Drives each share call an H5 page can make through the bridge and checks the intent handed to
 * WeChat or WeCom. Each test marks consent and a login, installs only the target packages, starts
 * the app and takes its bridge; nextStarted() then yields the share intent. Image, video and
 * webpage shares fetch their media from the test server before sending, and a share with no client
 * installed ends in an error toast.
 */
package com.dallevan.workbench.share

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.web.AppJsCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The H5 pages' shares through the bridge (ShareUtils, WXShareUtils): what WeChat or WeCom is handed. */
class ShareTest : AppTest() {
    private lateinit var page: AppJsCallBack

    /**
     * The listed packages are installed before the app starts, so the share code sees them when it
     * picks a target; with no argument, neither WeChat nor WeCom is present.
     */
    private fun start(vararg installed: String) {
        agreed(); loginAs()
        installed.forEach { install(it) }
        page = bridge(startApp())
    }

    @Test
    fun imageByUrlToWeChat() {
        start("com.tencent.mm")
        page.shareImage("""{"shareType":"wechatSession","title":"样板间","shareImageUrl":"${server.baseUrl()}code/pr1.png"}""")
        val send = nextStarted()
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.component!!.className)
        assertEquals(server.baseUrl() + "code/pr1.png", send.getStringExtra(Intent.EXTRA_TEXT))
        // the title goes to the clipboard as well
        assertEquals("样板间", (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun textToWeComBySystemShare() {
        start("com.tencent.wework")
        page.shareText("""{"shareType":"wechatWork","text":"明天 9 点验收"}""")
        val send = nextStarted()
        // For WeCom, text is checked only by package and EXTRA_TEXT, unlike the WeChat shares,
        // which are checked by screen class.
        assertEquals("com.tencent.wework" to "明天 9 点验收", send.`package` to send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun imageByUrlToWeCom() {
        start("com.tencent.wework")
        page.shareImage("""{"shareType":"wechatWork","shareImageUrl":"${server.baseUrl()}code/pr1.png"}""")
        val send = nextStarted()
        assertEquals("com.tencent.wework" to "image/*", send.`package` to send.type)
        // the page's picture (230 px square) cropped to 5:4, not the app's default one
        assertEquals(230 to 184, streamed(send, "wework_share"))
    }

    @Test
    fun base64ImageToMoments() {
        start("com.tencent.mm")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The prefix names jpg although the bytes are PNG; the expected 40 × 30 result shows the
        // bytes are decoded whatever the label says.
        val data = "data:image/jpg;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
        page.shareBase64Image("""{"shareType":"wechatTimeLine","shareBase64String":"$data"}""")
        val send = nextStarted()
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", send.component!!.className)
        // 40 × 30 comes through unchanged: unlike the WeCom image share, no 5:4 crop is expected
        // on the Moments path.
        assertEquals(40 to 30, streamed(send))
    }

    @Test
    fun webpageWithThumbnail() {
        start("com.tencent.mm")
        // the thumbnail is fetched first, then the link is shared
        page.shareWebpage("""{"shareType":"wechatSession","title":"西湖花园","descr":"交付实景","urlString":"${server.baseUrl()}h5/#/case?id=1","urlImg":"${server.baseUrl()}code/pr1.png"}""")
        // Title, description and link are joined by newlines into one text.
        assertEquals("西湖花园\n交付实景\n${server.baseUrl()}h5/#/case?id=1", nextStarted().getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(File(app.cacheDir, "pr1.png").isFile)
    }

    @Test
    fun videoToWeCom() {
        start("com.tencent.wework")
        page.shareVedio("""{"shareType":"wechatWork","shareVideoUrl":"${server.baseUrl()}code/v.mp4"}""")
        val send = nextStarted()
        assertEquals("com.tencent.wework" to "video/*", send.`package` to send.type)
        // the page's video, downloaded first: WeCom reads a local file
        assertEquals("v.mp4", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
        // The download lands in the cache under the URL's last segment, the same name the shared
        // Uri ends with.
        assertTrue(File(app.cacheDir, "v.mp4").isFile)
    }

    @Test
    fun miniProgramToWeChat() {
        start("com.tencent.mm")
        // userName and path pass through unchanged; the JSON gives no link of its own, which the
        // fallback below relies on.
        page.shareMiniProgram("""{"shareType":"wechatSession","title":"我的名片","descr":"张三","userName":"gh_card","path":"/pages/card?id=u1001"}""")
        val send = nextStarted()
        assertEquals("gh_card /pages/card?id=u1001", send.getStringExtra("userName") + " " + send.getStringExtra("path"))
        // without a page of its own, the link for clients without mini programs is the H5 download page
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(server.baseUrl() + "h5/#/login/download"))
    }

    @Test
    fun weChatMissing() {
        start()
        // No package is installed, and the JSON names no shareType.
        page.shareText("""{"text":"明天 9 点验收"}""")
        // The toast is waited for rather than read at once, because the error may be raised after
        // the call returns.
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("分享错误", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
