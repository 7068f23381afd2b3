package com.hw.common.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dallevan.workbench.R

/**
 * Glide loads. Nothing is loaded for a missing view or context, or an activity that is already
 * finishing.
 */
object ImageLoader {

    /**
     * An avatar or QR-code URL, with the default avatar while loading and on error.
     */
    @JvmStatic
    fun loadAvatarImage(context: Context?, url: String?, imageView: ImageView?) {
        if (!usable(context) || imageView == null) return
        Glide.with(context!!).load(url)
            .placeholder(R.drawable.icon_default_avatar)
            .error(R.drawable.icon_default_avatar)
            .into(imageView)
    }

    /**
     * A local path or URL as it is.
     */
    @JvmStatic
    fun loadImage(context: Context?, path: String?, imageView: ImageView?) {
        if (!usable(context) || imageView == null) return
        Glide.with(context!!).load(path).into(imageView)
    }

    private fun usable(context: Context?): Boolean {
        if (context == null) return false
        return !(context is Activity && (context.isFinishing || context.isDestroyed))
    }
}
