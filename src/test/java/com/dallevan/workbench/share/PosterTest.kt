package com.dallevan.workbench.share

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.EventActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.roundToInt

@Config(shadows = [ShadowGallery::class])
class PosterTest : AppTest() {
    private lateinit var main: Activity
    private val app get() = RuntimeEnvironment.getApplication()

    private fun start() {
        agreed(); loginAs()
        main = startApp()
        Kit.grantStorage()
        Kit.install("com.tencent.mm")
        Kit.providers()
        ShadowGallery.inserted.clear()
    }

    /** The bridge call, then the dialog it opens, laid out. */
    private fun poster(call: () -> Unit) {
        val before = Host.windows().size
        call()
        waitFor("poster") { Host.windows().size > before }
        Kit.settle()
    }

    /** Page [pos] of the dialog's banner. */
    private fun page(pos: Int): View = ((Kit.view("banner") as Banner<*, *>).viewPager2.getChildAt(0) as RecyclerView)
        .findViewHolderForAdapterPosition(pos)!!.itemView

    /** [v]'s size drawn [k] times larger (saveViewAsBitmap drops fractions) or zoomed after drawing (rounds). */
    private fun drawn(v: View, k: Double) = (v.width * k).toInt() to (v.height * k).toInt()
    private fun zoomed(v: View, k: Double) = (v.width * k).roundToInt() to (v.height * k).roundToInt()

    /** The one poster saved to the gallery is [size] px. */
    private fun assertSaved(size: Pair<Int, Int>) {
        waitFor("saved") { ShadowGallery.inserted.isNotEmpty() }
        assertEquals(size, Kit.galleryImage())
    }

    @Test
    fun siteProductCasePoster() {
        start()
        val json = """{"type":"site","name":"西湖花园","label":"现代简约","coverImgPath":"${server.baseUrl()}code/pr1.png","popularizeQrcode":"${server.baseUrl()}code/q.png"}"""
        poster { Kit.bridge(main).drawPoster(json) }
        assertEquals("西湖花园", (Kit.view("tv_3") as TextView).text.toString())
        val size = zoomed(Kit.view("ll_1"), 1.25)
        Kit.tap("ll_2")
        assertSaved(size)
        poster { Kit.bridge(main).drawPoster(json.replace("site", "product")) }
        Kit.tap("ll_4")
        assertEquals(size, Kit.sharedImage("ShareToTimeLineUI"))
    }

    @Test
    fun evaluationPosterOnBannerBackground() {
        start()
        poster { Kit.bridge(main).drawPoster("""{"type":"evaluate","sensitiveCreateBy":"王**","content":"施工认真","totalMark":5,"qrcode":"${server.baseUrl()}code/q.png"}""") }
        // the first page is the banner that listAll gave (bizType 12), drawn behind the evaluation
        val poster = page(0).findViewById<View>(R.id.ll_1)
        waitFor("background") { poster.background is BitmapDrawable }
        assertEquals("施工认真", poster.findViewById<TextView>(R.id.tv_3).text.toString())
        val size = drawn(poster, 1.5)
        Kit.tap("ll_2")
        assertSaved(size)
    }

    @Test
    fun signaturePosterToWeChat() {
        start()
        poster { Kit.bridge(main).drawPoster("""{"type":"signature","contractName":"西湖花园 3-201","signName":"李女士","contractAmountName":"28.6万"}""") }
        assertEquals("¥28.6万", (Kit.view("tv_4") as TextView).text.toString())
        val size = zoomed(Kit.view("ll_1"), 1.25)
        Kit.tap("ll_3")
        assertEquals(size, Kit.sharedImage("ShareImgUI"))
    }

    @Test
    fun orderPosterWithEditedText() {
        start()
        poster { Kit.bridge(main).drawPoster("""{"type":"allOrder","createBy":"张三","companyNickname":"示例装饰","contractAmount":"2500000","contractDate":"2024-05-06"}""") }
        // four pages, opened on the third (myType 2)
        Kit.tap("ll_6")
        val et = Kit.view("et_0") as EditText
        assertEquals("张三", et.text.toString())
        et.setText("张三 本月第 8 单")
        assertEquals("10/24", (Kit.view("tv_1") as TextView).text.toString())
        Kit.tap("tv_0")
        Kit.settle()
        val shown = page(2)
        assertEquals("张三 本月第 8 单", shown.findViewById<TextView>(R.id.tv_9).text.toString())
        assertEquals("250万", shown.findViewById<TextView>(R.id.tv_4).text.toString() + shown.findViewById<TextView>(R.id.tv_5).text)
        Kit.tap("ll_2")
        assertSaved(drawn(shown, 1.0))
    }

    @Test
    fun bulkOrderPosterIsItsOnePage() {
        start()
        poster { Kit.bridge(main).drawPoster("""{"type":"bulkOrder","createBy":"张三","contractAmount":"300000000","contractDate":"2024-05-06"}""") }
        // bulkOrder shows only the myType 1 page; saving takes that page's picture
        assertEquals(1, (Kit.view("banner") as Banner<*, *>).realCount)
        assertEquals("3亿", page(0).findViewById<TextView>(R.id.tv_4).text.toString() + page(0).findViewById<TextView>(R.id.tv_5).text)
        val size = drawn(page(0), 1.0)
        Kit.tap("ll_2")
        assertSaved(size)
    }

    @Test
    fun rankPoster() {
        start()
        poster { Kit.bridge(main).drawRankPoster("""{"title":"五月签单榜","listRules":1,"qrcode":"${server.baseUrl()}code/q.png","list":[{"participantName":"张三","createNumber":9},{"participantName":"李四","createNumber":7},{"participantName":"王五","createNumber":5},{"participantName":"赵六","createNumber":2}]}""") }
        val list = Kit.view("recyclerV") as RecyclerView
        assertEquals(4, list.adapter!!.itemCount)
        val size = zoomed(Kit.view("rl_1"), 1.25)
        Kit.tap("rl_2")
        assertSaved(size)
    }

    @Test
    fun activityPosterFromTemplate() {
        start()
        Kit.bridge(main).previewPoster("""{"templateId":"002","title":"开放日","content":"周末样板间开放","time":"5月18日","address":"西湖花园","imgPath":"${server.baseUrl()}code/pr2.png","qrcode":"${server.baseUrl()}code/q.png"}""")
        waitFor("preview") { shadowOf(app).peekNextStartedActivity() != null }
        val event = Host.follow(main) as EventActivity
        Kit.settle()
        val template = event.findViewById<View>(R.id.tempV_2)
        assertEquals(View.VISIBLE, template.visibility)
        val size = drawn(template, 1.25)
        event.findViewById<View>(R.id.rl_save).performClick()
        assertSaved(size)
        event.findViewById<View>(R.id.rl_share).performClick()
        assertEquals(size, Kit.sharedImage("ShareToTimeLineUI"))
    }
}
