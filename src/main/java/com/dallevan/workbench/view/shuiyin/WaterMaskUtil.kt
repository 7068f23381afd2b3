package com.dallevan.workbench.view.shuiyin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import com.hw.common.utils.DensityUtil

/**
 * Bitmap work for watermarks and posters: render a view to a bitmap, scale, rotate, and draw a
 * watermark bitmap onto a photo at one of five places.
 */
object WaterMaskUtil {

    /**
     * Renders the view as it is laid out now (a view not laid out yet is measured at its wanted
     * size first). Null when there is no view or it has no size.
     */
    fun saveViewAsBitmap(view: View?): Bitmap? = saveViewAsBitmap(view, 1.0)

    /**
     * As above, drawn scale times larger, e.g. 1.5 turns a 400x600 view into a 600x900 bitmap.
     */
    fun saveViewAsBitmap(view: View?, scale: Double): Bitmap? {
        if (view == null) return null
        if (view.width <= 0 || view.height <= 0) {
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val w = (view.width * scale).toInt()
        val h = (view.height * scale).toInt()
        if (w <= 0 || h <= 0) return null
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(scale.toFloat(), scale.toFloat())
        view.draw(canvas)
        return bitmap
    }

    /**
     * Scales the bitmap to newWidth x newHeight pixels (fractions are dropped).
     */
    fun zoomBitmap(bitmap: Bitmap, newWidth: Double, newHeight: Double): Bitmap {
        val matrix = Matrix()
        matrix.postScale((newWidth / bitmap.width).toFloat(), (newHeight / bitmap.height).toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Rotates the bitmap clockwise by degrees (e.g. the camera's 90 or 270).
     */
    fun adjustPhotoRotation(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun createWaterMaskLeftBottom(context: Context, src: Bitmap?, watermark: Bitmap, paddingLeft: Int, paddingBottom: Int): Bitmap? {
        if (src == null) return null
        return createWaterBitmap(src, watermark, dp2px(context, paddingLeft.toFloat()).toFloat(),
            (src.height - watermark.height - dp2px(context, paddingBottom.toFloat())).toFloat())
    }

    fun createWaterMaskLeftTop(context: Context, src: Bitmap?, watermark: Bitmap, paddingLeft: Int, paddingTop: Int): Bitmap? {
        if (src == null) return null
        return createWaterBitmap(src, watermark, dp2px(context, paddingLeft.toFloat()).toFloat(),
            dp2px(context, paddingTop.toFloat()).toFloat())
    }

    fun createWaterMaskRightBottom(context: Context, src: Bitmap?, watermark: Bitmap, paddingRight: Int, paddingBottom: Int): Bitmap? {
        if (src == null) return null
        return createWaterBitmap(src, watermark,
            (src.width - watermark.width - dp2px(context, paddingRight.toFloat())).toFloat(),
            (src.height - watermark.height - dp2px(context, paddingBottom.toFloat())).toFloat())
    }

    fun createWaterMaskRightTop(context: Context, src: Bitmap?, watermark: Bitmap, paddingRight: Int, paddingTop: Int): Bitmap? {
        if (src == null) return null
        return createWaterBitmap(src, watermark,
            (src.width - watermark.width - dp2px(context, paddingRight.toFloat())).toFloat(),
            dp2px(context, paddingTop.toFloat()).toFloat())
    }

    fun createWaterMaskCenter(src: Bitmap?, watermark: Bitmap): Bitmap? {
        if (src == null) return null
        return createWaterBitmap(src, watermark, ((src.width - watermark.width) / 2).toFloat(),
            ((src.height - watermark.height) / 2).toFloat())
    }

    fun dp2px(context: Context, dp: Float): Int = DensityUtil.dip2px(context, dp)

    /**
     * A copy of src with the watermark drawn at (left, top).
     */
    private fun createWaterBitmap(src: Bitmap, watermark: Bitmap, left: Float, top: Float): Bitmap {
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(src, 0f, 0f, null)
        canvas.drawBitmap(watermark, left, top, null)
        return result
    }
}
