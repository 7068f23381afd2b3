/*
 * Implements PictureSelector's ImageEngine with Glide. It hands out one shared instance through
 * createGlideEngine. The plain, GIF, folder-cover and grid loads go straight into the ImageView.
 * The preview load fetches a Bitmap through a CustomTarget, and show then puts it into either the
 * zoomable long-image view or the plain view. The callback's loading indicator is shown before the
 * request and hidden when it succeeds or fails.
 */
package com.dallevan.workbench.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loading, done by Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        callback?.onShowLoading()
        // A CustomTarget receives the Bitmap instead of a view, so show can choose which view gets
        // it.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                show(resource, imageView, longImageView)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // On failure only the indicator is hidden, and neither view gets an image.
                callback?.onHideLoading()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    override fun loadImage(
        context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView?
    ) {
        // The same preview load with no callback, so the null-safe calls skip the loading
        // indicator.
        loadImage(context, url, imageView, longImageView, null)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder covers are decoded at 180×180 and centre-cropped, so a large photo is not decoded
        // at full size.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asGif().load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Grid cells use 200×200, centre-cropped.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    /**
     * A long image goes to the zoomable view when the preview shows it, else to the plain view.
     */
    private fun show(bitmap: Bitmap, imageView: ImageView, longImageView: SubsamplingScaleImageView?) {
        // The zoomable view is used only when it exists and is visible. Otherwise the Bitmap goes
        // to imageView.
        if (longImageView != null && longImageView.visibility == View.VISIBLE) {
            longImageView.setQuickScaleEnabled(true)
            longImageView.setZoomEnabled(true)
            longImageView.setImage(ImageSource.bitmap(bitmap))
        } else {
            imageView.setImageBitmap(bitmap)
        }
    }

    companion object {
        /**
         * The instance is built on first use. Kotlin's lazy synchronizes by default, so concurrent
         * first calls still get a single instance.
         */
        private val instance by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }
}
