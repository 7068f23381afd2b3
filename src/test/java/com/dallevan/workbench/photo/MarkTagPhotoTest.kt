/*
 * Drives getMarkTagPhoto. It picks pictures into the picture screen and checks that confirming is
 * refused while a picture is untagged. It then searches the product list and chooses a product,
 * which places a tag on the picture. The tag is moved by drag and drop and by touch, and the
 * upload and its products are checked. Binning works by dropping a picture or a tag on a bin view.
 * The drag helper builds DragEvent objects through the platform's obtain method, found by
 * reflection.
 */
package com.dallevan.workbench.photo

import android.app.Activity
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.view.shuiyin.PictureTagLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** getMarkTagPhoto: pictures tagged with products on Image3Activity, then uploaded with the products. */
class MarkTagPhotoTest : PhotoTest() {
    /** The system's drag and drop, delivered to [target] as Android delivers it during a drag of [dragged]. */
    private fun drag(target: View, action: Int, x: Float, y: Float, dragged: View) {
        // Takes the obtain overload with the most parameters and fills its arguments by type. The
        // first int is the action and other ints are 0. The first two floats are x and y and other
        // floats are 0. Booleans are false, Object parameters get the dragged view, and anything
        // else is null.
        val obtain = DragEvent::class.java.declaredMethods.filter { it.name == "obtain" }.maxBy { it.parameterCount }
        var ints = 0
        var floats = 0
        val args = obtain.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> if (ints++ == 0) action else 0
                Float::class.javaPrimitiveType -> when (floats++) { 0 -> x; 1 -> y; else -> 0f }
                Boolean::class.javaPrimitiveType -> false
                Any::class.java -> dragged
                else -> null
            }
        }
        // obtain is static, so it is invoked with no receiver. idle() lets the target react before
        // the next event.
        target.dispatchDragEvent(obtain.invoke(null, *args.toTypedArray()) as DragEvent)
        idle()
    }

    /** The pictures screen opened from the page, with the pictures named [names] picked in the gallery it opens. */
    private fun picked(main: Activity, vararg names: String): Activity {
        bridge(main).getMarkTagPhoto("""{"uploadParam":"{\"module\":\"tag\"}","required":"1"}""")
        idle()
        // The pick runs after next(), so the gallery result goes to the screen that just opened.
        return next().also { pick(*names.map { media(pictureFile(it)) }.toTypedArray()) }
    }

    /** Picks one picture, opens the product list for it and chooses the second of the products found by [search]. */
    private fun tagScreen(main: Activity, search: String): Pair<Activity, Activity> {
        val pictures = picked(main, "c.jpg")
        click(pictures, R.id.tv_confirm)
        // Confirming before any tag is placed must be refused with the untagged-picture toast.
        assertEquals("存在未打标签的图片！", ShadowToast.getTextOfLatestToast())
        click(pictures, R.id.tv_2)
        val products = next()
        val list = products.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("products") { list.adapter!!.itemCount == 3 }
        products.findViewById<EditText>(R.id.et_1).apply { setText(search) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("search") { list.adapter!!.itemCount == 2 }
        tapRow(list, 1)
        return pictures to next()
    }

    @Test
    fun pickedPicturesShowInThePreview() {
        val pictures = picked(startLoggedIn(), "c.jpg", "d.jpg")
        assertEquals(2, pictures.findViewById<Banner<*, *>>(R.id.banner).adapter.realCount)
    }

    @Test
    fun theShownPictureStaysShownWhenAnEarlierOneIsBinned() {
        val pictures = picked(startLoggedIn(), "c.jpg", "d.jpg", "e.jpg")
        val strip = pictures.findViewById<RecyclerView>(R.id.recyclerV)
        // Showing the second picture and then long-pressing the first starts a drag of row 0.
        // Dropping it on rl_1 removes c.jpg, so d.jpg moves from index 1 to 0.
        tapRow(strip, 1)
        tapRow(strip, 0, long = true)
        val bin = pictures.findViewById<View>(R.id.rl_1)
        drag(bin, DragEvent.ACTION_DRAG_STARTED, 1f, 1f, row(strip, 0))
        drag(bin, DragEvent.ACTION_DROP, 1f, 1f, row(strip, 0))
        // d.jpg, shown before, is now the first picture
        assertEquals(0, pictures.findViewById<Banner<*, *>>(R.id.banner).currentItem)
    }

    @Test
    fun taggedPicturesGoUpWithTheirProducts() {
        val main = startLoggedIn()
        val (pictures, tagging) = tagScreen(main, "复合")
        val picture = tagging.findViewById<PictureTagLayout>(R.id.pl)
        val tag = picture.getChildAt(0)
        tag.performLongClick()
        drag(picture, DragEvent.ACTION_DRAG_STARTED, tag.left + 4f, tag.top + 4f, tag)
        drag(picture, DragEvent.ACTION_DROP, 4f, 6f, tag)
        drag(picture, DragEvent.ACTION_DRAG_ENDED, 4f, 6f, tag)
        assertEquals(2, tag.top)
        // a press on the tag that moves drags it along
        val (x0, y0) = tag.left to tag.top
        // Moving two pixels past the touch slop makes the press count as a drag, not a tap.
        val dy = ViewConfiguration.get(tagging).scaledTouchSlop + 2
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            // Every event lands 4 px inside the tag. Only the moves and the release are shifted by
            // dy, so the tag should move down by dy with its left unchanged.
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x0 + 4f, y0 + 4f + if (action == MotionEvent.ACTION_DOWN) 0 else dy, 0))
            idle()
        }
        assertEquals(x0 to y0 + dy, tag.left to tag.top)
        click(tagging, R.id.tv_confirm)
        // Gives the tagging screen 200 ms to finish and return to the picture screen before that
        // screen's confirm is clicked.
        idle(200)
        click(pictures, R.id.tv_confirm)
        returnTo(main, pictures)

        val sent = answer(main, "getMarkTagPhoto").single().asJsonObject
        assertEquals("pr2," to "强化复合地板,", sent["productId"].asString to sent["productName"].asString)
        assertEquals("tag", server.records("upload").single()["params"].asJsonObject["module"].asString)
        assertTrue(uploaded(sent).isNotEmpty())
    }

    @Test
    fun tagDroppedOnTheBinIsTakenOff() {
        val main = startLoggedIn()
        val (pictures, tagging) = tagScreen(main, "地板")
        val picture = tagging.findViewById<PictureTagLayout>(R.id.pl)
        val tag = picture.getChildAt(0)
        tag.performLongClick()
        val bin = tagging.findViewById<View>(R.id.rl_2)
        drag(bin, DragEvent.ACTION_DRAG_STARTED, 1f, 1f, tag)
        drag(bin, DragEvent.ACTION_DROP, 1f, 1f, tag)
        assertEquals(0, picture.childCount)
        click(tagging, R.id.tv_confirm)
        idle(200)
        val toasts = ShadowToast.shownToastCount()
        click(pictures, R.id.tv_confirm)
        // Exactly one new toast must appear, with the untagged message, and the picture screen
        // stays open because its only tag was binned.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("存在未打标签的图片！", ShadowToast.getTextOfLatestToast())
        assertFalse(pictures.isFinishing)
    }
}
