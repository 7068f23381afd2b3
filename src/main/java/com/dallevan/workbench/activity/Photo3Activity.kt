/*
 * Shows the photos taken on a camera screen as a horizontal thumbnail strip with one large
 * preview, and hands the list back to the caller as a result. The camera screen (Camera3Activity)
 * opens right after creation, and again when the add button is pressed, when the last photo is
 * deleted and when back is pressed. mList is handed to the adapter, and setNewData is called with
 * it after each change. The activity's selectedPosition is copied into the adapter through setP so
 * that the highlighted thumbnail matches the preview.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.message.TakePhotoBean
import com.dallevan.workbench.util.CameraProvider
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.utils.toastUtils.ToastUtil

class Photo3Activity : FragmentActivity(), View.OnClickListener {


    private var recyclerV: RecyclerView? = null
    private var mAdapter: PhotoAdapter? = null
    private var tv_5: TextView? = null
    private var btn_1: Button? = null
    private var iv_2: TextView? = null
    private var iv_4: ImageView? = null

    private var iv_30: ImageView? = null

    private var tv_edit:TextView?=null
    private val mList: ArrayList<FileUpdataBean> = ArrayList()
    private var takePhotoBean: TakePhotoBean? = null

    private var selectedPosition = 0
    /**
     * The launcher is created as a field initializer so it is registered before the activity
     * starts. Results without data are ignored. 9999 replaces the list and shows it again, 19999
     * closes this screen, and 29999 passes the camera's list straight back to the caller.
     */
    private val startActivity: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.data != null) {
            when (it.resultCode) {
                9999 -> {
                    val list = it.data!!.getSerializableExtra("list") as ArrayList<FileUpdataBean>
                    mList.clear()
                    mList.addAll(list)
                    mAdapter?.setNewData(mList)
                    if (mList.size > 0) {
                        // The old selection is kept across the reload. For example, if item 5 was
                        // selected and only 3 photos come back, the preview is not reloaded.
                        if(selectedPosition < mList.size) {
                            Glide.with(this@Photo3Activity).load(mList[selectedPosition].filePath)
                                .into(iv_30!!)
                        }
                    }

                }
                19999 -> finish()
                29999 -> {
                    val list = it.data!!.getSerializableExtra("list") as ArrayList<FileUpdataBean>
                    val intent = Intent()
                    // The caller gets the JSON list wrapped in scanContract(...) under result code
                    // 100000, the same format btn_1 uses.
                    intent.putExtra("list", "scanContract(" + Gson().toJson(list) + ")")
                    setResult(100000, intent)
                    finish()
                }
            }
        }
    }

    private fun toCameraActivity() {
        try {
            // The camera screen opens only when both cameras exist and the camera is usable.
            // Otherwise nothing happens, and only a thrown exception shows the error toast.
            if (CameraProvider.hasBackFacingCamera() && CameraProvider.hasFrontFacingCamera() && CameraProvider.isCameraCanUse()) {
                val intent = Intent(this@Photo3Activity, Camera3Activity::class.java)
                intent.putExtra("takePhotoBean", takePhotoBean)
                // The current photos go to the camera screen, which sends the full list back under
                // "list".
                intent.putExtra("mList", mList)
                startActivity.launch(intent)
            }
        } catch (e: Exception) {
            ToastUtil.show(this@Photo3Activity, "相机异常")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phtot3)

        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .titleBar(R.id.rl_0)
            .init()
        // The caller must always supply this extra, because the cast is not null-checked.
        takePhotoBean = intent.getSerializableExtra("takePhotoBean") as TakePhotoBean
        initUI()
        // The camera opens at once, so the gallery is first seen after the camera screen returns.
        toCameraActivity()
    }


    private fun initUI() {
        btn_1 = findViewById(R.id.btn_1)
        iv_30 = findViewById(R.id.iv_30)
        iv_4 = findViewById(R.id.iv_4)
        tv_5 = findViewById(R.id.tv_5)
        tv_edit=findViewById(R.id.tv_edit)
        iv_2 = findViewById(R.id.iv_2)

        recyclerV = findViewById(R.id.recyclerV)
        val manager = LinearLayoutManager(this@Photo3Activity)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerV?.layoutManager = manager
        mAdapter = PhotoAdapter(R.layout.item_photo, mList)
        recyclerV?.adapter = mAdapter
        // Tapping a thumbnail shows it in the large preview and redraws the strip so the highlight
        // moves to it.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            selectedPosition = position
            if (position < mList.size) {
                Glide.with(this@Photo3Activity)
                    .load(mList[selectedPosition].filePath).into(iv_30!!)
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
            R.id.iv_2 -> {


                // Nine photos is the limit for adding more.
                if (mList.size >= 9) {     // 增加上限
                    ToastUtil.show(this, "已达到图片上限！")
                    return
                }

                toCameraActivity()
            }
            R.id.btn_1 -> {
                // The list is returned only when it has at least one photo.
                if (mList.size > 0) {

                    val intent = Intent()
                    intent.putExtra("list", "scanContract(" + Gson().toJson(mList) + ")")
                    setResult(100000, intent)
                    finish()
                } else {
                    ToastUtil.show(this, "还未拍照！")

                }
            }
            R.id.tv_5 -> {

                if (mList.size > 0 && selectedPosition < mList.size) {
                    mList.removeAt(selectedPosition)

                    // After a delete, the selection moves to the previous photo, but never below
                    // 0. With 3 photos and the last one selected, index 2 is removed and photo 1
                    // is selected. With index 0 selected, it stays at 0, which is now the former
                    // second photo. If the only photo is removed, 0 < 0 fails, so the preview is
                    // cleared and the camera reopens.
                    if (--selectedPosition < 0) selectedPosition = 0

                    mAdapter?.setP(selectedPosition)
                    // ===== 核心：删除后刷新大图 + 重置选中 =====
                    if (selectedPosition < mList.size) {
                        Glide.with(this@Photo3Activity)
                            .load(mList[selectedPosition].filePath)
                            .into(iv_30!!)

                    } else {
                        iv_30?.setImageBitmap(null)
                        toCameraActivity()
                    }

                    // The strip is refreshed after the removal so the numbering and highlight are
                    // redrawn.
                    mAdapter?.setNewData(mList)
                }
            }
        }
    }

    /**
     * Back does not close this screen; it reopens the camera. The screen closes only through btn_1
     * or the 19999 and 29999 results.
     */
    override fun onBackPressed() {
        toCameraActivity()
    }

    /**
     * The adapter is an inner class so it can use the activity as the Glide context. Its
     * selectedPosition is its own copy and is changed only through setP.
     */
    private inner class PhotoAdapter(layoutResId: Int, data: MutableList<FileUpdataBean>) :
        BaseQuickAdapter<FileUpdataBean, BaseViewHolder>(layoutResId, data) {
        private var selectedPosition = 0

        fun setP(position: Int) {
            selectedPosition = position
        }

        override fun convert(helper: BaseViewHolder, item: FileUpdataBean?) {
            // Labels are numbered from 1, so the first thumbnail reads "1".
            helper.setText(R.id.tv_1, "" + (helper.layoutPosition + 1))
            val img: ImageView = helper.getView(R.id.img_1)
            Glide.with(this@Photo3Activity)
                .load(item!!.filePath).override(54, 54).into(img)

            // Only the row whose position matches the adapter's selection gets the highlighted
            // background; every other row gets the plain one.
            if (helper.layoutPosition == selectedPosition) {
                helper.setBackgroundRes(R.id.rl_1, R.drawable.photoitem_bgs)
            } else {
                helper.setBackgroundRes(R.id.rl_1, R.drawable.photoitem_bg)
            }
        }
    }

}
