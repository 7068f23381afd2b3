/*
 * Presents an app update prompt built from a VersionBean and drives it through download and
 * install. The constructor fills in the image and text, records forced versions in MMKV and
 * reports the open to the server. setVisi chooses between the forced single button and the
 * optional button row, and it runs again after each download ends to restore the buttons. Clicking
 * either update button opens the browser, installs an APK that is already downloaded, or starts
 * downloadFile. The download callbacks move back to the UI thread to update the progress bar and
 * then install.
 */
package com.dallevan.workbench.dialog

import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.VersionBean
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.Utils
import com.dallevan.workbench.view.MyProgress
import com.hw.common.base.BaseActivity
import com.hw.common.base.BaseDialog
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.DownloadUtil
import com.hw.common.utils.toastUtils.ToastUtil
import com.squareup.picasso.Picasso
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class VersionUpdataDialog : BaseDialog, View.OnClickListener {
    var mContext: BaseActivity
    var versionBean: VersionBean

    /**
     * mContext is a BaseActivity because the download callbacks post their view work through its
     * runOnUiThread.
     */
    constructor(mContext: BaseActivity, versionBean: VersionBean) : super(mContext) {
        this.mContext = mContext
        this.versionBean = versionBean
        setVisi()
        MLog.v("安装包版本", APPUtils.downloadedApkVersion(this.mContext))
        // The background image loads only for a non-null, non-empty URL; otherwise the layout's
        // own image stays.
        if (versionBean.backgroundImage != null && versionBean.backgroundImage?.length!! > 0) {
            Picasso.get()
                .load(this.versionBean.backgroundImage)
                .into(iv_1)
        }
        tv_updata_msg?.setText(this.versionBean.updateContent)
        // A forced version is remembered as a true flag in the default MMKV store, keyed by its
        // version number.
        if (this.versionBean.forcedFlag != null && this.versionBean.forcedFlag == 1) {
            val mkv = MMKV.defaultMMKV()!!
            mkv.encode(
                this.versionBean.versionNumber,
                true
            )
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        updateByAddOpenNumber()
    }

    private var tv_updata_msg: TextView? = null
    private var tv_skip: TextView? = null
    private var tv_cancel: ImageView? = null
    private var tv_updata: TextView? = null
    private var tv_updata2: TextView? = null
    private var iv_1: ImageView? = null
    private var ll_1: LinearLayout? = null
    private var ll_2: LinearLayout? = null
    private var progress: MyProgress? = null
    override fun initView() {
        tv_updata_msg = findViewById(R.id.tv_updata_msg)
        tv_cancel = findViewById(R.id.tv_cancel)
        tv_updata = findViewById(R.id.tv_updata)
        iv_1 = findViewById(R.id.iv_1)
        ll_1 = findViewById(R.id.ll_1)
        ll_2 = findViewById(R.id.ll_2)
        progress = findViewById(R.id.progress)
        tv_skip = findViewById(R.id.tv_skip)
        tv_updata2 = findViewById(R.id.tv_updata2)

        tv_cancel?.setOnClickListener(this)
        tv_updata?.setOnClickListener(this)
        tv_updata2?.setOnClickListener(this)
        tv_skip?.setOnClickListener(this)
    }

    /**
     * Resets the dialog to its idle state, with the progress row hidden and the bar at 0, then
     * picks the button layout and the button text. Because downloadFile hides the buttons, this
     * also runs when a download ends, whether it succeeds or fails.
     */
    private fun setVisi() {
        ll_1?.visibility = View.GONE
        progress?.setProgress(0)
        // If lowestVersion contains a "v" anywhere, its first character is dropped, so "v3.2.0"
        // becomes "3.2.0". A null value stays null, since a null index also differs from -1.
        var lv = versionBean?.lowestVersion
        var index: Int? = lv?.lastIndexOf("v")
        if (index != -1) {
            lv = lv?.substring(1)
        }
        // Forced mode applies for upgradeType 1, or when isNewerVersion is true for the trimmed
        // lowest version against "3.1.0". It hides the close icon and the ll_2 row, makes the
        // dialog non-cancelable and leaves only tv_updata. Otherwise tv_updata is hidden and ll_2
        // is shown.
        if ((versionBean?.upgradeType == 1) || APPUtils.isNewerVersion(lv, "3.1.0")) {
            tv_cancel?.visibility = View.GONE
            setCancelable(false)
            ll_2?.visibility = View.GONE
            tv_updata?.setVisibility(View.VISIBLE)
        } else {
            tv_updata?.visibility = View.GONE
            ll_2?.visibility = View.VISIBLE
        }


        // For releaseType 4 the button text from the layout is kept, since onClick opens those
        // releases in the browser instead of downloading them.
        if (versionBean?.releaseType != null && versionBean?.releaseType == 4) {

        } else {
            // When the downloaded APK reports the same version as versionNumber, both buttons read
            // "install now", otherwise "update now". onClick makes the same comparison to pick its
            // action.
            if (APPUtils.downloadedApkVersion(mContext) == versionBean?.versionNumber) {
                tv_updata?.text = "立即安装"
                tv_updata2?.text = "立即安装"
            } else {
                tv_updata?.text = "立即更新"
                tv_updata2?.text = "立即更新"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_skip -> {
                dismiss()
            }
            // Both update buttons share one path. releaseType 4 opens downloadLink in a browser.
            // Otherwise a downloaded APK matching versionNumber is installed directly, and any
            // other case starts a fresh download.
            R.id.tv_updata, R.id.tv_updata2 -> {
                if (versionBean?.releaseType != null && versionBean?.releaseType == 4) {
                    Utils.openBrowser(getContext(), versionBean?.downloadLink)
                } else {
                    if (APPUtils.downloadedApkVersion(mContext) == versionBean?.versionNumber) {
                        APPUtils.installApk(mContext)
                    } else {
                        downloadFile(versionBean.downloadLink)
                    }
                }

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_version_updata
    }

    /**
     * 文件下载(不能切换线程调用)
     */
    fun downloadFile(path: String?) {
        // Swaps the buttons for the progress row while the download runs; setVisi swaps them back
        // in both the success and the failure callbacks.
        ll_1?.visibility = View.VISIBLE
        ll_2?.visibility = View.GONE
        tv_updata?.visibility = View.GONE
        //获取应用外部下载目录
        val externalFilesDir: File = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // The file goes into the app's own external Downloads directory, which is created here
        // when absent.
        var targetPath = externalFilesDir.path + "/"
        val dresolved = File(targetPath)
        if (dresolved.exists()) {
        } else {
            dresolved.mkdirs()
        }
        MLog.v("path:${path}, targetPath:${targetPath}")

        val downloadUtil = DownloadUtil()
        // Each listener callback posts its view work through runOnUiThread, so the progress bar
        // and buttons are only touched on the UI thread.
        downloadUtil.download5(path, targetPath, object : DownloadUtil.DownloadListener {
            override fun onDownloadSuccess(path: String) {
                mContext.runOnUiThread {
                    MLog.v("path:${path}")
                    // Restores the buttons before handing off to installApk, so the dialog is
                    // usable again if the installation does not go ahead.
                    setVisi()
                    APPUtils.installApk(mContext)
                }
            }

            override fun onDownloading(progress: Int) {
                mContext.runOnUiThread {
                    // Qualified with this@VersionUpdataDialog because the callback parameter named
                    // progress shadows the progress bar field.
                    this@VersionUpdataDialog.progress?.setProgress(progress)
                }
            }

            override fun onDownloadFailed() {
                mContext.runOnUiThread {
                    // On failure the user sees a toast, and setVisi brings the buttons back so the
                    // download can be tried again.
                    ToastUtil.showAtCenter(mContext, "文件下载失败")
                    setVisi()
                }
            }
        })
    }

    /**
     * 升级类型为2或3且已登录时，上报版本记录
     */
    private fun updateByAddOpenNumber() {
        // Only upgradeType 2 or 3 continues; every other value, including null, returns early.
        if (versionBean!!.upgradeType == 2 || versionBean!!.upgradeType == 3) {
        } else {
            return
        }
        // A missing loginBean or token counts as length 0, so the record is sent only when a
        // non-empty token exists.
        if ((MemberManager.instane!!.loginBean?.token?.length ?: 0) > 0) {
            val api = RetrofitClient.instance!!.sysApi!!
            // The request runs on the io scheduler and delivers on the main thread. Only a
            // successful result is logged, and both failure callbacks ignore the error.
            api.appVersionControlSaveRecord("Android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() {
                    override fun onSuccees(t: BaseObjectBean<Any>) {
                        MLog.v("appVersionControlSaveRecord", t)
                    }

                    override fun onSuccees(msg: String) {
                    }

                    override fun onFailure(t: BaseObjectBean<Any>) {
                    }

                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    }
                })
        }
    }

}
