/*
 * Fills poster banner pages with a contract date and weekday, company and creator names, contract
 * and payment amounts scaled to 亿, 万 or 元, and a QR image, then captures each page's layout as a
 * bitmap. getItemViewType maps each bean's myType to one of four layouts, onCreateHolder inflates
 * it, and onBindView fills it and schedules a delayed snapshot into one of four bitmap fields
 * keyed by myType. saveWaterMask later reads those fields and either writes the chosen bitmap to
 * the gallery or shares it through Umeng. It only acts once the matching snapshot has run; before
 * that the field is null and the call silently does nothing.
 */
package com.dallevan.workbench.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.poster.PosterBean
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.TimerUtils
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
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.round
import kotlin.math.roundToLong

class Poster4Adapter(private val mContext: Context,mDatas:List<PosterBean>?, var url:String?) :BannerAdapter<PosterBean, RecyclerView.ViewHolder>(mDatas) {

    /**
     * One snapshot slot per myType 0 to 3. Each is null until its delayed capture runs, and every
     * later bind of that type overwrites it.
     */
    private var waterBitmap:Bitmap?=null
    private var waterBitmap2:Bitmap?=null
    private var waterBitmap3:Bitmap?=null
    private var waterBitmap4:Bitmap?=null

    /**
     * A null entry, or an entry whose myType is null, falls back to view type 2.
     */
    override fun getItemViewType(position: Int): Int {
        val bean = mDatas[position]
        return bean?.myType ?: 2
    }

    /**
     * Types 0, 1 and 3 get layouts poster4, poster5 and poster7; type 2 and any unknown type share
     * poster6. Every layout must contain all ids looked up by BannerViewHolder, or building the
     * holder throws.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                return BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster4_recycler, parent, false))
            }
            1 -> {
                return BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster5_recycler, parent, false))
            }
            2 -> {
                return BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster6_recycler, parent, false))
            }
            3 -> {
                return BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster7_recycler, parent, false))
            }
            else -> {
                return BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poster6_recycler, parent, false))

            }
        }
    }


    override fun onBindView(holder: RecyclerView.ViewHolder, data: PosterBean?, position: Int, size: Int) {
        if (holder is BannerViewHolder){
            // For a "yyyy-MM-dd" value, dropping the first five characters and swapping dashes
            // gives "MM/dd". Shorter values leave tv_1 with whatever text the layout or a recycled
            // holder already had.
            if ((data?.contractDate?.length?:0)>=10){
                holder.tv_1.text = data?.contractDate?.substring(5)?.replace("-","/")
            }
            holder.tv_10.text = TimerUtils.getWeekDay(data?.contractDate, true)
            holder.tv_11.text = TimerUtils.getWeekDay(data?.contractDate)
            var createBy = data?.createBy ?: ""
            // Names are capped at 24 characters before the line-splitting below.
            if (createBy.length > 24) {
                createBy = createBy.substring(0, 24)
            }
            holder.tv_2.text = data?.companyNickname?:""
            when {
                createBy.length <= 4 -> {
                    holder.tv_9.text = createBy
                }
                createBy.length <= 12 -> {
                    holder.tv_9.text = createBy
                }
                // The split point is the midpoint, so a 15-character name gives index 7: seven
                // characters on the first line and eight on the second.
                createBy.length > 12 -> {
                    // split long names over two lines
                    val index = createBy.length / 2
                    holder.tv_9.text = createBy.substring(0, index) + "\n" + createBy.substring(index)
                }
            }

            // The double keeps the exact value for the threshold checks. The Long is the value
            // rounded to the nearest whole yuan, used only for amounts below one million.
            val total =(data?.contractAmount?.toDouble() ?: 0.0)
            val totalLong = round(data?.contractAmount?.toDouble() ?: 0.0).toLong()
            val achived = (data?.paymentAmount?.toDouble() ?: 0.0)
            val achivedLong = round(data?.paymentAmount?.toDouble() ?: 0.0).toLong()
            if (total != 0.0) {
                // Amounts of at least 1e8 are divided by 1e8 and kept to two decimals, rounding
                // half down. The result w is a Long when that is whole, so 300,000,000 shows "3"
                // instead of "3.0", while 250,000,000 shows "2.5".
                if (total >= 100000000) {
                    val numTotal = (BigDecimal(total / 100000000).setScale(2, RoundingMode.HALF_DOWN).toDouble())
                    val num = round(numTotal).roundToLong()
                    val w = if (num - numTotal == 0.toDouble()) num else numTotal
                    holder.tv_4.text = w.toString()
                    holder.tv_5.text = "亿"
                } else if (total >= 1000000) {
                    val numTotal = (BigDecimal(total / 10000).setScale(2, RoundingMode.HALF_DOWN).toDouble())
                    val num = round(numTotal).roundToLong()
                    val w = if (num - numTotal == 0.toDouble()) num else numTotal
                    holder.tv_4.text = w.toString()
                    holder.tv_5.text = "万"
                } else {
                    holder.tv_4.text = totalLong.toString()
                    holder.tv_5.text = "元"
                }
                // The label is replaced only by a non-empty name; otherwise the layout's own text
                // stays.
                if (data?.contractAmountName?.isNotEmpty() == true) {
                    holder.tv_3.text = data?.contractAmountName
                }
            } else {
                // A zero contract amount, including a missing one, hides the whole contract row.
                holder.ll_2.visibility = View.GONE
            }
            // The payment amount follows the same thresholds, rounding and zero-hiding rules as
            // the contract amount.
            if (achived != 0.0) {
                if (achived >= 100000000) {
                    val numAchived = (BigDecimal(achived / 100000000).setScale(2, RoundingMode.HALF_DOWN).toDouble())
                    val num = round(numAchived).roundToLong()
                    val w = if (num - numAchived == 0.toDouble()) num else numAchived

                    holder.tv_7.text = w.toString()
                    holder.tv_8.text = "亿"
                } else if (achived >= 1000000) {
                    val numAchived = (BigDecimal(achived / 10000).setScale(2, RoundingMode.HALF_DOWN).toDouble())
                    val num = round(numAchived).roundToLong()
                    val w = if (num - numAchived == 0.toDouble()) num else numAchived

                    holder.tv_7.text = w.toString()
                    holder.tv_8.text = "万"
                } else {
                    holder.tv_7.text = achivedLong.toString()
                    holder.tv_8.text = "元"
                }
                if (data?.paymentAmountName?.isNotEmpty() == true) {
                    holder.tv_6.text = data?.paymentAmountName
                }
            }else{
                holder.ll_3.visibility = View.GONE
            }


            // A non-empty constructor url wins; otherwise the logged-in member's QR code is used.
            // The !! throws if MemberManager has no instance.
            ImageLoader.loadAvatarImage(mContext,if (url.isNullOrEmpty()) MemberManager.instane!!.loginBean?.popularizeQrcode else url,holder.iv_1)
            // render the poster into a bitmap once the layout has been drawn
            when(data?.myType){
                0->{
                    Handler(mContext.mainLooper).postDelayed({
                        waterBitmap = WaterMaskUtil.saveViewAsBitmap(holder.ll_1,1.5)
                    },350)
                }
                1->{
                    Handler(mContext.mainLooper).postDelayed({
                        waterBitmap2 = WaterMaskUtil.saveViewAsBitmap(holder.ll_1)
                    },400)

                }
                2->{
                    Handler(mContext.mainLooper).postDelayed({
                        waterBitmap3 = WaterMaskUtil.saveViewAsBitmap(holder.ll_1)

                    },450)

                }
                3->{
                    Handler(mContext.mainLooper).postDelayed({
                        waterBitmap4 = WaterMaskUtil.saveViewAsBitmap(holder.ll_1)
                    },500)
                }
            }
        }

    }

    /**
     * A null bitmap, meaning the snapshot has not run yet, ends the call quietly. The same bitmap
     * is wrapped twice so one copy can serve as the other's thumbnail.
     */
    private fun share(mActivity: Activity,bitmap: Bitmap?,type:Int){
        if (bitmap==null){
            return
        }
        val image = UMImage(mActivity, bitmap)
        val umImage = UMImage(mActivity, bitmap)

        umImage.setThumb(image)
        var media =SHARE_MEDIA.WEIXIN

        // Type 3 targets WeChat Moments; every other type goes to a WeChat chat.
        if (type==3){
            media = SHARE_MEDIA.WEIXIN_CIRCLE
        }
        ShareAction(mActivity).setPlatform(media)
                .withMedia(umImage)
                .setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA) {
                    }

                    override fun onResult(share_media: SHARE_MEDIA) {
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                    }

                    // Only errors give feedback: the message is shown as a toast and logged.
                    // Start, result and cancel are ignored.
                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        ToastUtil.showAtCenter(mActivity, throwable.message)
                        MLog.v("00", throwable.message)
                    }
                }).share()
    }

    /**
     * index picks a slot by the myType it was captured under, not by banner position. 0 to 2 map
     * directly, and any other value, negative ones included, reads the type 3 slot. type 1 saves
     * to the gallery; any other type shares.
     */
    fun saveWaterMask(mActivity: Activity, type: Int, index: Int) {
        val bitmap = when(index){
            0->{
                waterBitmap
            }
            1->{
                waterBitmap2
            }
            2->{
                waterBitmap3
            }
            else->{
                waterBitmap4
            }
        }
        if (type==1){
            saveBitmap(mActivity,bitmap)
        }else{
            share(mActivity,bitmap,type)
        }
    }


    private fun saveBitmap(activity:Context,bitmap:Bitmap?){
        if (bitmap==null){
            return
        }
        // The current time in milliseconds makes each file name unique per save. The file goes
        // into the app-specific external Pictures directory.
        val savePath  =  System.currentTimeMillis().toString() + "code.png"
        val file = File("${activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path}/$savePath")

        // A failed write returns without a toast, so the gallery insert and the scan below only
        // run after the PNG is fully written.
        try {
            val fileOutputStream =  FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return
        }catch (e: IOException) {
                e.printStackTrace()
                return
            }
        try {
            // insertImage adds the written file to the system image store under the same name. The
            // success toast appears only if that call does not throw FileNotFoundException.
            MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, savePath, null)
            ToastUtil.show(activity, "已保存至相册")
        } catch (e: FileNotFoundException) {
                 e.printStackTrace()
             }
        // The media scanner broadcast asks the system to index the file itself, so it can show up
        // in gallery apps.
        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file.path))))

    }

    /**
     * Holds the lookups shared by all four layouts. ll_1 is the root that gets captured, while
     * ll_2 and ll_3 are the contract and payment rows hidden for zero amounts.
     */
    inner class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_1: ImageView = view.findViewById(R.id.iv_1)
        var tv_1: TextView = view.findViewById(R.id.tv_1)
        var tv_2: TextView = view.findViewById(R.id.tv_2)
        var tv_3: TextView = view.findViewById(R.id.tv_3)
        var tv_4: TextView = view.findViewById(R.id.tv_4)
        var tv_5: TextView = view.findViewById(R.id.tv_5)
        var tv_6: TextView = view.findViewById(R.id.tv_6)
        var tv_7: TextView = view.findViewById(R.id.tv_7)
        var tv_8: TextView = view.findViewById(R.id.tv_8)
        var tv_9: TextView = view.findViewById(R.id.tv_9)
        var tv_10: TextView = view.findViewById(R.id.tv_10)
        var tv_11: TextView = view.findViewById(R.id.tv_11)
        var ll_2: LinearLayout = view.findViewById(R.id.ll_2)
        var ll_1: RelativeLayout = view.findViewById(R.id.ll_1)
        var ll_3: LinearLayout = view.findViewById(R.id.ll_3)
    }

}
