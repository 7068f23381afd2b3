/*
 * Lets the user pick images, then shows them both in a banner pager and in a horizontal thumbnail
 * strip. Both views draw from the same list, mBannerList. The index p marks the current image and
 * keeps the pager, the strip highlight and the "n/total" title in step. From the current image the
 * user can crop it with UCrop or send it to ProductActivity, whose replacement arrives later as an
 * ImageChangeBean event. Dragging a thumbnail onto a drop zone deletes it, and confirm publishes
 * the list through GaniConstants.outList. onCreate builds the UI before opening the picker so both
 * adapters exist when results arrive, and it registers with EventBus, which onDestroy undoes.
 */
package com.dallevan.workbench.activity

import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.DragEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.adapter.Image2Adapter
import com.dallevan.workbench.bean.ImageChangeBean
import com.dallevan.workbench.bean.UriBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.util.File0Utils
import com.dallevan.workbench.util.GlideEngine
import com.dallevan.workbench.util.MLog
import com.hw.common.utils.toastUtils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

public class Image2ctivity : FragmentActivity(), View.OnClickListener {
    private val tv_1 by lazy { findViewById<LinearLayout>(R.id.tv_1) }
    private val tv_2 by lazy { findViewById<LinearLayout>(R.id.tv_2) }
    private val iv_2 by lazy { findViewById<ImageView>(R.id.iv_2) }
    private val rl_1 by lazy { findViewById<RelativeLayout>(R.id.rl_1) }
    private val tv_title by lazy { findViewById<TextView>(R.id.tv_title) }
    private val iv_quanping by lazy { findViewById<ImageView>(R.id.iv_quanping) }
    private val ll_titlt_left by lazy { findViewById<LinearLayout>(R.id.ll_titlt_left) }
    private val tv_confirm by lazy { findViewById<TextView>(R.id.tv_confirm) }
    private val banner: Banner<UriBean, Image2Adapter>? by lazy { findViewById(R.id.banner) }
    /**
     * Handed to both adapters; every change mutates it in place and then notifies both adapters,
     * so they never need new lists.
     */
    private var mBannerList: ArrayList<UriBean?> = arrayListOf()
    /**
     * Index of the current image, used by the title, the crop result, the tag replacement and the
     * drag-delete adjustment.
     */
    private var p: Int = 0
    private var recyclerV: RecyclerView? = null
    /**
     * Index of the thumbnail being dragged, set on long press and read when it is dropped on rl_1.
     */
    private var clickP: Int = 0
    /**
     * Only "1" turns on the tag check in confirm; any other value, or null, skips it.
     */
    private var required: String? = "0"

    private var mAdapter: PhotoAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image2)
        // getStringExtra gives null when the extra is absent, which leaves the tag check off.
        required=intent.getStringExtra("required")
        initUI()
        // The first picker is multi-select; cancelling it closes the activity, since nothing has
        // been picked yet.
        setImage(true)
        EventBus.getDefault().register(this)
    }


    private var image2Adapter: Image2Adapter? = null
    private fun initUI() {
        tv_1.setOnClickListener(this)
        tv_2.setOnClickListener(this)
        ll_titlt_left.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        iv_quanping.setOnClickListener(this)
        var width: Int = getWindowManager().getDefaultDisplay().getWidth()
        image2Adapter = Image2Adapter(this, mBannerList as MutableList<UriBean>, width)
        banner?.setAdapter(image2Adapter, false)
        banner?.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {

            }

            // Swiping the pager moves the strip highlight too; the title is 1-based, so position 0
            // of 3 images shows "1/3".
            override fun onPageSelected(position: Int) {
                p = position
                mAdapter?.setP(position)
                mAdapter?.notifyDataSetChanged()
                tv_title.text = "${position + 1}/${mBannerList.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })


        recyclerV = findViewById(R.id.recyclerV)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerV?.layoutManager = linearLayoutManager
        mAdapter = PhotoAdapter(R.layout.item_photo, mBannerList)
        recyclerV?.adapter = mAdapter

        // The footer view works as an add button: it opens the picker in single mode, and
        // cancelling there keeps the activity open.
        var head = View.inflate(this, R.layout.item_photo_foot, null)
        mAdapter?.addFooterView(head, mBannerList.size, LinearLayout.HORIZONTAL)
        // Tapping thumbnail i moves the pager to i and updates the highlight and title to match.
        mAdapter?.setOnItemClickListener { adapter, view, i ->
            p = i
            banner?.setCurrentItem(i)
            mAdapter?.setP(i)
            mAdapter?.notifyDataSetChanged()
            tv_title.text = "${i + 1}/${mBannerList.size}"
        }
        // A drag starts only when more than one image is left, so the last image can't be deleted
        // by dragging.
        mAdapter?.setOnItemLongClickListener { adapter, view, i ->
            if (mBannerList.size > 1) {
                clickP = i
                // The thumbnail view itself goes in as local state, so the drag listeners can hide
                // it while it is dragged and show it again at the end.
                val shadowBuilder = View.DragShadowBuilder(view)
                // startDragAndDrop exists from API 24; older devices use startDrag with the same
                // arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val dragData: ClipData? = null
                    val myFlags = 0
                    val myLocalState = view
                    view.startDragAndDrop(dragData, shadowBuilder, myLocalState, myFlags)
                } else {
                    view.startDrag(null, shadowBuilder, view, 0)
                }
            }
            false
        }
        head.setOnClickListener() {
            setImage(false)
        }

        // Returning true, including for ACTION_DRAG_STARTED, is what makes Android keep sending
        // this view the later drag events; here it shows the rl_1 delete zone during a drag.
        recyclerV?.setOnDragListener { v, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    rl_1.visibility = View.VISIBLE
                    val event0 = event.localState as View
                    event0.visibility = View.INVISIBLE
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    rl_1.visibility = View.GONE
                    val event1 = event.localState as View
                    event1.visibility = View.VISIBLE
                }
            }
            true
        }
        // rl_1 is the delete zone; it must also return true on DRAG_STARTED, or it would never
        // receive ACTION_DROP.
        rl_1.setOnDragListener { v, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    rl_1.visibility = View.VISIBLE
                    val event0 = event.localState as View
                    event0.visibility = View.INVISIBLE
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                    MLog.v("拖拽的view进入监听的view时")
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    MLog.v("拖拽的view离开监听的view时")
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    rl_1.visibility = View.GONE
                    val event1 = event.localState as View
                    event1.visibility = View.VISIBLE
                }
                DragEvent.ACTION_DROP -> {
                    // 拖到删除区域时删除被拖拽的图片
                    if (p >= clickP && p > 0) {
                        p -= 1
                    }
                    mBannerList.removeAt(clickP)
                    image2Adapter?.notifyDataSetChanged()
                    banner?.setCurrentItem(p)
                    mAdapter?.setP(p)
                    mAdapter?.notifyDataSetChanged()
                    tv_title.text = "${p + 1}/${mBannerList.size}"
                }
            }
            true
        }

    }

    /**
     * b chooses multi-select (up to 9) or single-select; either way the picked images are appended
     * to the end of mBannerList.
     */
    private fun setImage(b: Boolean) {
        PictureSelector.create(this@Image2ctivity)
            .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
            .isWeChatStyle(true) // 是否开启微信图片选择风格
            .imageSpanCount(4) // 每行显示个数
            .isReturnEmpty(false) // 未选择数据时按返回键是否关闭页面
            .closeAndroidQChangeWH(true) // Android Q版本以下是否需要改变视频的宽高
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果Android Q版本以上，是否需要改变视频的宽高
            .isAndroidQTransform(true) //  是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(多图压缩) 有效,.isEnableCrop(false)或.isCompress(false)建议直接拷贝沙盒内，注意:会内部自动判断是否为Android Q下的图片，如果不是就正常裁剪或压缩
            .setRequestedOrientation(-1) // 屏幕旋转方向
            .isDisplayOriginalSize(true) // 是否显示原图大小按钮
            .selectionMode(if (b) PictureConfig.MULTIPLE else PictureConfig.SINGLE) // 多选 or 单选
            .maxSelectNum(9)
            .isCompress(true) // 是否压缩 true or false
            .synOrAsy(false) // 同步true或异步false 压缩 默认同步
            .minimumCompressSize(2000) // 小于2000kb的图片不压缩
            .showCropFrame(true) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                // An empty result changes nothing.
                override fun onResult(result: List<LocalMedia?>) {
                    if (result.isNotEmpty()) {
                        result.forEach {
                            val localMedia = it
                            var path: String = ""
                            // Uses the sandbox copy path when one exists, otherwise the plain
                            // path, and falls back to an empty string.
                            path = if (localMedia?.androidQToPath?.isNotEmpty() == true) {
                                localMedia!!.androidQToPath
                            } else {
                                localMedia?.path ?: ""
                            }
                            if (path.endsWith(".heic")) {
                                // .heic paths are passed through File0Utils.imgToImg, and the path
                                // it returns is used instead.
                                path = File0Utils.imgToImg(path)
                            }
                            // Content-scheme paths are parsed as they are; anything else is
                            // treated as a file path.
                            val uri =
                                if (PictureMimeType.isContent(path)) {
                                    Uri.parse(path)
                                } else {
                                    Uri.fromFile(File(path))
                                }
                            mBannerList.add(UriBean(uri))
                        }
                        // p is not moved by adding images, so after a first pick of 3 the title
                        // reads "1/3".
                        tv_title.text = "${p + 1}/${mBannerList.size}"
                        image2Adapter?.notifyDataSetChanged()
                        mAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onCancel() {
                    if (b) finish()
                }
            })
    }


    private var isQuanping: Boolean = false
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_1 -> {
                // The size check stops an empty list from being indexed.
                if (mBannerList.size > p) {
                    val new = mBannerList[p]!!
                    val dest = new.uri!!
                    getImg(
                        dest,
                    )
                }

            }
            R.id.tv_2 -> {
                if (mBannerList.size > p) {
                    // The current item is left in GaniConstants.onUri for ProductActivity; its
                    // replacement comes back through toNo and goes in at p.
                    GaniConstants.onUri = mBannerList[p]!!
                    val intent = Intent(this, ProductActivity::class.java)
                    intent.putExtra("isImage2", true)
                    startActivity(intent)
                }

            }
            R.id.ll_titlt_left -> {
                finish()
            }
            R.id.tv_confirm -> {
                //设置返回结果
                if (mBannerList.isEmpty()) {
                    return
                }
                // Every item must have a non-empty bean; a null item or null bean also fails,
                // shows the toast and keeps the activity open.
                if(required == "1"){
                    for (b in mBannerList) {
                        if (b?.bean?.isEmpty() ?: true) {
                            ToastUtil.show(this, "存在未打标签的图片！")
                            return
                        }
                    }

                }
                // The caller gets the list from GaniConstants.outList; the result Intent with code
                // 20002 carries no data.
                GaniConstants.outList = mBannerList as ArrayList<UriBean>
                setResult(20002, Intent())
                finish()
            }
            // The icon shows the next action, and the flag is passed to Image2Adapter before it
            // redraws.
            R.id.iv_quanping -> {
                if (isQuanping) {
                    iv_quanping.setImageResource(R.drawable.fangda)
                } else {
                    iv_quanping.setImageResource(R.drawable.suoxiao)
                }
                isQuanping = !isQuanping
                image2Adapter?.setQ(isQuanping)
                image2Adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Each crop writes a new file in the app's external pictures folder, named with the current
     * milliseconds, so earlier crops are never overwritten. Request code 20000 ties the result
     * back to onActivityResult.
     */
    private fun getImg(
        dest: Uri,
    ) {
        val file = File("" + getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + "code.png")
        //设置UCrop一些参数，
        val options = UCrop.Options()
        //设置截图方式，这里设置自由裁剪，默认为1:1矩形
        options.setFreestyleCropMode(1)
        //设置是否隐藏底部容器，默认显示
        options.setHideBottomControls(false)
        //设置裁剪区域之外的遮罩层颜色
        options.setDimmedLayerColor(Color.parseColor("#55000000"))
        //设置是否允许旋转
        options.setRotateEnabled(false)
        val uCrop = UCrop.of(dest, Uri.fromFile(file))
            .withOptions(options)
        uCrop.start(this, 20000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled crop can return a null Intent; that case is ignored.
        if (data == null) {
            return
        }
        // The cropped Uri replaces the item at p and keeps its bean, so any tag on the image
        // survives cropping.
        if (requestCode == 20000 && resultCode == RESULT_OK) {
            val resultUri = UCrop.getOutput(data)
            val old = mBannerList[p]
            val bean = old?.bean
            mBannerList.removeAt(p)
            mBannerList.add(p, UriBean(resultUri).apply {
                this.bean=bean
            })
            image2Adapter?.notifyDataSetChanged()
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * mian 刷新UI展示信息
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun toNo(msg: ImageChangeBean) {
        // A null outUri means there is nothing to apply. Otherwise the item at p is replaced,
        // which assumes p has not changed since ProductActivity was started. Both statics are then
        // cleared so a later event can't apply the same result again.
        if (GaniConstants.outUri == null) {
        } else {
            mBannerList.removeAt(p)
            mBannerList.add(p, GaniConstants.outUri)
            image2Adapter?.notifyDataSetChanged()
            mAdapter?.notifyDataSetChanged()
            GaniConstants.outUri = null
            GaniConstants.onUri = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Thumbnail adapter; its own p only picks which item gets highlighted and is kept in step
     * through setP.
     */
    private inner class PhotoAdapter(layoutResId: Int, data: MutableList<UriBean?>?) :
        BaseQuickAdapter<UriBean?, BaseViewHolder>(layoutResId, data) {
        private var p = 0
        fun setP(p: Int) {
            this.p = p
        }

        override fun convert(helper: BaseViewHolder, item: UriBean?) {

            // The label is 1-based, matching the title.
            helper.setText(R.id.tv_1, "" + (helper.layoutPosition + 1))

            val view = helper.getView<ImageView>(R.id.img_1)

            // Loads a 54x54 centre-cropped thumbnail with corner radius 4 and no margin.
            Picasso.get()
                .load(item?.uri)
                .resize(54, 54)
                .centerCrop()
                .transform(
                    RoundedCornersTransformation(
                        4,
                        0
                    )
                )
                .into(view)

            // The current item gets the photoitem_bgs2 background and all others photoitem_bg;
            // since views are recycled, both branches must set it.
            if (helper.layoutPosition == p) {
                helper.setBackgroundRes(R.id.rl_1, R.drawable.photoitem_bgs2)
            } else {
                helper.setBackgroundRes(R.id.rl_1, R.drawable.photoitem_bg)
            }
        }
    }
}
