/*
 * Collects photos for a photo task described by a TakePhotoBean from the launch intent, working
 * through its sample entries one at a time. Each sample first opens TipCameraActivity; with no
 * samples, CameraActivity opens directly. Every child screen (tip, camera, image editor) starts
 * through the single startActivity launcher, whose callback merges returned UrlBean lists into
 * mList and uses the result code to continue, advance to the next sample or finish. mList backs
 * the horizontal thumbnail strip and goes back to the caller with result code 10000, while p is
 * the selected index shared by the large preview iv_30 and the adapter's highlight.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.message.TakePhotoBean
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.util.CameraProvider
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.utils.toastUtils.ToastUtil
import com.selnotec.imaging.IMGEditActivity
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import java.io.File
import java.util.Date

class Photo2Activity : FragmentActivity(), View.OnClickListener {
    private var iv_30: ImageView? = null
    private var tv_5: TextView? = null
    /**
     * Declared as a TextView; clicking it opens the camera unless nine photos are already held.
     */
    private var iv_2: TextView? = null
    private var btn_1: Button? = null
    private var recyclerV: RecyclerView? = null
    private var tv_edit: TextView? = null
    private var mAdapter: PhotoAdapter? = null
    /**
     * Index into mList of the selected photo: shown in iv_30, copied into the adapter's own p
     * through setP, and used as the replace position after an edit.
     */
    private var p = 0
    /**
     * Holds photos from every group; each UrlBean's id tells which group (myId at capture time) it
     * belongs to.
     */
    private val mList = ArrayList<UrlBean>()
    private var iv_4: ImageView? = null
    /**
     * Queue of sample entries, whose head is the sample the tip screen shows; entries are removed
     * from the front as each sample is finished.
     */
    private var mDataBean = ArrayList<TakePhotoBean.TakePhoto2Bean>()

    /**
     * Normal exit with photos: returns the whole mList under "list" with result code 10000.
     */
    private fun backPressed() {
        val intent = Intent()
        intent.putExtra("list", mList)
        setResult(10000, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phopo2)
        ImmersionBar.with(this).statusBarDarkFont(false).titleBar(R.id.rl_0).init()
        takePhotoBean = intent.getSerializableExtra("takePhotoBean") as TakePhotoBean
        initUI()
        // sampleList takes precedence; sampleData is used only when the list is null or empty,
        // giving a one-element queue.
        if (null != takePhotoBean?.sampleList && takePhotoBean?.sampleList!!.isNotEmpty()) {
            mDataBean.addAll(takePhotoBean?.sampleList!!)
        } else {
            if (null != takePhotoBean?.sampleData) {
                mDataBean.add(takePhotoBean?.sampleData!!)
            }
        }
        // With samples, the tip screen comes first; otherwise the camera opens straight away.
        if (mDataBean.isNotEmpty()) {
            toTipActicity()
        } else {
            toCameraActivity()
        }
    }

    /**
     * Always shows the head of the queue, so callers only reach this while mDataBean is non-empty.
     */
    private fun toTipActicity() {
        val intent = Intent(this, TipCameraActivity::class.java)
        intent.putExtra("takePhotoBean", mDataBean[0])
        startActivity.launch(intent)
    }

    private fun toCameraActivity() {
        // Launches only when both a back and a front camera exist and the camera is usable;
        // otherwise it returns without any message, while an exception from these checks or the
        // launch shows a toast.
        try {
            if (CameraProvider.hasBackFacingCamera()) {
                if (CameraProvider.hasFrontFacingCamera()) {
                    if (!CameraProvider.isCameraCanUse()) {
                        return
                    }
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("takePhotoBean", takePhotoBean)
                    intent.putExtra("id", myId)
                    intent.putExtra("name", myName)
                    // True when any photos exist, whatever their id.
                    intent.putExtra("isBeforeList", mList.size > 0)
                    // Only photos of the current group are sent, e.g. ids [a, b, a] with myId a
                    // gives two entries.
                    val mList2 = ArrayList<UrlBean>()
                    for (urlBean in mList) {
                        if (urlBean.id == myId) {
                            mList2.add(urlBean)
                        }
                    }
                    intent.putExtra("mList", mList2)
                    startActivity.launch(intent)
                }
            }
        } catch (e: Exception) {
            ToastUtil.show(this, "相机异常")
        }
    }

    private var takePhotoBean: TakePhotoBean? = null
    private fun initUI() {
        btn_1 = findViewById(R.id.btn_1)
        iv_30 = findViewById(R.id.iv_30)
        iv_4 = findViewById(R.id.iv_4)
        tv_5 = findViewById(R.id.tv_5)
        tv_edit = findViewById(R.id.tv_edit)
        iv_2 = findViewById(R.id.iv_2)
        recyclerV = findViewById(R.id.recyclerV)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerV?.layoutManager = manager
        mAdapter = PhotoAdapter(R.layout.item_photo, mList)
        recyclerV?.adapter = mAdapter
        // Selecting a thumbnail loads the full file into the preview; notifyDataSetChanged rebinds
        // every row so the old highlight is cleared.
        mAdapter?.setOnItemClickListener { _, _, position ->
            p = position
            if (p < mList.size) {
                val file = File(mList[p].url)
                Picasso.get().load(file).into(iv_30)
            }
            mAdapter?.setP(position)
            mAdapter?.notifyDataSetChanged()
        }
        btn_1?.setOnClickListener(this)
        iv_2?.setOnClickListener(this)
        iv_4?.setOnClickListener(this)
        tv_5?.setOnClickListener(this)
        tv_edit?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Requires at least one photo, then either drops the finished sample and shows the tip
            // for the next one, or returns the results when it was the last.
            R.id.btn_1 -> if (mList.size > 0) {
                if (mDataBean.size > 1) {
                    mDataBean.removeAt(0)
                    toTipActicity()
                } else {
                    backPressed()
                }
            } else {
                ToastUtil.show(this, "还未拍照！")
            }
            R.id.iv_2 -> {
                // Cap of nine photos in total, counted across all groups.
                if (mList.size >= 9) {
                    ToastUtil.show(this, "已达到图片上限！")
                    return
                }
                toCameraActivity()

            }
            // Deletes the selected photo and moves the selection to the previous one, clamped at
            // 0: with three photos and p = 0, p becomes -1 then 0 and the new first photo shows.
            // When the list becomes empty, p = 0 is not below size 0, so the preview is cleared
            // and the camera reopens.
            R.id.tv_5 -> if (mList.size > 0) {
                if (p < mList.size) {
                    mList.removeAt(p)
                    p -= 1
                    if (p < 0) {
                        p = 0
                    }
                    mAdapter?.setP(p)
                    if (p < mList.size) {
                        val file = File(mList[p].url)
                        Picasso.get().load(file).into(iv_30)
                    } else {
                        iv_30?.setImageBitmap(null)
                        toCameraActivity()
                    }
                    mAdapter?.setNewData(mList)
                }
            }
            R.id.tv_edit ->
                if (mList.isNotEmpty() && mList.size > p) {
                    // The output path is named from the current time in milliseconds and kept in
                    // folder, with the photo's id in myId2, so the result callback can rebuild the
                    // entry.
                    folder = "" + getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator +
                            "IMG_" + Date().time + ".png"
                    val file = File(folder)
                    myId2 = mList[p].id ?: ""
                    val intent = Intent(this, IMGEditActivity::class.java)
                        .putExtra(IMGEditActivity.EXTRA_IMAGE_URI, mList[p].url)
                        .putExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH, file.path)
                        .putExtra(IMGEditActivity.EXTRA_IMAGE_SCENES, if (null != takePhotoBean?.applyScenes) takePhotoBean?.applyScenes else "")
                    startActivity.launch(intent)
                }
        }
    }

    private var folder: String = ""
    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires; one launcher serves tip, camera and editor, so the callback
     * tells them apart by result code.
     */
    private val startActivity: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val mSaveBean = ArrayList<UrlBean.Url2Bean>()
            if (mList.isNotEmpty()) {
                if (mList[p].bean?.isNotEmpty() == true) {
                    mSaveBean.addAll(mList[p].bean!!)
                }
                mList.removeAt(p)
            }
            val urlBean = UrlBean(folder, myId2)
            if (IMGEditActivity.labelBeans!!.isNotEmpty()) {
                for (iPhotoBean in IMGEditActivity.labelBeans!!) {
                    mSaveBean.add(UrlBean.Url2Bean(iPhotoBean.id, iPhotoBean.name))
                }
            }
            urlBean.bean = mSaveBean
            // Inserted at the same index, so order and selection are unchanged.
            mList.add(p, urlBean)

            val file = File(folder)
            Picasso.get().load(file).into(iv_30)
            mAdapter?.setNewData(mList)
        }
        // Runs after the block above; RESULT_OK is -1, so it never matches the custom codes below.
        if (result.data != null) {
            when (result.resultCode) {
                // Replaces every photo of the returned id with the returned list and selects the
                // last photo, e.g. ids [a, a, b] plus one returned a photo gives [b, a] with p =
                // 1.
                9999 -> {
                    val mList0 = result.data!!.getSerializableExtra("list") as ArrayList<UrlBean?>
                    val id2 = result.data!!.getStringExtra("id")
                    // Walks backwards so removals don't shift the indices still to be visited.
                    for (i in mList.indices.reversed()) {
                        if (mList[i].id == id2) {
                            mList.removeAt(i)
                        }
                    }
                    mList.addAll(mList0 as ArrayList<UrlBean>)
                    mAdapter?.setNewData(mList)
                    if (mList.size > 0) {
                        if (p < mList.size) {
                            p = mList.size - 1
                            val file = File(mList[p].url)
                            Picasso.get().load(file).into(iv_30)
                            mAdapter?.setP(p)
                            mAdapter?.notifyDataSetChanged()
                        }
                    }
                }
                // Same merge as 9999, then returns all photos to the caller at once.
                39999 -> {
                    val mList2 = result.data!!.getSerializableExtra("list") as ArrayList<UrlBean?>
                    val id21 = result.data!!.getStringExtra("id")
                    for (i in mList.indices.reversed()) {
                        if (mList[i].id == id21) {
                            mList.removeAt(i)
                        }
                    }
                    mList.addAll(mList2 as ArrayList<UrlBean>)
                    backPressed()
                }
                // Same merge, then advances to the next sample exactly as btn_1 does.
                29999 -> {
                    val mList1 = result.data!!.getSerializableExtra("list") as ArrayList<UrlBean?>
                    val id1 = result.data!!.getStringExtra("id")
                    for (i in mList.indices.reversed()) {
                        if (mList[i].id == id1) {
                            mList.removeAt(i)
                        }
                    }
                    mList.addAll(mList1 as ArrayList<UrlBean>)

                    if (mDataBean.size > 1) {
                        mDataBean.removeAt(0)
                        toTipActicity()
                    } else {
                        backPressed()
                    }
                }
                // Closes without setting a result, so the caller gets no photo list.
                19999, 18888 -> finish()
                // Switches the current group id and name, which toCameraActivity passes on and
                // uses to filter photos.
                8888 -> {
                    myId = result.data!!.getStringExtra("id") ?: ""
                    myName = result.data!!.getStringExtra("name") ?: ""
                    toCameraActivity()
                }
            }
        }
    }

    private var myId = ""
    private var myId2 = ""
    private var myName = ""
    /**
     * Back reopens the camera instead of leaving; the screen closes through btn_1 or the result
     * codes.
     */
    override fun onBackPressed() {
        toCameraActivity()
    }

    /**
     * Keeps its own highlight index, which only changes through setP and shows after a rebind.
     */
    private inner class PhotoAdapter(layoutResId: Int, data: MutableList<UrlBean>?) :
        BaseQuickAdapter<UrlBean, BaseViewHolder>(layoutResId, data) {
        private var p = 0
        fun setP(p: Int) {
            this.p = p
        }

        override fun convert(helper: BaseViewHolder, item: UrlBean?) {
            // Shows a 1-based number on each thumbnail.
            helper.setText(R.id.tv_1, "" + (helper.layoutPosition + 1))
            val imageView = helper.getView<ImageView>(R.id.img_1)
            val v_w = 54
            val v_h = 54
            val url = item!!.url
            val file = File(url)
            // Thumbnails are resized to 54 by 54, centre-cropped and given rounded corners.
            Picasso.get().load(file).resize(v_w, v_h).centerCrop()
                .transform(RoundedCornersTransformation(4, 0)).into(imageView)
            // The selected row gets the highlighted background; every other row is reset, since
            // views are reused.
            if (helper.layoutPosition == p) {
                helper.setBackgroundRes(R.id.rl_1, R.drawable.photoitem_bgs)
            } else {
                helper.setBackgroundRes(R.id.rl_1, R.drawable.photoitem_bg)
            }
        }

    }
}
