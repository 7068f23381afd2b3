/*
 * Checks the poster dialogs opened by drawPoster, drawRankPoster and previewPoster. Each is waited
 * for as a new window and its texts are read. The picture saved to the gallery or shared to WeChat
 * is then compared with the size of the view it was drawn from. Most sizes are scaled by 1.25 and
 * rounded; the evaluation poster (1.5) and the event template (1.25) are truncated, and order
 * pages are taken at their own size.
 */
package com.dallevan.workbench.share

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.EventActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Test

class PosterTest : PictureTest() {
    /** The bridge call, then the dialog it opens, laid out. */
    private fun poster(call: () -> Unit) {
        // Counting windows before the call lets the wait end on the window this call adds, even
        // when others are already open.
        val before = Host.windows().size
        call()
        waitFor("poster") { Host.windows().size > before }
        idle(1000)
    }

    /** Page [pos] of the dialog's banner. */
    private fun page(pos: Int): View = ((view("banner") as Banner<*, *>).viewPager2.getChildAt(0) as RecyclerView)
        .findViewHolderForAdapterPosition(pos)!!.itemView

    @Test
    fun siteProductCasePoster() {
        start()
        val json = """{"type":"site","name":"西湖花园","label":"现代简约","coverImgPath":"${server.baseUrl()}code/pr1.png","popularizeQrcode":"${server.baseUrl()}code/q.png"}"""
        poster { bridge(main).drawPoster(json) }
        assertEquals("西湖花园", text("tv_3"))
        val size = zoomed(view("ll_1"), 1.25)
        tap("ll_2")
        assertEquals(size, galleryImage())
        // A product poster uses the same layout as a site poster, so the size measured for the
        // site poster still holds.
        poster { bridge(main).drawPoster(json.replace("site", "product")) }
        tap("ll_4")
        assertEquals(size, sharedImage("ShareToTimeLineUI"))
    }

    @Test
    fun evaluationPosterOnBannerBackground() {
        start()
        poster { bridge(main).drawPoster("""{"type":"evaluate","sensitiveCreateBy":"王**","content":"施工认真","totalMark":5,"qrcode":"${server.baseUrl()}code/q.png"}""") }
        // the first page is the banner that listAll gave (bizType 12), drawn behind the evaluation
        val poster = page(0).findViewById<View>(R.id.ll_1)
        waitFor("background") { poster.background is BitmapDrawable }
        assertEquals("施工认真", poster.findViewById<TextView>(R.id.tv_3).text.toString())
        // This is 1.5 times with fractions dropped: a view 301 wide gives 451, not 452.
        val size = drawn(poster, 1.5)
        tap("ll_2")
        assertEquals(size, galleryImage())
    }

    @Test
    fun signaturePosterToWeChat() {
        start()
        poster { bridge(main).drawPoster("""{"type":"signature","contractName":"西湖花园 3-201","signName":"李女士","contractAmountName":"28.6万"}""") }
        // The amount name is shown as given, behind a ¥ sign.
        assertEquals("¥28.6万", text("tv_4"))
        val size = zoomed(view("ll_1"), 1.25)
        tap("ll_3")
        assertEquals(size, sharedImage("ShareImgUI"))
    }

    @Test
    fun orderPosterWithEditedText() {
        start()
        poster { bridge(main).drawPoster("""{"type":"allOrder","createBy":"张三","companyNickname":"示例装饰","contractAmount":"2500000","contractDate":"2024-05-06"}""") }
        // four pages, opened on the third (myType 2)
        tap("ll_6")
        // ll_6 opens the editor, which starts with createBy; tv_0 later applies the edited text to
        // the shown page.
        val et = view("et_0") as EditText
        assertEquals("张三", et.text.toString())
        et.setText("张三 本月第 8 单")
        // The counter shows the text's length over its limit: the new text is 10 characters, with
        // 24 allowed.
        assertEquals("10/24", text("tv_1"))
        tap("tv_0")
        idle(1000)
        val shown = page(2)
        assertEquals("张三 本月第 8 单", shown.findViewById<TextView>(R.id.tv_9).text.toString())
        // A contractAmount of 2500000 is shown in units of 万 (10,000), as 250万.
        assertEquals("250万", shown.findViewById<TextView>(R.id.tv_4).text.toString() + shown.findViewById<TextView>(R.id.tv_5).text)
        tap("ll_2")
        // The order page is saved at its own size, not scaled.
        assertEquals(drawn(shown, 1.0), galleryImage())
    }

    @Test
    fun bulkOrderPosterIsItsOnePage() {
        start()
        poster { bridge(main).drawPoster("""{"type":"bulkOrder","createBy":"张三","contractAmount":"300000000","contractDate":"2024-05-06"}""") }
        // bulkOrder shows only the myType 1 page; saving takes that page's picture
        assertEquals(1, (view("banner") as Banner<*, *>).realCount)
        // 300000000 in units of 亿 (100,000,000) gives 3亿.
        assertEquals("3亿", page(0).findViewById<TextView>(R.id.tv_4).text.toString() + page(0).findViewById<TextView>(R.id.tv_5).text)
        val size = drawn(page(0), 1.0)
        tap("ll_2")
        assertEquals(size, galleryImage())
    }

    @Test
    fun rankPoster() {
        start()
        poster { bridge(main).drawRankPoster("""{"title":"五月签单榜","listRules":1,"qrcode":"${server.baseUrl()}code/q.png","list":[{"participantName":"张三","createNumber":9},{"participantName":"李四","createNumber":7},{"participantName":"王五","createNumber":5},{"participantName":"赵六","createNumber":2}]}""") }
        val list = view("recyclerV") as RecyclerView
        assertEquals(4, list.adapter!!.itemCount)
        val size = zoomed(view("rl_1"), 1.25)
        tap("rl_2")
        assertEquals(size, galleryImage())
    }

    @Test
    fun activityPosterFromTemplate() {
        start()
        bridge(main).previewPoster("""{"templateId":"002","title":"开放日","content":"周末样板间开放","time":"5月18日","address":"西湖花园","imgPath":"${server.baseUrl()}code/pr2.png","qrcode":"${server.baseUrl()}code/q.png"}""")
        // previewPoster opens EventActivity rather than a dialog. Template 002 is shown in
        // tempV_2, and it is both saved and shared at the same size.
        val event = next(EventActivity::class.java)
        idle(1000)
        val template = event.findViewById<View>(R.id.tempV_2)
        assertEquals(View.VISIBLE, template.visibility)
        val size = drawn(template, 1.25)
        event.findViewById<View>(R.id.rl_save).performClick()
        assertEquals(size, galleryImage())
        event.findViewById<View>(R.id.rl_share).performClick()
        assertEquals(size, sharedImage("ShareToTimeLineUI"))
    }
}
