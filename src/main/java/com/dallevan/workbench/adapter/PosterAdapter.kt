/*
 * Builds the slides of a banner carousel of evaluation posters and turns a chosen slide into an
 * image to save or share. Each position is its own view type, so onCreateHolder picks a layout per
 * slide: the last five positions get fixed layouts, and earlier positions get one of three layouts
 * chosen by the horizontalType of the matching entry in l. onBindView fills in the reviewer,
 * satisfaction label, stars, text and images, then records the holder in holders. saveWaterMask
 * later renders ll_1 of a recorded holder to a bitmap, which saveBitmap writes to the gallery or
 * share sends to WeChat, so position p must have been bound first.
 */
package com.dallevan.workbench.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.offline.BannerImageBean
import com.dallevan.workbench.bean.poster.PosterComBean
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.youth.banner.adapter.BannerAdapter

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class PosterAdapter constructor(private val mContext: Context, mDatas: List<PosterComBean>, var l: ArrayList<BannerImageBean>) : BannerAdapter<PosterComBean, RecyclerView.ViewHolder>(mDatas) {
    /**
     * Keyed by bound position; a later bind at the same position replaces the earlier holder.
     */
    private val holders = HashMap<Int, BannerViewHolder>()
    /**
     * Returns null instead of throwing when no holder has been bound at that position so far.
     */
    private fun getImage(index: Int): BannerViewHolder? = holders[index]

    /**
     * Example with mDatas.size = 8: view types 3 to 7 get the poster8, poster3, poster2, poster0
     * and poster layouts, while types 0 to 2 read l[viewType], so l needs at least mDatas.size - 5
     * entries.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == mDatas.size - 5) {
            BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster8_recycler, parent, false))
        } else if (viewType == mDatas.size - 4) {
            BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster3_recycler, parent, false))
        } else if (viewType == mDatas.size - 3) {
            BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster2_recycler, parent, false))
        } else if (viewType == mDatas.size - 2) {
            BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster0_recycler, parent, false))
        } else if (viewType == mDatas.size - 1) {
            BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster_recycler, parent, false))
        } else {
            // "left" and "right" choose the poster10 and poster11 layouts; any other value, null
            // included, falls back to poster9.
            val horizontalType = l[viewType].horizontalType
            when (horizontalType) {
                "left" -> BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster10_recycler, parent, false))
                "right" -> BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster11_recycler, parent, false))
                else -> BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster9_recycler, parent, false))
            }
        }
    }


    override fun onBindView(holder: RecyclerView.ViewHolder, bean: PosterComBean?, position: Int, size: Int) {
        if (holder is BannerViewHolder) {
            ImageLoader.loadAvatarImage(mContext, bean?.headImg, holder.iv_3)
            holder.apply {
                tv_1.text = bean?.sensitiveCreateBy
                // A non-empty satisfactionName wins; otherwise satisfaction 1 and 2 map to their
                // own fixed labels, and any other value, null included, shows the third label.
                tv_2.text = if (bean?.satisfactionName?.isNotEmpty() == true) bean.satisfactionName else if (bean?.satisfaction == 1) "一般" else if (bean?.satisfaction == 2) "不满意" else "满意"
                // The score is totalMark, falling back to starLevelAvg, then 0; star n is filled
                // when the score exceeds n - 1. A score of 3 fills the first three stars and
                // leaves the last two empty; 5 or more fills all five.
                iv_01.setImageResource(if ((bean?.totalMark ?: bean?.starLevelAvg ?: 0) > 0) R.drawable.poster_com_xing else R.drawable.poster_com_xing2)
                iv_02.setImageResource(if ((bean?.totalMark ?: bean?.starLevelAvg ?: 0) > 1) R.drawable.poster_com_xing else R.drawable.poster_com_xing2)
                iv_03.setImageResource(if ((bean?.totalMark ?: bean?.starLevelAvg ?: 0) > 2) R.drawable.poster_com_xing else R.drawable.poster_com_xing2)
                iv_04.setImageResource(if ((bean?.totalMark ?: bean?.starLevelAvg ?: 0) > 3) R.drawable.poster_com_xing else R.drawable.poster_com_xing2)
                iv_05.setImageResource(if ((bean?.totalMark ?: bean?.starLevelAvg ?: 0) > 4) R.drawable.poster_com_xing else R.drawable.poster_com_xing2)
                tv_3.text = bean?.content
                tv_6.text = bean?.content
                if (bean?.evaluateUserSaySiteVO != null) {
                    rl_1.visibility = View.VISIBLE
                    rl_2.visibility = View.VISIBLE
                } else {
                    rl_1.visibility = View.GONE
                    rl_2.visibility = View.GONE
                }
                // Only totalMark is checked here, and a null totalMark counts as 0, so it gets the
                // rate_bg2 background and gray label text.
                if ((bean?.totalMark ?: 0) <= 3) {
                    ll_10.background = mContext.getDrawable(R.drawable.rate_bg2)
                    tv_2.setTextColor(Color.parseColor("#8c8c8c"))
                }
                // A failed or null load shows the default avatar drawable instead.
                Glide.with(mContext).load(bean?.satisfactionPath)
                    .error(R.drawable.icon_default_avatar)
                    .into(iv_4)
                Glide.with(mContext).load(bean?.qrcode)
                    .error(R.drawable.icon_default_avatar)
                    .into(iv_2)
                tv_4.text = bean?.evaluateUserSaySiteVO?.constructionSiteName
                // On the second-to-last slide, content of 65 characters or fewer, or null content
                // (counted as 0), shrinks tv_3 to 12sp.
                if (position == mDatas.size - 2) {
                    if ((bean?.content?.length ?: 0) <= 65)
                        tv_3.textSize = 12f
                }
                // Only the slides before the fixed last five have a background image, taken from l
                // at the same position.
                if (position < mDatas.size - 5) {
                    Glide.with(mContext).load(l[position].imgPath).into(object : CustomTarget<Drawable?>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                            holder.ll_1.background = resource
                        }

                        // Puts back the placeholder when Glide clears the request, so ll_1 stops
                        // holding a drawable Glide may recycle.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            holder.ll_1.background = placeholder
                        }
                    })
                }
                // The latest holder bound at each position, which saveWaterMask draws.
                holders[position] = holder
            }
        }
    }


    /**
     * 自己的ViewHolder，即正常写法
     */
    inner class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every layout inflated in onCreateHolder must contain all of these ids, because each
         * lookup is stored in a non-null property and a missing view fails when the holder is
         * built.
         */
        var rl_1: RelativeLayout = view.findViewById(R.id.rl_1)
        var rl_2: RelativeLayout = view.findViewById(R.id.rl_2)
        var rl_3: RelativeLayout = view.findViewById(R.id.rl_3)
        var ll_10: LinearLayout = view.findViewById(R.id.ll_10)
        var ll_0: LinearLayout = view.findViewById(R.id.ll_0)
        /**
         * This view is both the background target in onBindView and the area saveWaterMask
         * captures.
         */
        var ll_1: RelativeLayout = view.findViewById(R.id.ll_1)
        var iv_4: ImageView = view.findViewById(R.id.iv_4)
        var iv_3: ImageView = view.findViewById(R.id.iv_3)
        var iv_2: ImageView = view.findViewById(R.id.iv_2)
        var tv_2: TextView = view.findViewById(R.id.tv_2)
        var tv_3: TextView = view.findViewById(R.id.tv_3)
        var tv_1: TextView = view.findViewById(R.id.tv_1)
        var tv_6: TextView = view.findViewById(R.id.tv_6)
        var tv_4: TextView = view.findViewById(R.id.tv_4)
        var iv_01: ImageView = view.findViewById(R.id.iv_01)
        var iv_02: ImageView = view.findViewById(R.id.iv_02)
        var iv_03: ImageView = view.findViewById(R.id.iv_03)
        var iv_04: ImageView = view.findViewById(R.id.iv_04)
        var iv_05: ImageView = view.findViewById(R.id.iv_05)
    }


    /**
     * A null bitmap returns without sharing. Style 3 posts to WeChat Moments and any other value
     * to a WeChat chat, with the same bitmap also used as the thumbnail.
     */
    private fun share(mActivity: Activity, bitmap: Bitmap?, style: Int) {
        if (bitmap == null) return
        val image = UMImage(mActivity, bitmap)
        image.setThumb(UMImage(mActivity, bitmap))
        ShareAction(mActivity).setPlatform(if (style == 3) SHARE_MEDIA.WEIXIN_CIRCLE else SHARE_MEDIA.WEIXIN)
            .withMedia(image)
            .setCallback(object : UMShareListener {
                override fun onResult(share_media: SHARE_MEDIA) {

                }

                // Only failures give feedback: the error message is toasted and logged; result,
                // cancel and start do nothing.
                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    ToastUtil.showAtCenter(mActivity, throwable.message)
                    MLog.v("00", throwable.message)
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                }

                override fun onStart(share_media: SHARE_MEDIA) {
                }
            }).share()
    }

    /**
     * f equal to 1 saves to the gallery; any other value is passed to share as the style, so 3
     * goes to Moments and, for example, 2 to a chat. The bitmap comes from the holder last bound
     * at position p, captured at scale 1.5.
     */
    fun saveWaterMask(mActivity: Activity, f: Int, p: Int) {
        val bitmap1 = WaterMaskUtil.saveViewAsBitmap(getImage(p)?.ll_1, 1.5)
        if (f == 1) {
            saveBitmap(mActivity, bitmap1)
        } else {
            share(mActivity, bitmap1, f)
        }
    }

    @SuppressLint("NewApi")
    private fun saveBitmap(activity: Context, bitmap: Bitmap?) {
        if (bitmap == null) return
        // The current millisecond time prefix keeps repeated saves from overwriting one another.
        val fileName = "${System.currentTimeMillis()}code.png"

        // The file goes into the app's own external Pictures directory before being copied into
        // the media store.
        val fl: File = File("${activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path}/$fileName")
        try {

            // PNG is lossless, so the quality value 100 has no effect on the output.
            val fos = FileOutputStream(fl)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // A failed write returns here, so nothing reaches the gallery and no success toast is
            // shown.
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        try { //这里将生成的图片插入到图库
            // insertImage copies the file into the media store; the toast appears only if it does
            // not throw.
            MediaStore.Images.Media.insertImage(activity.contentResolver, fl.absolutePath, fileName, null)
            ToastUtil.show(activity, "已保存至相册")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        //发送广播，通知刷新图库的显示
        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(fl.path))))
    }

    /**
     * With one view type per position, RecyclerView reuses a holder only for the same position,
     * which lets onCreateHolder choose the layout from the position alone.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
