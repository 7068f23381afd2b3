/*
 * Runs the settings screen. It shows the installed version and asks the server for a newer one; a
 * newer result changes the version label and creates the update dialog that the version row then
 * opens. It keeps the push switch in step with the stored KEY_SAVE_PUSH_ENABLE flag and the push
 * SDK, and shows the cache size, which it refreshes after clearing. Other rows open web pages or
 * other activities. The companion object holds the live instance between onCreate and onDestroy.
 */
package com.dallevan.workbench.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.bean.VersionBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.dialog.VersionUpdataDialog
import com.dallevan.workbench.loginreg.ChangePhoneActivity
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.CacheDataManager
import com.dallevan.workbench.util.IntentUtils
import com.dallevan.workbench.view.SwitchButton
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.SpUtil
import com.hw.common.utils.toastUtils.ToastUtil
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushSettingCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 设置
 */
class SettingActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Tapping this view copies App.deviceToken to the clipboard and shows a toast when the copy
     * succeeds.
     */
    private var tv_1: TextView? = null

    private var ll_yhxy: LinearLayout? = null
    private var ll_yyzc: LinearLayout? = null
    private var tv_id: TextView? = null
    private var ll_zxzh: LinearLayout? = null
    private var ll_tyss: LinearLayout? = null
    private var ll_version: LinearLayout? = null
    private var ll_qchc: LinearLayout? = null
    private var ll_lsbb: LinearLayout? = null
    private var ll_xgmm: LinearLayout? = null
    /**
     * Its position is restored from the stored flag, and every change the user makes is written
     * back and sent to the push SDK.
     */
    private var switch_push: SwitchButton? = null
    private var tv_hc: TextView? = null

    /**
     * The views are looked up first because the listener calls, getCache and the delayed switch
     * update all go through these nullable fields.
     */
    override fun initView() {
        super.initView()
        tv_id = findViewById(R.id.tv_id)
        tv_1 = findViewById(R.id.tv_1)
        tv_hc = findViewById(R.id.tv_hc)
        ll_yhxy = findViewById(R.id.ll_yhxy)
        ll_yyzc = findViewById(R.id.ll_yyzc)
        ll_zxzh = findViewById(R.id.ll_zxzh)
        ll_tyss = findViewById(R.id.ll_tyss)
        ll_version = findViewById(R.id.ll_version)
        ll_qchc = findViewById(R.id.ll_qchc)
        ll_lsbb = findViewById(R.id.ll_lsbb)
        ll_xgmm = findViewById(R.id.ll_xgmm)
        switch_push = findViewById(R.id.switch_push)
        tv_1?.setOnClickListener(this)
        ll_yhxy?.setOnClickListener(this)
        ll_yyzc?.setOnClickListener(this)
        ll_zxzh?.setOnClickListener(this)
        ll_tyss?.setOnClickListener(this)
        ll_version?.setOnClickListener(this)
        ll_qchc?.setOnClickListener(this)
        ll_lsbb?.setOnClickListener(this)
        ll_xgmm?.setOnClickListener(this)
        commTitltBar?.iv_share?.visibility = View.GONE
        getCache()
        // 延迟后按保存的值设置推送开关状态
        Handler(mainLooper).postDelayed({
            // When the key has never been written, the default of true shows the switch as OPEN.
            switch_push?.setClick(
                if (SpUtil.getInstance().getBooleanValue(KEY_SAVE_PUSH_ENABLE, true)) {
                    SwitchButton.State.OPEN
                } else {
                    SwitchButton.State.CLOSE
                }, false)

        }, 100)

        // The flag is stored before the SDK call, and both callbacks are empty, so an SDK failure
        // leaves the stored value and the switch as the user set them. Turning push on runs
        // initUpush before enable.
        switch_push?.setOnCheckedChangeListener { button: SwitchButton, isChecked: Boolean ->
            if (isChecked) {
                SpUtil.getInstance().setBooleanValue(KEY_SAVE_PUSH_ENABLE, true)
                App.cxt?.initUpush(App.cxt)
                PushAgent.getInstance(App.cxt).enable(object : UPushSettingCallback {
                    override fun onSuccess() {}
                    override fun onFailure(errorCode: String, errorMessage: String) {}
                })
            } else {
                SpUtil.getInstance().setBooleanValue(KEY_SAVE_PUSH_ENABLE, false)
                PushAgent.getInstance(App.cxt).disable(object : UPushSettingCallback {
                    override fun onSuccess() {}

                    override fun onFailure(s: String, s1: String) {}
                })
            }
        }
        // 查询版本号
        var ver = getVersionName() + ""
        tv_id?.text = ver
        // The `!!` calls throw if the client or its sysApi is null. The request runs on the io
        // scheduler and the result is delivered on the main thread, so the callbacks can update
        // views directly.
        RetrofitClient.instance!!
            .sysApi!!.appVersionControl("Android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<VersionBean>() {
                override fun onSuccees(t: BaseObjectBean<VersionBean>) {
                    // The server version is compared numerically, part by part, with
                    // getVersionName(). A null version counts as not newer, so nothing changes.
                    if (APPUtils.isNewerVersion(t.data?.versionNumber, getVersionName())) {
                        // For example, a server versionNumber of "2.1.0" gives the label
                        // "发现新版本2.1.0，点击更新".
                        ver = "发现新版本" + t.data?.versionNumber
                        ver += ""
                        ver += "，点击更新"
                        tv_id?.text = ver
                        // data is non-null at this point because a null data gives a null version,
                        // which is never counted as newer. Creating the dialog here is what turns
                        // on the ll_version click.
                        mVersionUpdataDialog = VersionUpdataDialog(this@SettingActivity, t.data!!)
                    }
                }

                // This overload receives a message string from BaseObserver and shows it in a
                // RepeatDialog.
                override fun onSuccees(msg: String) {
                    RepeatDialog(this@SettingActivity, msg).show()
                }

                // Both failure paths do nothing, so the label keeps the installed version and no
                // update dialog is created.
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {}
                override fun onFailure(t: BaseObjectBean<VersionBean>) {}
            })
    }

    /**
     * Any exception from the size calculation is only printed, and tv_hc keeps its earlier text.
     */
    private fun getCache() {
        try {
            val totalCacheSize = CacheDataManager.getTotalCacheSize(this)
            tv_hc?.text = totalCacheSize
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a "V" prefix to the package versionName, so "2.0.1" becomes "V2.0.1". If the lookup
     * throws, it returns "V1.0.0".
     */
    fun getVersionName(): String {
        val packageManager = packageManager
        return try {
            "V" + packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
            "V1.0.0"
        }
    }

    /**
     * Stays null until a newer server version is found, so the ll_version click does nothing
     * before then.
     */
    private var mVersionUpdataDialog: VersionUpdataDialog? = null

    /**
     * 复制文字到剪贴板
     */
    private fun copyStr(copyStr: String): Boolean {
        // Returns false on any exception, and in that case the caller shows no toast.
        return try { //获取剪贴板管理器：
            val cm =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", copyStr)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            true
        } catch (e: java.lang.Exception) {
            false
        }
    }

    companion object {
        /**
         * Read when the switch is initialised and written whenever the user toggles it. A missing
         * value counts as enabled.
         */
        const val KEY_SAVE_PUSH_ENABLE = "KEY_SAVE_PUSH_ENABLE"

        /**
         * Set to the most recently created instance in onCreate and cleared when that instance is destroyed.
         */
        var settingActivity: SettingActivity? = null
    }

    /**
     * Every new instance overwrites the shared reference, so it always points to the most recently
     * created screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingActivity = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops an older instance being destroyed late from clearing the
        // reference to a newer one.
        if (settingActivity === this) {
            settingActivity = null
        }
    }

    override fun onLeftClick() {
        finish()
    }

    override fun onRightClick() {}
    /**
     * The page name reported to the analytics SDK is the same string as the screen title.
     */
    override fun getUmengPageName(): String {
        return getTitleStr()
    }

    /**
     * Chooses the action from the clicked view's id. A null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_1 -> {
                // If the token is empty, nothing is copied and no toast appears.
                if (App.deviceToken.isNotEmpty()) {
                    if (copyStr(App.deviceToken)) {
                        ToastUtil.show(this, "已复制!")
                    }
                }
            }
            R.id.ll_yhxy -> {
                WebActivity.forward(
                    mCxt,
                    "",
                    HostManager.h5Host + "/login/ServiceAgreement"
                )
            }
            R.id.ll_yyzc -> {
                WebActivity.forward(
                    mCxt,
                    "",
                    HostManager.h5Host + "/login/PrivacyPolicy"
                )
            }
            // Opens the same activity as the ll_tyss row. The two differ only in the "isBe" flag:
            // false here and true there.
            R.id.ll_zxzh -> {
                val bundle = Bundle()
                bundle.putBoolean("isBe", false)
                IntentUtils.showActivity(this, BeSettingActivity::class.java, bundle)
            }
            R.id.ll_tyss -> {
                val bundle = Bundle()
                bundle.putBoolean("isBe", true)
                IntentUtils.showActivity(this, BeSettingActivity::class.java, bundle)
            }
            R.id.ll_version -> {
                if (mVersionUpdataDialog != null) {
                    mVersionUpdataDialog?.show()
                }
            }
            // The cache is cleared synchronously. The loading dialog then stays up for a fixed
            // 1000 ms, after which the size label is recalculated through getCache.
            R.id.ll_qchc -> {
                showLoadingDialog()
                CacheDataManager.clearAllCache(this)
                Handler(mainLooper).postDelayed({
                    disMissLoadingDialog()
                    ToastUtil.show(this, "已清除缓存！")
                    getCache()
                }, 1000)
            }
            R.id.ll_lsbb -> {
                WebActivity.forward(
                    mCxt,
                    "历史版本",
                    HostManager.h5Host + "/version"
                )
            }
            // Opens ChangePhoneActivity with "isChange" set to true.
            R.id.ll_xgmm -> {
                val intent = Intent(this@SettingActivity, ChangePhoneActivity::class.java)
                intent.putExtra("isChange", true)
                startActivity(intent)
            }
        }
    }

    override fun getTitleStr(): String {
        return "设置"
    }

    override fun getLayoutId(): Int {
        return R.layout.act_setting
    }

    override fun onFinishClick() {}
}
