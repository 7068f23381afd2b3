/*
 * Lets the user pick images or videos from the gallery, preview the current one in large size, and
 * reorder nothing but delete, edit or confirm the picks. Picks collected by PictureSelector go
 * into mList, which PhotoAdapter shows as a horizontal strip of numbered thumbnails. The activity
 * and the adapter each keep an index p, and setP keeps them in step. Editing hands the current
 * image to IMGEditActivity and swaps in the saved copy at the same index. Confirming returns mList
 * to the caller.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.message.NorPhotoBean
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.util.File0Utils
import com.dallevan.workbench.util.GlideEngine
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.OpenFileUtils
import com.dallevan.workbench.util.VideoImg
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.utils.toastUtils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.selnotec.imaging.IMGEditActivity
import java.io.File
import java.util.Date

/**
 * 图片选择，拍照页面
 */

class PhotoActivity : FragmentActivity(), View.OnClickListener {

    private val mList: ArrayList<UrlBean> = ArrayList<UrlBean>()
    private var mAdapter: PhotoAdapter? = null
    private var p = 0

    private var btn_1: Button? = null
    private var iv_30: ImageView? = null
    private var tv_5: TextView? = null
    private var tv_edit: TextView? = null
    private var iv_2: TextView? = null
    private var recyclerV: RecyclerView? = null

    private var norPhotoBean: NorPhotoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .titleBar(R.id.rl_0)
                .init()

        // The launching intent must carry a NorPhotoBean under "norPhotoBean"; the non-null cast
        // throws if it is absent, and initUI must run before openGally so the adapter exists when
        // results arrive.
        norPhotoBean = intent.getSerializableExtra("norPhotoBean") as NorPhotoBean
        initUI()
        openGally()
    }

    private fun openGally() {

        // A null bean or an unrecognised uploadType falls back to images only.
        val ofImage = when (norPhotoBean?.uploadType) {
            "image" -> {
                PictureMimeType.ofImage()
            }
            "video" -> {
                PictureMimeType.ofVideo()
            }
            "all" -> {
                PictureMimeType.ofAll()
            }
            else -> {
                PictureMimeType.ofImage()
            }
        }
        // With maxSelect 1 the picker is single-select; any other value, including null, gives
        // multi-select, capped at maxSelect or 9 when null, so maxSelect 3 allows up to three
        // picks.
        PictureSelector.create(this)
                .openGallery(ofImage)// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isWithVideoImage(true)//如果选择视频时能选图片 默认不能 boolean
                .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎
                .isWeChatStyle(true)//是否显示微信风格
                .imageSpanCount(4)// 每行显示个数 int
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                .isAndroidQTransform(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isDisplayOriginalSize(true)
                .selectionMode(if (norPhotoBean?.maxSelect == 1) PictureConfig.SINGLE else PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .maxVideoSelectNum(9)
                .maxSelectNum(norPhotoBean?.maxSelect ?: 9)
                .isCompress(true)
                .synOrAsy(false)
                .minimumCompressSize(100 * 20)// 小于2000kb的图片不压缩
                .showCropFrame(true)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    // Results are appended to mList rather than replacing it, and the large
                    // preview always shows the first entry.
                    override fun onResult(result: MutableList<LocalMedia>) {
                        MLog.v("xxxxx", result)
                        if (result.isNotEmpty()) {

                            var path = ""

                            for (localMedia in result) {
                                val realPath = localMedia.androidQToPath
                                // The Android Q copy path wins when non-empty; otherwise the plain
                                // path is used, or an empty string when that is null too.
                                path = if (realPath.isNullOrEmpty()) localMedia.path ?: "" else realPath
                                // HEIC picks are stored under whatever path File0Utils.imgToImg
                                // returns, not the original file.
                                if (path.endsWith(".heic")) {
                                    path = File0Utils.imgToImg(path)
                                }
                                // New entries start with an empty second field and no label list.
                                mList.add(UrlBean(path, ""))
                            }
                            val url = mList[0].url ?: ""
                            // Videos are previewed through VideoImg.setPath, while images load
                            // straight from the file.
                            if (OpenFileUtils.isVideo(url))
                                Glide.with(this@PhotoActivity)
                                        .load(VideoImg.setPath(mList[0].url))
                                        .into(iv_30!!)
                            else
                                try {
                                    Glide.with(this@PhotoActivity)
                                            .load(File(mList[0].url))
                                            .into(iv_30!!)
                                } catch (e: Exception) {
                                    MLog.v("图片选择失败啦")
                                }

                            mAdapter?.setNewData(mList)
                        }
                    }

                    // Cancelling closes the activity without setting a result, including when the
                    // gallery was reopened after the last item was deleted.
                    override fun onCancel() {
                        finish()
                    }
                })
    }

    private fun initUI() {
        btn_1 = findViewById(R.id.btn_1)
        iv_30 = findViewById(R.id.iv_30)
        tv_5 = findViewById(R.id.tv_5)
        tv_edit = findViewById(R.id.tv_edit)
        iv_2 = findViewById(R.id.iv_2)
        recyclerV = findViewById(R.id.recyclerV)

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerV?.layoutManager = manager
        // The adapter is given mList itself, so every change to mList shows once setNewData or
        // notifyDataSetChanged runs.
        mAdapter = PhotoAdapter(R.layout.item_photo, mList)
        recyclerV?.adapter = mAdapter

        // A tap makes that item current for preview, delete and edit, and moves the highlight to
        // it.
        mAdapter?.setOnItemClickListener { _, _, position ->
            p = position
            if (position < mList.size) {
                val url = mList[p].url ?: ""
                if (OpenFileUtils.isVideo(url))
                    Glide.with(this@PhotoActivity)
                            .load(VideoImg.setPath(mList[p].url))
                            .into(iv_30!!)
                else
                    Glide.with(this@PhotoActivity)
                            .load(File(mList[p].url))
                            .into(iv_30!!)
            }

            mAdapter?.setP(position)
            mAdapter?.notifyDataSetChanged()
        }

        btn_1?.setOnClickListener(this)
        iv_2?.setOnClickListener(this)
        tv_5?.setOnClickListener(this)
        tv_edit?.setOnClickListener(this)

    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * activity result API requires. On success the edited copy replaces the current item at the
     * same index. It keeps the old item's labels and appends the ones IMGEditActivity holds in
     * labelBeans. For example, an item with one label edited to add two ends up with three
     * Url2Bean entries.
     */
    private val startActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {

            val list = ArrayList<UrlBean.Url2Bean>()
            if (mList.isNotEmpty()) {
                if (mList[p].bean?.isNotEmpty() == true) {
                    list.addAll(mList[p].bean!!)
                }
                // The old entry is removed only when one exists; on an empty list the new one is
                // inserted at index p, which is then 0.
                mList.removeAt(p)
            }

            val temp = UrlBean(folder, "")
            if (IMGEditActivity.labelBeans.isNotEmpty()) {
                for (pos in IMGEditActivity.labelBeans) {
                    list.add(UrlBean.Url2Bean(pos.id, pos.name))
                }
            }
            temp.bean = list
            mList.add(p, temp)
            Glide.with(this@PhotoActivity)
                    .load(File(folder))
                    .into(iv_30!!)
            mAdapter?.setNewData(mList)
        }
    }

    /**
     * Output path of the latest edit; onClick sets it before launching the editor, and the result
     * callback reads it back, so the two must stay paired.
     */
    private var folder = ""

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_1 -> {//确定
                if (mList.size > 0) {
                    val intent = Intent()
                    intent.putExtra("list", mList)
                    // The result code is 1000, not RESULT_OK, so the caller must test for 1000;
                    // with an empty list the button does nothing.
                    setResult(1000, intent)
                    finish()
                }
            }
            R.id.tv_5 -> {//删除
                // After a delete the previous item becomes current. With three items and p 2, p
                // becomes 1; deleting index 0 keeps p at 0, which then shows the next item.
                if (mList.size > 0 && p < mList.size) {
                    mList.removeAt(p)
                    p -= 1

                    if (p < 0)
                        p = 0

                    mAdapter?.setP(p)
                    // When the list has just become empty, p 0 is not below size 0, so the preview
                    // is cleared and the gallery reopens.
                    if (p < mList.size) {
                        val url = mList[p].url ?: ""
                        if (OpenFileUtils.isVideo(url))
                            Glide.with(this@PhotoActivity)
                                    .load(VideoImg.setPath(mList[p].url))
                                    .into(iv_30!!)
                        else
                            Glide.with(this@PhotoActivity)
                                    .load(File(mList[p].url))
                                    .into(iv_30!!)
                    } else {
                        // Passing a null bitmap empties the large preview.
                        val bitmap: Bitmap? = null
                        iv_30?.setImageBitmap(bitmap)
                        openGally()
                    }

                    mAdapter?.setNewData(mList)
                }
            }
            R.id.tv_edit -> {//编辑
                // Only images can be edited; a video at p shows a toast and stops here.
                if (mList.isNotEmpty() && mList.size > p) {
                    val url = mList[p].url ?: ""
                    if (OpenFileUtils.isVideo(url)) {
                        ToastUtil.show(this, "视频文件不予编辑")
                        return
                    }

                    // The millisecond timestamp gives each edit a new file in the app's external
                    // pictures folder, so earlier edits are not overwritten.
                    folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + File.separator + "IMG_" + Date().time + ".png"
                    val outputFile = File(folder)

                    val intent = Intent(this@PhotoActivity, IMGEditActivity::class.java)
                            .putExtra("IMAGE_URI", mList[p].url)
                            .putExtra("IMAGE_SAVE_PATH", outputFile.path)
                            .putExtra("EXTRA_IMAGE_SCENES", norPhotoBean?.applyScenes ?: "")//应用场景

                    startActivity.launch(intent)
                }
            }
        }
    }


    /**
     * An inner class, so Glide can bind to the activity. Its own p decides only which row is
     * highlighted and changes only through setP.
     */
    private inner class PhotoAdapter(layoutResId: Int, data: List<UrlBean>?) : BaseQuickAdapter<UrlBean, BaseViewHolder>(layoutResId, data) {

        private var p: Int = 0

        fun setP(p: Int) {
            this.p = p
        }

        override fun convert(helper: BaseViewHolder, item: UrlBean) {
            // Rows are numbered from 1 by layout position.
            helper.setText(R.id.tv_1, "${helper.layoutPosition + 1}")

            val iv = helper.getView<ImageView>(R.id.img_1) as ImageView
            val url = item.url ?: ""
            if (OpenFileUtils.isVideo(url))
                Glide.with(this@PhotoActivity)
                        .load(VideoImg.setPath(item.url))
                        .into(iv)
            else
                Glide.with(this@PhotoActivity)
                        .load(File(item.url))
                        .override(54, 54)
                        .into(iv)

            // The row whose position equals p gets the selected background, and every other row
            // gets the plain one, which undoes the highlight on recycled views.
            if (helper.layoutPosition == p) {
                helper.setBackgroundRes(R.id.rl_1, R.drawable.photoitem_bgs)
            } else {
                helper.setBackgroundRes(R.id.rl_1, R.drawable.photoitem_bg)
            }
        }
    }
}
