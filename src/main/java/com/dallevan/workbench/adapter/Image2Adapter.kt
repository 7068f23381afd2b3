/*
 * Feeds a banner with images read from content Uris. Each page decodes the full bitmap and sizes
 * iv_1 to the fixed width wi, keeping the image's aspect ratio. It uses the bitmap as iv_1's
 * background and also sets it on iv_2. The isQuanping flag then picks whether the scroll view nsv
 * or iv_2 is visible.
 */
package com.dallevan.workbench.adapter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.UriBean
import com.youth.banner.adapter.BannerAdapter

/**
 * 轮播图
 */
class Image2Adapter(private val mContext: Context, mDatas: MutableList<UriBean>?, val wi: Int) : BannerAdapter<UriBean, RecyclerView.ViewHolder>(mDatas) {
    private var isQuanping = false

    /**
     * Only stores the flag; pages already bound keep their visibility until they are bound again.
     */
    fun setQ(isQuanping: Boolean) {
        this.isQuanping = isQuanping
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_image_recycler, parent, false)
        //create holder
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: RecyclerView.ViewHolder, data: UriBean?, position: Int, size: Int) {
        val bitmap = MediaStore.Images.Media.getBitmap(mContext.contentResolver, data?.uri)
        // The cast holds because onCreateHolder only ever creates BannerViewHolder.
        val holder_ = holder as BannerViewHolder
        setWH(holder_.iv_1, bitmap.width, bitmap.height)
        holder_.iv_1.background = BitmapDrawable(mContext.resources, bitmap)
        holder_.iv_2.setImageBitmap(bitmap)
        if (isQuanping) {
            holder_.nsv.visibility = View.VISIBLE
            holder_.iv_2.visibility = View.GONE
        } else {
            holder_.nsv.visibility = View.GONE
            holder_.iv_2.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps the aspect ratio at width wi: for wi = 1080 and a 2000×3000 bitmap the height is
     * 1080·3000/2000 = 1620, and integer division drops any fraction.
     */
    private fun setWH(pl: ImageView, w: Int, h: Int) {
        val l = pl.layoutParams
        l?.width = wi
        l?.height = (wi * h) / w
        pl.layoutParams = l
    }

    /**
     * Every page reports the same view type, so all pages share one holder layout.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    inner class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_1: ImageView = view.findViewById(R.id.iv_1)
        var iv_2: ImageView = view.findViewById(R.id.iv_2)
        var nsv: NestedScrollView = view.findViewById(R.id.nsv)
    }
}
