/*
 * Shows one tag as two inflated variants, loTag and loTag1, each with the same label text and the
 * same product image from url. setViewFZ switches which variant is visible. The click callback
 * reports the tag's view id to the owning layout through ChildListener. All child views are looked
 * up once, from the init block, when the tag is constructed.
 */
package com.dallevan.workbench.view.shuiyin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.util.MLog
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

// 设置布局为Relative型
internal class PictureTagView(
    var mContext: Context,
    private val direction: String,
    private val url: String?
    ,  var childListene: PictureTagLayout.ChildListener
) : RelativeLayout(mContext), View.OnClickListener , View.OnLongClickListener{
    private var tvPictureTagLabel: TextView? = null
    private var tvPictureTagLabel1: TextView? = null
    /**
     * Starts false and flips on each setViewFZ call.
     */
    private var isX:Boolean=false

    private var iv_1: ImageView? = null
    private var iv_11: ImageView? = null

    //点击，通知移除本身
    override fun onClick(v: android.view.View) {
        // Passes this tag's view id so the owning layout can remove it.
        childListene.setL(id)
    }

    //长按，打印日志
    override fun onLongClick(v: android.view.View?): Boolean {
        MLog.v("哈哈",id)
        return true
    }

    /**
     * 初始化
     */
    private fun init() {
    }

    /**
     * 初始化各个控件
     */
    private fun initViews() {
        // 加载标签布局
        LayoutInflater.from(getContext()).inflate(R.layout.picturetagview, this, true)

        tvPictureTagLabel = findViewById(R.id.tvPictureTagLabel)
        tvPictureTagLabel1 = findViewById(R.id.tvPictureTagLabel1)
        iv_1 = findViewById(R.id.iv_1)
        iv_11 = findViewById(R.id.iv_11)
        loTag = findViewById(R.id.loTag)
        loTag1 = findViewById(R.id.loTag1)

        // Both variants get the same text and image, so toggling changes only which one is
        // visible.
        tvPictureTagLabel!!.text = direction
        tvPictureTagLabel1!!.text = direction

        //设置上传商品的图片
        if (url != null && url.length > 0) {
            // Each request scales to 30×30 px, rounds the corners with radius 4 and no margin, and
            // shows the default drawable if loading fails; a null or empty url leaves both images
            // unset.
            Picasso.get().load(url).resize(30, 30)
                .transform(RoundedCornersTransformation(4, 0)).error(R.drawable.morenshangpin).into(iv_1)
            Picasso.get().load(url).resize(30, 30)
                .transform(RoundedCornersTransformation(4, 0)).error(R.drawable.morenshangpin).into(iv_11)
        }

    }

    fun setViewFZ(){
        // The first call hides loTag and shows loTag1; the next call reverses that.
        if (isX){
            loTag?.setVisibility(View.VISIBLE)
            loTag1?.setVisibility(View.GONE)
        }else{
            loTag?.setVisibility(View.GONE)
            loTag1?.setVisibility(View.VISIBLE)
        }
        isX= !isX
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    private fun initEvents() {

    }

    /**
     * 设置标签背景图
     */
    private fun directionChange() {
        loTag!!.setBackgroundResource(R.drawable.icon_biaoqian)
    }

    /**
     * Containers of the two variants; they stay null until initViews fills them.
     */
    private var loTag: View? = null
    private var loTag1: View? = null

    /**
     * 构造函数
     *
     * @param context
     * @param direction
     */
    init {
        // The init block sits below every property declaration, so their null initializers run
        // before initViews assigns the found views; placed above them, the views would be reset to
        // null.
        initViews()
        init()
        initEvents()
    }
}
