/*
 * Shows a web page inside an activity. Intent extras pick one of two title bars and a status-bar
 * style, and AgentWebUtils, given the URL and both bars, loads and drives the page. Title-bar taps
 * and the back key go either to JavaScript functions in the page or to native actions: the help
 * dialog, the phone-permission flow or finishing. Results from the picker, the cameras and the
 * scanner return through onActivityResult and are either uploaded through AgentWebUtils or run in
 * the page as JavaScript. EventBus messages set a refresh flag that onResume reads, or forward a
 * notification payload to the page, and orientation changes switch fullscreen flags and the
 * visible bar.
 */
package com.dallevan.workbench.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseBinderActivity
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.dialog.UpdateH5Dialog
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.CacheDataManager
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.UriUtils
import com.dallevan.workbench.util.VideoImg
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.dallevan.workbench.view.AndroidBug5497Workaround
import com.dallevan.workbench.view.CommTitleBar
import com.dallevan.workbench.view.CommTitltBar
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.web.AgentWebUtils
import com.dallevan.workbench.web.WebUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.huawei.hms.ml.scan.HmsScan
import com.hw.common.CommonAppContext
import com.hw.common.event.EventMsg
import com.hw.common.utils.toastUtils.ToastUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.Locale

class WebActivity : BaseBinderActivity() {
    /**
     * Two bar wrappers: commTitltBar drives ll_title_root (share, close and centre-title controls)
     * and commTitleBar drives ll_title_root_0. Only one root is visible at a time, chosen by
     * isTransTitle.
     */
    private var commTitltBar: CommTitltBar? = null
    private var commTitleBar: CommTitleBar? = null
    private var ll_title_root: LinearLayout? = null
    private var ll_title_root_0: LinearLayout? = null
    private var ll_web: LinearLayout? = null
    private var fl_1: FrameLayout? = null
    private var mainTitle: String = ""
    /**
     * May hold a relative path; initView prefixes HostManager.h5Host when the value contains no
     * "http".
     */
    private var mainUrl: String = ""
    private var immersionBar: ImmersionBar? = null
    /**
     * Set by a CHANGE_USER_DATA event and cleared by the next onResume that reaches the refresh
     * step.
     */
    private var isRefreshOnResume = false
    private var agentWebUtils: AgentWebUtils? = null
    /**
     * True only when the activity is opened through forward4. It logs a statistics event, shows
     * the close button and makes the right button open the help dialog.
     */
    private var isFinish = false
    private var isShare = false
    private var isBackDark = false
    /**
     * Starts from the intent extra, but AgentWebUtils can overwrite it through OnIsNavListener, so
     * onConfigurationChanged sees the current value.
     */
    private var isTransTitle = false
    /**
     * Separates the first onResume after creation from later returns to the activity.
     */
    private var isFirst = true
    private var isAllUpdate = false

    companion object {


        @JvmStatic
        fun forward(context: Context?, title: String?, url: String?,isUpdate:Boolean=false) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(KEY_TRANS_TITLE, title)
            intent.putExtra(KEY_TRANS_URL, url)
            intent.putExtra(ALL_UPDATE, isUpdate)
            intent.putExtra(KET_SHARE, url?.contains("isShareMenu=1"))
            context?.startActivity(intent)
        }

        @JvmStatic
        fun forward2(context: Context?, title: String?, url: String?,isUpdate:Boolean=false) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(KEY_TRANS_TITLE, title)
            intent.putExtra(KEY_TRANS_URL, url)
            intent.putExtra(KEY_TRANS_TRANSTITLE, true)
            intent.putExtra(ALL_UPDATE, isUpdate)
            intent.putExtra(KEY_DARK_BACK, url?.contains("isBackDark=1"))
            context?.startActivity(intent)
        }

        @JvmStatic
        fun forward4(context: Context?, title: String?, url: String?) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(KEY_TRANS_TITLE, title)
            intent.putExtra(KEY_TRANS_URL, url)
            //只看
            intent.putExtra(LOOK_FINISH, true)
            context?.startActivity(intent)
        }

        const val KEY_TRANS_URL = "KEY_TRANS_URL"
        const val KEY_TRANS_TRANSTITLE = "KEY_TRANS_TRANSTITLE"
        const val KEY_TRANS_TITLE = "KEY_TRANS_TITLE"
        const val LOOK_FINISH = "LOOK_FINISH"
        const val KET_SHARE = "KET_SHARE"
        const val KEY_DARK_BACK = "KEY_DARK_BACK"
        const val ALL_UPDATE = "ALL_UPDATE"
    }

    override fun getLayoutId(): Int {
        return R.layout.act_web
    }

    override fun isAddEventBus(): Boolean {
        return true
    }

    /**
     * All extras are copied into fields before super.onCreate, and initView builds the bars from
     * these fields.
     */
    override fun onCreate(mSavedInstanceState: Bundle?) {
        MLog.v("webAcivtit oncreate")
        mainUrl = intent.getStringExtra(KEY_TRANS_URL) ?: ""
        mainTitle = intent.getStringExtra(KEY_TRANS_TITLE) ?: ""
        isTransTitle = intent.getBooleanExtra(KEY_TRANS_TRANSTITLE, false)
        isAllUpdate = intent.getBooleanExtra(ALL_UPDATE, false)
        isShare = intent.getBooleanExtra(KET_SHARE, false)
        isFinish = intent.getBooleanExtra(LOOK_FINISH, false)
        isBackDark = intent.getBooleanExtra(KEY_DARK_BACK, false)
        if (isFinish) {
            StatisticsUtils.create("帮助中心", localClassName, true)
        }
        super.onCreate(mSavedInstanceState)
        AndroidBug5497Workaround.assistActivity(this)
        // Captures the starting system UI flags so that notHideBottomUIMenu can restore them on
        // return to portrait.
        windowInt = window.decorView.systemUiVisibility
    }

    override fun onResume() {
        super.onResume()
        // With isAllUpdate, the first resume only clears isFirst. Every later resume calls
        // setCacheUpdate and returns early, so a pending isRefreshOnResume is not consumed on
        // those resumes.
        if(isAllUpdate&&!isFirst){
            agentWebUtils?.setCacheUpdate()
            return
        }
        isFirst = false
        if (isRefreshOnResume) {
            isRefreshOnResume = false
            agentWebUtils?.refresh()
        }
    }


    override fun initView() {
        fl_1 = findViewById(R.id.fl_1)
        ll_web = findViewById(R.id.ll_web)
        ll_title_root = findViewById(R.id.ll_title_root)
        ll_title_root_0 = findViewById(R.id.ll_title_root_0)
        // Both bars are created whichever mode is active, since AgentWebUtils receives both and
        // the mode can change later.
        commTitltBar = CommTitltBar(
            ll_title_root!!, object : CommTitltBar.OnTitleClickListener {
                override fun onLeftClick() {
                    onMyLeftClick()
                }

                override fun onRightClick() {
                    onMyRightClick()
                }

                override fun onFinishClick() {
                    onMyFinishClick()
                }

            }
        )
        commTitltBar?.setLeftBack()
        commTitltBar?.setTitle(mainTitle)
        commTitleBar =
            CommTitleBar(ll_title_root_0!!, object : CommTitleBar.OnTitleClickListener {
                override fun onLeftClick() {
                    onMyLeftClick()
                }

            })
        immersionBar = ImmersionBar.with(this)
        if (isTransTitle) {
            ll_title_root?.visibility = View.GONE
            ll_title_root_0?.visibility = View.VISIBLE

            // Transparent status bar with font darkness taken from isBackDark. titleBar ties
            // ImmersionBar's layout to the transparent bar's root.
            immersionBar?.statusBarColor(R.color.trans)?.statusBarDarkFont(isBackDark)
                ?.titleBar(ll_title_root_0)
            if (isBackDark) {
                commTitleBar?.im_left_0?.setImageResource(R.drawable.icon_back)
            }
        } else {
            ll_title_root_0?.visibility = View.GONE
            ll_title_root?.visibility = View.VISIBLE
            immersionBar?.statusBarColor(R.color.white)?.statusBarDarkFont(true)
                ?.titleBar(ll_title_root)
            // The pair iv_share GONE and iv_share2 VISIBLE is exactly the state onMyRightClick
            // tests to call onShare() instead of rightButtonTap().
            if (isShare) {
                commTitltBar?.iv_share?.visibility = View.GONE
                commTitltBar?.iv_share2?.visibility = View.VISIBLE
            }
            if (isFinish) {
                commTitltBar?.ll_title_left_close?.visibility = View.VISIBLE
            }
        }

        // Applies whichever configuration the branch above chose, so it must run after that
        // branch.
        immersionBar?.init()
        commTitltBar?.tv_center?.setOnClickListener {
            // Tapping the centre title only works when isToTitle is non-empty. It opens the
            // instructions page with isShareMenu=1, so the new instance starts in share mode.
            if (isToTitle.isNotEmpty()) {
                forward(mCxt, "", HostManager.h5Host + "/instructions?isShareMenu=1&id=$isToTitle")
            }
        }
        // The check matches both http and https. For example, "/login/feedback" becomes h5Host +
        // "/login/feedback".
        if (!mainUrl.contains("http")) {
            mainUrl = HostManager.h5Host + mainUrl
        }
        agentWebUtils =
            AgentWebUtils(this, mainUrl, ll_web as ViewGroup, fl_1)
        agentWebUtils?.setImmersionBar(immersionBar)
        agentWebUtils?.setCommBar(commTitltBar, commTitleBar)
        // The listener keeps this activity's isTransTitle in step when AgentWebUtils switches bar
        // modes.
        agentWebUtils?.setIsTransTitle(
            isTransTitle,
            object : AgentWebUtils.OnIsNavListener {
                override fun onIsNav(isTransTitle: Boolean) {
                    this@WebActivity.isTransTitle = isTransTitle
                }
            }
        )
        agentWebUtils?.startUrl()


        // Only when LLUtils.ll6() is true: jiance() is posted at 1.5 s and the comparison at 2.5
        // s, one second later.
        if (LLUtils.ll6()) {
            Handler(mainLooper).postDelayed({
                agentWebUtils?.jiance()
            },1500L)
            Handler(mainLooper).postDelayed({
                MLog.v("webactivity检测",agentWebUtils?.a, agentWebUtils?.b)
                // The dialog appears only when a and b are both non-zero and differ. If either is
                // 0 or they are equal, nothing happens.
                if (agentWebUtils?.a == 0L || agentWebUtils?.b == 0L) {
                    return@postDelayed
                }
                if (agentWebUtils?.a == agentWebUtils?.b) {
                    return@postDelayed
                }
                //升级，页面已离开时不再提示
                if (isFinishing || isDestroyed) {
                    return@postDelayed
                }
                UpdateH5Dialog(this, object : UpdateH5Dialog.Huidiao {
                    override fun yes() {
                        // Accepting clears all cache, then calls setCacheUpdate 500 ms later on
                        // the main looper.
                        CacheDataManager.clearAllCache(App.cxt!!)
                        Handler(mainLooper).postDelayed({
                            agentWebUtils?.setCacheUpdate()
                        }, 500)
                    }


                }).show()
            }, 2500L)
        }

    }

    /**
     * evaluateJavascript returns a JSON-encoded result asynchronously, so a missing key arrives as
     * the text "null" and falls to update(). Any other non-empty value is passed to update2 as
     * received, quotes included.
     */
    private fun getLocal() {
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(
            "window.localStorage.getItem('uniqueCode')"
        ) {
            if (it.isNotEmpty() && it != "null") {
                StatisticsUtils.update2(it)
            } else {
                StatisticsUtils.update()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // getLocal only queues a script, so its statistics call, if any, happens later in the
        // callback.
        getLocal()
        // shareCode is cleared before updateStayTime, so each stored code is reported once.
        if (CommonAppContext.shareCode.isNotEmpty()) {
            val shareCode = CommonAppContext.shareCode
            CommonAppContext.shareCode = ""
            StatisticsUtils.updateStayTime(shareCode)
        }
    }

    override fun onBackPressed() {
        onMyLeftClick()
    }

    override fun getUmengPageName(): String? {
        return null//不走父类的页面统计
    }

    /**
     * When isToBack is false, the page's interceptBack() handles the press. Otherwise the activity
     * finishes unless agentWebUtils.back() returns true; a null agentWebUtils also finishes.
     */
    fun onMyLeftClick() {
        MLog.v("webAcitviy 返回键")
        if (!isToBack) {
            agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript("interceptBack()", null)
        } else {
            if (agentWebUtils?.back() == true) {
                //网页已自行返回
            } else {
                finish()
            }
        }

    }


    /**
     * Routing order: in help mode the dialog opens. Otherwise onShare() runs only with iv_share
     * hidden and iv_share2 shown, and rightButtonTap() runs in every other case.
     */
    fun onMyRightClick() {
        if (isFinish) {
            show()
        } else {
            if (commTitltBar?.iv_share?.visibility == View.GONE) {
                //完全自定义
                if (commTitltBar?.iv_share2?.visibility == View.VISIBLE) {
                    agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(
                        "onShare()",
                        null
                    )
                    return
                }
            }
            agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(
                "rightButtonTap()",
                null
            )
        }
    }

    fun onMyFinishClick() {
        finish()
    }

    private fun show() {
        // If showMyDialog2 returns no layout, nothing is wired. tv_1 finishes the activity, tv_2
        // starts the call flow, tv_3 opens feedback, and view_1 only dismisses.
        val layout = showMyDialog2(R.layout.dialog_layout_txc, true, 1) ?: return
        layout.findViewById<View>(R.id.tv_1).setOnClickListener {
            dismissMyDialong()
            finish()
        }
        layout.findViewById<View>(R.id.tv_2).setOnClickListener {
            dismissMyDialong()
            toCall()
        }
        layout.findViewById<View>(R.id.tv_3).setOnClickListener {
            dismissMyDialong()
            forward(mCxt, "意见反馈", HostManager.h5Host + "/login/feedback")
        }
        layout.findViewById<View>(R.id.view_1).setOnClickListener {
            dismissMyDialong()
        }
    }

    private fun toCall() {
        // The dialog shown before the request is dismissed at the start of onResult, whatever the
        // outcome.
        DialogUtils.showMyDialog(this, 4)
        XXPermissions.with(this)
            // 申请电话权限
            .permission(PermissionLists.getCallPhonePermission())
            .request(object : OnPermissionCallback {

                override fun onResult(
                    grantedList: List<IPermission>,
                    deniedList: List<IPermission>
                ) {
                    DialogUtils.dismissMyDialong()
                    // If any permission is denied, a toast is shown and no call is placed.
                    if (deniedList.isNotEmpty()) {
                        XXPermissions.isDoNotAskAgainPermissions(
                            this@WebActivity,
                            deniedList
                        )
                        ToastUtil.showAtCenter(mCxt, "获取电话权限失败")
                        return
                    }
                    APPUtils.callPhone("4000000000")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent ends handling for every request code. The code pairs below are separate if
        // blocks, not else-if.
        if (data == null) {
            return
        }
        //相册
        if (requestCode == 33341) {
            val uri: Uri? = data?.data
            val file = UriUtils.getFileFromUri(uri, this) ?: return
            // Any type is accepted when filterType is empty or contains "*". Otherwise the text
            // after the last dot is compared in lower case; for example, ["PDF","jpg"] accepts
            // "Scan.Pdf". A name with no dot is compared whole, because lastIndexOf gives -1 and
            // the substring starts at 0.
            if (!agentWebUtils?.appJsCallBack?.filterType?.isEmpty()!! &&
                !agentWebUtils?.appJsCallBack?.filterType!!.contains("*")
            ) {
                if (!agentWebUtils?.appJsCallBack?.filterType?.map { it.lowercase(Locale.ROOT) }!!.contains(
                        (file.name.substring(file.name.lastIndexOf(".") + 1)
                            .lowercase(Locale.ROOT))
                    )
                ) {
                    ToastUtil.showAtCenter(mCxt, "不支持该格式文件上传")
                    return
                }
            }
            // The loading dialog opened here is dismissed by the upload callbacks in upLoadFile.
            showLoadingDialog()
            if (file.name.endsWith(".mp4")) {
                // For .mp4 files the path returned by VideoImg is uploaded instead; a null or
                // empty path falls back to the picked file.
                VideoImg.getVideoFormat(uri!!, object : VideoImg.VideoListener {
                    override fun setPath(path: String?) {
                        if (path == null || path.isEmpty()) {
                            upLoadFile(file)
                        } else {
                            upLoadFile(File(path))
                        }
                    }

                })
            } else {
                upLoadFile(file)
            }

        }
        if (requestCode == 10000 && resultCode == 10000) {
            val list: ArrayList<UrlBean> = data?.getSerializableExtra("list") as ArrayList<UrlBean>
            MLog.v("水印相机", list.size)
            agentWebUtils?.startShangchuang2(list)
        }
        // Same request code as the watermark camera but result code 100000: the returned string is
        // run directly as JavaScript.
        if (requestCode == 10000 && resultCode == 100000) {
            val list: String = data?.getStringExtra("list") ?: ""
            MLog.v("合同扫描", list)
            agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(list, null)
        }
        if (requestCode == 1000 && resultCode == 1000) {
            val list: ArrayList<UrlBean> = data?.getSerializableExtra("list") as ArrayList<UrlBean>
            MLog.v("普通相机", list.size)
            agentWebUtils?.startShangchuang4(list)
        }
        if (requestCode == 20002 && resultCode == 20002) {
            // This result reads GaniConstants.outList rather than the intent, and stops when that
            // list is null or empty.
            val list = GaniConstants.outList
            if (list.isNullOrEmpty()) {
                return
            }
            MLog.v("裁剪相机", list.size)
            agentWebUtils?.startShangchuang3(list)
        }

        /**
         * 扫码结果
         */
        if (requestCode == 5555) {
            val obj: HmsScan? = data?.getParcelableExtra("SCAN_RESULT")
            obj ?: return
            val cc = obj.originalValue
            // Scanned text that WebUtils turns into JSON goes to the page's scan(). Otherwise,
            // text from the h5 host opens as-is, admin-host text has HostManager.baseUrl replaced
            // with h5Host + "/", and anything else shows a toast.
            val json = WebUtils.scannedJson(cc)
            if (json != null) {
                val js = "scan($json);"
                MLog.v(obj.originalValue, js)
                agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(js, null)

            } else if (WebUtils.isUrlOfHost(cc, "h5.app.example")) {
                WebUtils.toWeb(this, cc)
            } else if (WebUtils.isUrlOfHost(cc, "admin.app.example")) {
                WebUtils.toWeb(this, cc.replace(HostManager.baseUrl, HostManager.h5Host + "/"))
            } else {
                ToastUtil.show(this, "请扫描正确的二维码！")
            }
        }

    }

    /**
     * "getFile" and index 0 are passed through to updataFile0. Both success and failure dismiss
     * the loading dialog opened by the caller.
     */
    private fun upLoadFile(file: File) {
        agentWebUtils?.updataFile0(
            file, "getFile", object : AgentWebUtils.OnUpdataFileCallBack {
                override fun onFileUpdataSuccess(fileIndex: Int) {
                    disMissLoadingDialog()
                    ToastUtil.showAtCenter(mCxt, "文件上传成功")
                }

                override fun onFileUpdataFail(fileIndex: Int, msg: String?) {
                    ToastUtil.showAtCenter(mCxt, msg ?: "文件上传失败")
                    disMissLoadingDialog()
                }
            }, 0
        )

    }


    /**
     * Runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeUserRule(eventMsg: EventMsg) {
        if ("CHANGE_USER_DATA" == eventMsg.key) {
            isRefreshOnResume = true
        }
        // The tag is cleared before the script runs, so one tagged back yields one call.
        // eventMsg.obj is placed unquoted inside listeningNotification(...).
        if ("WEB_BACK_TO_TAG_ACT_NOTIFICATION" == eventMsg.key && isTagBack()) {
            MLog.v("setTag false")
            setTagBack(false)
            val js = "listeningNotification(${eventMsg.obj as String});"
            agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(js, null)
        }
    }

    private var windowInt = 0
    /**
     * Hides the navigation and status bars. IMMERSIVE_STICKY lets a swipe show them briefly
     * without clearing the flags.
     */
    private fun hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        val decorView: View = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun notHideBottomUIMenu() {
        //显示虚拟按键
        val decorView: View = window.decorView
        decorView.systemUiVisibility = windowInt
    }

    /**
     * Orientation is read from resources.configuration, not newConfig. The work is posted so it
     * runs after the current callback returns. Landscape hides the bar matching the current
     * isTransTitle, and portrait restores it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (getScreenOrientation()) {
            //如果是横屏
            Configuration.ORIENTATION_LANDSCAPE -> {
                Handler(mainLooper).post {
                    hideBottomUIMenu()
                    if (isTransTitle) {
                        commTitleBar?.ll_title_root_0?.visibility = View.GONE
                    } else {
                        commTitltBar?.ll_title_root?.visibility = View.GONE
                    }
                }
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                //如果是竖屏
                Handler(mainLooper).post {
                    notHideBottomUIMenu()
                    if (isTransTitle) {
                        commTitleBar?.ll_title_root_0?.visibility = View.VISIBLE
                    } else {
                        commTitltBar?.ll_title_root?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * 获取屏幕方向
     * @return
     */
    private fun getScreenOrientation(): Int {
        return resources.configuration.orientation
    }
}
