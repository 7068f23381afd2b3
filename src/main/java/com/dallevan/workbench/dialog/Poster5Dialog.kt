/*
 * Shows a poster dialog built from a PosterBuildBean. The poster has a ranked list, a title and a
 * QR code image, plus a close button and a save action. The constructor ranks the bean's list
 * entries and wires the adapter, and initView binds the views and click listeners. Tapping the
 * save area closes the dialog and asks for storage permission. If it is granted, one layout is
 * captured as a bitmap, written as a PNG and inserted into the media store, with the activity's
 * loading dialog shown before the capture and dismissed on each exit path of saveBitmap.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallevan.workbench.R
import com.dallevan.workbench.adapter.Poster5Adapter
import com.dallevan.workbench.app.App
import com.dallevan.workbench.bean.poster.PosterBuildBean
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.hw.common.base.BaseActivity
import com.hw.common.base.BaseDialog
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class Poster5Dialog(var mActivity: BaseActivity, var bean0: PosterBuildBean) :
    BaseDialog(mActivity, 2),
    View.OnClickListener {

    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var tv_1: TextView? = null
    private var recyclerV: RecyclerView? = null
    private lateinit var myAdapter: Poster5Adapter
    private var myList: ArrayList<PosterBuildBean.PosterBuild2Bean> = arrayListOf()
    /**
     * rl_1 is the layout captured as the saved image; rl_2 is the tap target that starts the save.
     */
    private var rl_1: RelativeLayout? = null
    private var rl_2: RelativeLayout? = null
    /**
     * Holds the latest capture of rl_1, replaced by its scaled copy when the capture is not null.
     */
    private var waterBitmap: Bitmap? = null
    init {
        // Entries are decorated in place, so myList holds the same objects as bean0.list; a null
        // or empty list leaves myList empty and the adapter gets no rows.
        if (!bean0.list.isNullOrEmpty()) {
            bean0.list!!.apply {
                indices.forEach { i ->
                    val temp = this[i]
                    // Only positions 0 to 2 get a top background; for a five-entry list, entries 3
                    // and 4 both get build4 as indexImg and keep whatever indexBg they already
                    // had.
                    when (i) {
                        0 -> {
                            temp.indexImg = R.drawable.build1
                            temp.indexBg=R.drawable.build_top_1
                        }
                        1 -> {
                            temp.indexImg = R.drawable.build2
                            temp.indexBg=R.drawable.build_top_2
                        }
                        2 -> {
                            temp.indexImg = R.drawable.build3
                            temp.indexBg=R.drawable.build_top_3
                        }
                        else -> {
                            temp.indexImg = R.drawable.build4
                        }
                    }
                    myList.add(temp)
                }
            }
        }
        myAdapter = Poster5Adapter(R.layout.recycler_build_item, myList, bean0.listRules)
        // 创建布局管理器
        val linearLayoutWrapContent = LinearLayoutManager(App.cxt)
        // 设置布局管理器
        recyclerV?.layoutManager = linearLayoutWrapContent
        // 设置适配器
        recyclerV?.adapter = myAdapter
        // 设置增加或删除条目的动画
        recyclerV?.itemAnimator = DefaultItemAnimator()

        tv_1?.text=bean0.title
        ImageLoader.loadAvatarImage(mActivity,bean0.qrcode,iv_2)

        //去除默认的背景
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        //禁止返回键
        setCancelable(false)
    }

    override fun initView() {
        iv_1 = findViewById(R.id.iv_1)
        iv_2 = findViewById(R.id.iv_2)
        tv_1 = findViewById(R.id.tv_1)
        recyclerV = findViewById(R.id.recyclerV)
        rl_1 = findViewById(R.id.rl_1)
        rl_2 = findViewById(R.id.rl_2)

        iv_1?.setOnClickListener(this)
        rl_2?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_1 -> {
                dismiss()
            }
            R.id.rl_2 -> {
                // The dialog is dismissed before the permission request, so the capture in
                // saveWaterMask reads rl_1 after dismissal.
                dismiss()
                getPer(1)
            }
        }
    }

    //权限问题
    private fun getPer(index: Int) {
        // This progress dialog is closed in the request callback whether or not permission is
        // granted; on denial nothing is saved and no message is shown.
        DialogUtils.showMyDialog(mActivity, 1)
        PermissionX.init(mActivity)
            .permissions(*PermissionUtils.getExternal())
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "需要申请存储权限",
                    "同意",
                    "拒绝"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "您需要到设置开启权限",
                    "确定",
                    "拒绝"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                DialogUtils.dismissMyDialong()
                if (allGranted) {
                    saveWaterMask(index)
                }
            }
    }

    private fun saveWaterMask(position: Int) {
        mActivity.showLoadingDialog()
        // rl_1 must already have been bound by initView, otherwise the !! throws.
        waterBitmap = WaterMaskUtil.saveViewAsBitmap(rl_1!!)
        if (waterBitmap!=null){
            // Both sides are scaled by 1.25, so an 800 by 1200 capture becomes 1000 by 1500.
            val w=waterBitmap!!.width*1.25
            val h=waterBitmap!!.height*1.25
            waterBitmap=WaterMaskUtil.zoomBitmap(waterBitmap!!,w,h)
        }
        saveBitmap(mActivity, waterBitmap)
    }
    private fun saveBitmap(activity: Context, bitmap: Bitmap?) {
        // A null bitmap ends the save with only the loading dialog being closed, and no toast is
        // shown.
        if (bitmap == null) {
            mActivity.disMissLoadingDialog()
            return
        }
        // 首先保存图片
        val pictureFolder =
            activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The current time in milliseconds is prefixed to the name, so successive saves get
        // different file names instead of overwriting one file.
        val fileName =
            System.currentTimeMillis().toString() + "code.png"
        val appDir = File(pictureFolder?.path + "/" + fileName)
        try {
            // PNG is lossless, so Android ignores the quality value 50; use closes the stream even
            // if compress or flush throws.
            FileOutputStream(appDir).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos)
                fos.flush()
            }
        } catch (e: IOException) {
            // A write failure returns here, before the media store insert and the scan broadcast.
            e.printStackTrace()
            mActivity.disMissLoadingDialog()
            ToastUtil.show(activity, "保存失败")
            return
        }
        try {
            // The success toast is shown only if insertImage does not throw FileNotFoundException.
            MediaStore.Images.Media.insertImage(activity.contentResolver, appDir.absolutePath, fileName, null)
            mActivity.disMissLoadingDialog()
            ToastUtil.show(activity, "已保存至相册")
        } catch (e: FileNotFoundException) {
            // On FileNotFoundException no toast is shown, but execution still continues to the
            // scan broadcast below.
            e.printStackTrace()
            mActivity.disMissLoadingDialog()
        }
        //通知媒体库扫描刚保存的图片
        activity
            .sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri
                        .fromFile(File(appDir.path))
                )
            )
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_poster5
    }
}
