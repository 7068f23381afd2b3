/*
 * Shows picked photos in a grid and uploads new ones. mList is shared with PhotoAdapter and holds
 * the uploaded FileUpdataBean items, plus an empty add tile at index 0 while there is room.
 * Tapping the tile requests storage and camera permissions and opens the picture selector, capped
 * to the free slots. The chosen files are then uploaded one at a time through updataFile0, and
 * each success appends the server's bean to unifyFileList. When the queue in result1 runs out, the
 * collected beans join mList and the adapter is refreshed.
 */
package com.dallevan.workbench.view.photo

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.adapter.PhotoAdapter
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.File0Utils
import com.dallevan.workbench.util.GlideEngine
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.web.AgentWebUtils
import com.hw.common.base.BaseActivity
import com.hw.common.bean.BaseArrayBean
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.permissionx.guolindev.PermissionX
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PhotoView : RelativeLayout {

    private var recyclerV: RecyclerView? = null
    private var photoAdapter: PhotoAdapter? = null
    /**
     * Index 0 holds the add tile, with a null filePath, whenever fewer than maxNum photos are
     * present; all other entries are uploaded files.
     */
    private var mList: ArrayList<FileUpdataBean> = arrayListOf()
    private var maxNum: Int = 9
    private var activity: BaseActivity? = null
    /**
     * Cleared at the start of each batch; receives each media whose upload failed.
     */
    private var failFileList1: MutableList<LocalMedia?> = mutableListOf()
    /**
     * Upload queue for the current batch; its head is the file in flight and is removed when that
     * file's callback arrives.
     */
    private var result1: MutableList<LocalMedia> = mutableListOf()
    /**
     * Beans returned by the server for this batch, merged into mList only after the last file
     * finishes.
     */
    private var unifyFileList: MutableList<FileUpdataBean> = mutableListOf()

    constructor(context: Context?) : super(context)
    /**
     * Only this constructor calls initView, so the tile, adapter and click handling exist only for
     * views built with attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    /**
     * Must be set before the tile is tapped, because PermissionX, PictureSelector and the loading
     * dialog all use this activity.
     */
    fun setActivity(activity: BaseActivity) {
        this.activity = activity
    }

    /**
     * Read when the selector opens and when a batch finishes; it does not trim photos already in
     * mList.
     */
    fun setMaxNum(maxNum: Int) {
        this.maxNum = maxNum
    }

    /**
     * The photos without the add tile at index 0; mList, which the adapter holds, keeps the tile.
     */
    fun getList(): ArrayList<FileUpdataBean> {
        // Example: with maxNum 9 and nine photos the tile was removed, so mList itself is
        // returned, the same list the adapter uses. With three photos, mList has four entries and
        // the copy drops the tile, giving three.
        if (mList?.get(0)?.filePath.isNullOrEmpty().not()) {
            return mList
        }
        return ArrayList(mList.drop(1))
    }

    private fun initView(context: Context) {
        recyclerV = inflate(context, R.layout.ui_photo, this)
            .findViewById(R.id.recyclerV)

        // The tile is added before the adapter is built, so the grid starts with one tappable
        // cell.
        mList.add(FileUpdataBean())
        photoAdapter = PhotoAdapter(R.layout.recycler_photo_item, mList)
        recyclerV?.layoutManager = GridLayoutManager(context, 4)
        recyclerV?.adapter = photoAdapter
        recyclerV?.itemAnimator = DefaultItemAnimator()

        // Only a tap on the tile at position 0 starts picking; taps on photo cells do nothing
        // here.
        photoAdapter?.setOnItemClickListener { adapter, view, position ->
            if (position == 0 && mList[position].filePath == null) {
                getPhoto()
            }
        }

        photoAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (mList[position].filePath != null) {
                // Example: with maxNum 9 and nine photos there is no tile. Deleting one leaves
                // eight with a path at index 0, so the tile is put back, giving nine entries.
                mList?.removeAt(position)
                // 列表为空或首项已是图片时，在首位补回添加按钮
                if (mList.isNullOrEmpty() || mList[0]!!.filePath.isNullOrEmpty().not()) {
                    mList.add(0, FileUpdataBean())
                }
                photoAdapter?.setNewData(mList)
            }
        }
    }

    private fun getPhoto() {
        // The dialog covers the permission request and is dismissed in the result callback,
        // whether or not permissions were granted.
        DialogUtils.showMyDialog(context, 3)
        PermissionX.init(activity)
            .permissions(*PermissionUtils.external, Manifest.permission.CAMERA)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "需要申请相机权限", "同意", "拒绝")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "您需要到设置开启权限", "确定", "拒绝")
            }
            .request { allGranted, grantedList, deniedList ->
                DialogUtils.dismissMyDialong()
                // The gallery opens only when every requested permission is granted; a partial
                // grant ends without picking.
                if (allGranted) {
                    openGally()
                }
            }
    }

    private fun openGally() {
        // The cap maxNum - mList.size + 1 counts the tile as a free slot. Example: maxNum 9 with
        // the tile plus 3 photos (size 4) allows 6 more.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .isWithVideoImage(true) //是否是视频可选
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)                // 是否使用 WeChat 图片选择风格
            .imageSpanCount(4) // 设置每行4张
            .isReturnEmpty(false)
            .closeAndroidQChangeWH(true)
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
            .isAndroidQTransform(true) //是否需要处理Android Q 拷贝至应用沙盒的操作
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //不限制屏幕方向
            .isDisplayOriginalSize(true)
            .selectionMode(PictureConfig.MULTIPLE) // 多选
            .maxVideoSelectNum(9) //最大视频可选数
            .maxSelectNum(maxNum - mList.size + 1) // 最大图片选择数量
            .isCompress(true) //压缩
            .synOrAsy(false)
            .minimumCompressSize(2000) // 小于多少kb的图片不压缩
            .showCropFrame(true) // 是否显示裁剪矩形边框
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    // An empty result starts no upload, so the loading dialog is never shown.
                    if (result.isNotEmpty()) {
                        startShangchuang(result)
                    }
                }
                override fun onCancel() {}
            })
    }

    private fun startShangchuang(result: List<LocalMedia>) {
        // Each batch resets the queue, the failures and the collected beans, so nothing from an
        // earlier pick carries over.
        result1?.clear()
        failFileList1?.clear()
        unifyFileList?.clear()
        result?.let { result1?.addAll(it) }
        activity?.showLoadingDialog()    //显示loading窗
        if (result1.isNotEmpty()) {
            // Uploads are chained, not parallel: only the first file starts here, and each
            // callback starts the next. result[0] is the same media as the head of result1.
            startUpdataGally11(result[0])
        }
    }

    private fun startUpdataGally11(result: LocalMedia?) {
        // Prefers androidQToPath, the copy produced because isAndroidQTransform(true) is set, and
        // falls back to path, or to an empty path when both are missing.
        var filePath = if (result?.androidQToPath.isNullOrEmpty()) {
            result?.path ?: ""
        } else {
            result?.androidQToPath!!
        }
        // HEIC files go through File0Utils.imgToImg, and the path it returns is uploaded instead.
        if (filePath.endsWith(".heic")) {
            filePath = File0Utils.imgToImg(filePath)
        }
        val file = File(filePath)
        // fileIndex is always 0 here and neither callback reads it; the queue head alone
        // identifies the current file.
        updataFile0(file, object : AgentWebUtils.OnUpdataFileCallBack {
            override fun onFileUpdataSuccess(fileIndex: Int) {
                // Success and failure both pop the head and continue, so one failed upload does
                // not stop the rest of the batch.
                result1?.removeAt(0)
                if (result1.isNotEmpty()) {
                    startUpdataGally11(result1?.get(0))
                } else {
                    finishGallyUpdata11()
                }
            }

            override fun onFileUpdataFail(fileIndex: Int, msg: String?) {
                // The failed media's bean never reaches unifyFileList, so it does not appear in
                // the grid.
                failFileList1?.add(result)
                result1?.removeAt(0)
                if (result1.isNotEmpty()) {
                    startUpdataGally11(result1?.get(0))
                } else {
                    finishGallyUpdata11()
                }
            }
        }, 0)
    }
    private fun finishGallyUpdata11() {
        // Runs once per batch after the last callback. If every upload failed, unifyFileList is
        // empty and the grid stays as it was.
        activity?.disMissLoadingDialog()
        if (unifyFileList.isNotEmpty()) {
            mList.addAll(unifyFileList)
            // Example: with maxNum 9, the tile plus 6 photos (7 entries) and 3 new beans make 10 =
            // maxNum + 1, so the tile is dropped and 9 photos remain.
            if (mList.size == maxNum + 1) {
                mList.removeAt(0)
            }
            photoAdapter?.setNewData(mList)
        }
    }

    fun updataFile0(
        file: File,
        updataFileCallBack: AgentWebUtils.OnUpdataFileCallBack,
        fileIndex: Int
    ) {
        //创建RequestBody
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        //创建MultipartBody.Part
        //files 文件对应的接口中的key
        val part = MultipartBody.Part.createFormData("files", file.name, requestBody)

        //map可以放其他参数，如果需要的话
        val map: MutableMap<String, Any> = hashMapOf()

        // The upload runs on the io scheduler, and results arrive on the main thread, so the
        // callers' chaining can touch views and the adapter.
        RetrofitClient.getInstance()!!.sysApi!!.uploadFile3(part, map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseArrayObserver<FileUpdataBean>() {
                override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
                    // Only the first bean of the response is kept. A success with no data still
                    // advances the queue but adds nothing.
                    if (!t.data.isNullOrEmpty()) {
                        unifyFileList.add(t.data!![0])
                    }
                    updataFileCallBack.onFileUpdataSuccess(fileIndex)
                }

                // Transport errors and responses the observer reports as failed both go to
                // onFileUpdataFail, carrying a message.
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("uploadFile3:" + e!!.message)
                    updataFileCallBack.onFileUpdataFail(fileIndex, e.message)
                }

                override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
                    MLog.v("uploadFile3:" + t)
                    updataFileCallBack.onFileUpdataFail(fileIndex, t.msg)
                }

                override fun onSuccees(msg: String) {

                }
            })
    }
}
