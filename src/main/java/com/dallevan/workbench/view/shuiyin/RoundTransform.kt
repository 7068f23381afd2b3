/*
 * Paints the source through a clamped bitmap shader into a rounded rectangle of the same size on a
 * new ARGB bitmap, so the corners outside the curve stay transparent.
 */
package com.dallevan.workbench.view.shuiyin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Picasso transformation that rounds the corners of the loaded image (6dp).
 */
class RoundTransform(context: Context) : Transformation {

    private val radius = 6 * context.resources.displayMetrics.density

    override fun transform(source: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(output).drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius, radius, paint)
        // Picasso expects the source to be recycled when a new bitmap is returned; output is
        // always a new bitmap here, so the source is always recycled.
        if (output != source) source.recycle()
        return output
    }

    /**
     * The radius is in pixels, so images rounded at different densities get different cache keys.
     */
    override fun key(): String = "round$radius"
}
