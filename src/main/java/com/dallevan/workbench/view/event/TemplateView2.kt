/*
 * Fills the second poster template, ui_template_item2, from a PosterActivityBean. Besides content,
 * time and address, it has two more text fields for flowTitle and flowContent. The attribute
 * constructor inflates the layout and caches the views. setData loads the poster image into rl_1's
 * background and the QR code into iv_1, and sets every caption. setData depends on those cached
 * views, and iv_1 is unwrapped with !!.
 */
package com.dallevan.workbench.view.event

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.poster.PosterActivityBean

class TemplateView2 : LinearLayout {

    private var rl_1: RelativeLayout? = null
    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var tv_4: TextView? = null
    private var tv_5: TextView? = null
    private var tv_6: TextView? = null
    private var iv_1: ImageView? = null

    constructor(context: Context?) : super(context)
    /**
     * Only this constructor, used for XML inflation, calls initView, so the child fields are set
     * only on this path.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this as root attaches the children and returns this view, so the
        // following lookups find them.
        val view: View? = inflate(context, R.layout.ui_template_item2, this)
        rl_1 = view?.findViewById(R.id.rl_1)
        tv_1 = view?.findViewById(R.id.tv_1)
        tv_2 = view?.findViewById(R.id.tv_2)
        tv_3 = view?.findViewById(R.id.tv_3)
        tv_4 = view?.findViewById(R.id.tv_4)
        tv_5 = view?.findViewById(R.id.tv_5)
        tv_6 = view?.findViewById(R.id.tv_6)
        iv_1 = view?.findViewById(R.id.iv_1)
    }

    fun setData(bean: PosterActivityBean) {
        // The image goes into rl_1's background through a CustomTarget. When Glide clears the
        // load, onLoadCleared swaps the placeholder back in so the released drawable is no longer
        // shown.
        Glide.with(context).load(bean.imgPath).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>?
            ) {
                rl_1?.background = resource
            }
            override fun onLoadCleared(placeholder: Drawable?) {
                rl_1?.background = placeholder
            }
        })

        tv_1?.text = bean?.content
        tv_2?.text = bean?.time
        tv_3?.text = bean?.address
        tv_4?.text = bean?.flowTitle
        tv_5?.text = bean?.flowContent
        // The elvis operator replaces only null, so an empty qrcodeText yields an empty caption
        // rather than the fixed default.
        tv_6?.text = bean?.qrcodeText ?: "美好交付 一步到位"
        Glide.with(context).load(bean?.qrcode).into(iv_1!!)
    }
}
