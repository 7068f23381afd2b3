/*
 * Wraps one AgentWeb page inside a host activity and connects it to native features: the title
 * bars and status bar, fullscreen video, page-load timing, injected login data, and file uploads
 * whose results are sent back to the page as JavaScript calls. startUrl() must run first, because
 * it builds the WebView, the AppJsCallBack bridge and preAgentWeb/agentWeb, and almost every other
 * method reaches them through null-safe calls that do nothing until then. onPageFinished drives
 * most of the page-side state: it parses flags from each URL, keeps pathList in step with WebView
 * history, cancels the pending failure timer and notifies OnloadWebCompleteListener. The upload
 * flows each keep a queue and a failure list. They send one file at a time through the shared
 * unifyFileList and unifyFailFileList and report the results through a finish method that calls a
 * named page function.
 */
package com.dallevan.workbench.web

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.UriBean
import com.dallevan.workbench.bean.offline.PictureBean
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.constants.RouterConstants
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.DevicesInfo
import com.dallevan.workbench.util.File0Utils
import com.dallevan.workbench.util.GlideEngine
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.StrUtils
import com.dallevan.workbench.util.VideoImg
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.dallevan.workbench.view.CommTitleBar
import com.dallevan.workbench.view.CommTitltBar
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.CommonAppConfig
import com.hw.common.base.BaseActivity
import com.hw.common.bean.BaseArrayBean
import com.hw.common.utils.DialogUtlis
import com.hw.common.utils.DownloadUtil
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebListenerManager
import com.just.agentweb.WebViewClient
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * viewGroup hosts the AgentWeb view and is hidden while a fullscreen video view is shown in
 * viewGroup2. When viewGroup2 is null, a fullscreen request hides the page without adding anything
 * to it.
 */
class AgentWebUtils constructor(
    baseActivity: BaseActivity,
    startUrl: String,
    private var viewGroup: ViewGroup,
    private var viewGroup2: FrameLayout?
) {
    /**
     * Receives true once a finished page has passed the checks in onPageFinished. Receives false
     * 1200 ms after a load error, and only if no later successful finish has cancelled that timer
     * first.
     */
    interface OnloadWebCompleteListener {
        fun onloadWebComplete(success: Boolean)
    }

    /**
     * Nullable and public so callers can clear it. Every UI step checks it with ?. or !!, so the
     * !! uses in startUrl and the upload success paths need it to be non-null.
     */
    var baseActivity: BaseActivity? = baseActivity
    /**
     * Holds the single pending "load failed" report. watchLoadFailure cancels it and replaces it
     * on each error, so at most one false callback is scheduled at a time.
     */
    private var timer: Timer? = null
    /**
     * Stamped in onPageStarted only for ROUTER_WORK. onPageFinished subtracts it to get the full
     * page time and then resets it to 0.
     */
    private var startTime: Long = 0
    /**
     * The view the WebView hands over for fullscreen video. A non-null value means fullscreen is
     * currently shown inside viewGroup2.
     */
    private var xCustomView: View? = null
    private var onloadWebCompleteListener: OnloadWebCompleteListener? = null
    var appJsCallBack: AppJsCallBack? = null
    var startUrl = ""
    /**
     * The last URL that got through the onPageFinished filter, so a repeated finish for the same
     * URL is skipped, except for the router pages.
     */
    private var beginUrl = ""
    /**
     * Query-free portal paths in visiting order, kept so that opening a path already in the list
     * moves WebView history back to it instead of stacking a duplicate.
     */
    private val pathList = ArrayList<String>()
    /**
     * Kept separately from agentWeb so later code can call go(url) to navigate again.
     */
    private var preAgentWeb: AgentWeb.PreAgentWeb? = null
    var agentWeb: AgentWeb? = null
    var tv_title: TextView? = null
    /**
     * Target saved by setCacheUpdate. In MainActivity, when the host root page finishes while
     * myUrl is set, the code loads myUrl and clears it.
     */
    private var myUrl = ""
    /**
     * Holds the same LocalMedia objects that were taken from result1, so a retry can feed them
     * straight back into startShangchuang.
     */
    private var failFileList1: MutableList<LocalMedia?> =
        ArrayList<LocalMedia?>() //上传失败的文件的集合
    /**
     * The gallery upload queue: index 0 is the file being uploaded and is removed only after its
     * callback returns.
     */
    private var result1: MutableList<LocalMedia?> = ArrayList<LocalMedia?>()
    /**
     * Camera-photo failures. The retry dialog in finishGallyUpdata21 resubmits them.
     */
    private var failFileList21: MutableList<UrlBean?> =
        ArrayList<UrlBean?>() //上传失败的文件的集合
    /**
     * The camera-photo queue, handled the same way as result1.
     */
    private var result21: MutableList<UrlBean?> = ArrayList<UrlBean?>()
    /**
     * Watermark-flow failures. The retry dialog in finishGallyUpdata31 resubmits them.
     */
    private var failFileList31: MutableList<UriBean?> =
        ArrayList<UriBean?>() //上传失败的文件的集合
    /**
     * The watermark-flow queue of UriBean items, converted to files one at a time.
     */
    private var result31: MutableList<UriBean?> = ArrayList<UriBean?>()
    /**
     * Video-flow failures. The retry dialog in finishGallyUpdata41 resubmits them.
     */
    private var failFileList41: MutableList<UrlBean?> =
        ArrayList<UrlBean?>() //上传失败的文件的集合
    /**
     * The video-flow queue, advanced by upLoadFile's callbacks.
     */
    private var result41: MutableList<UrlBean?> = ArrayList<UrlBean?>()
    private var immersionBar: ImmersionBar? = null
    private var commTitltBar: CommTitltBar? = null
    private var commTitleBar: CommTitleBar? = null
    /**
     * Starts from setIsTransTitle and is then overwritten by setComBar on each portal page in
     * WebActivity. setStatusBar and setNoBack act only while it is true.
     */
    private var isTransTitle = false
    private var onIsNavListener: OnIsNavListener? = null
    /**
     * Successful server records shared by the four interactive upload flows. Each startShangchuang
     * variant clears it, and its finish method sends it to the page.
     */
    var unifyFileList: MutableList<FileUpdataBean> = ArrayList<FileUpdataBean>()
    /**
     * Failed uploads as PictureBean records. Whenever the upload parameters had offline set to
     * "1", they are sent to the page instead of triggering the retry dialog.
     */
    var unifyFailFileList: MutableList<PictureBean> = ArrayList<PictureBean>()
    /**
     * The offline upload queue. Index 0 is in flight.
     */
    private var offFileList: MutableList<PictureBean> = ArrayList<PictureBean>()
    /**
     * A single entry here makes finishGallyUpdataOff report an empty array for the whole batch.
     */
    private var fileList: MutableList<PictureBean> = ArrayList<PictureBean>() //上传失败的文件的集合
    /**
     * Filled by the offline flow and by updataFile0 when flag is true, which the gallery flow
     * sets. Only startShangchuangOff clears it.
     */
    var saveFileList: MutableList<FileUpdataBean> = ArrayList<FileUpdataBean>() //成功上传的文件的集合

    /**
     * Same as the primary constructor with no fullscreen container, and it also registers the
     * load-complete listener.
     */
    constructor(
        baseActivity: BaseActivity,
        startUrl: String,
        viewGroup: ViewGroup,
        onloadWebCompleteListener: OnloadWebCompleteListener
    ) : this(baseActivity, startUrl, viewGroup, null) {
        // Runs after the primary constructor and its init block, so the listener is in place
        // before startUrl() can trigger any page callbacks.
        this.onloadWebCompleteListener = onloadWebCompleteListener
    }

    init {
        // Copies the constructor argument into the public property that was declared with an empty
        // default above.
        this.startUrl = startUrl
    }

    fun setImmersionBar(immersionBar: ImmersionBar?) {
        this.immersionBar = immersionBar
    }

    fun setCommBar(commTitltBar: CommTitltBar?, commTitleBar: CommTitleBar?) {
        // tv_title is the centre text of the normal title bar. onReceivedTitle writes to it and
        // onPageFinished adds or clears the help icon on it.
        tv_title = commTitltBar?.tv_center
        this.commTitltBar = commTitltBar
        this.commTitleBar = commTitleBar
    }

    /**
     * Gives the starting mode and the listener that setComBar calls with the mode parsed from each
     * later URL.
     */
    fun setIsTransTitle(isTransTitle: Boolean, onIsNavListener: OnIsNavListener) {
        this.isTransTitle = isTransTitle
        this.onIsNavListener = onIsNavListener
    }

    /**
     * Called only from onPageFinished in WebActivity. It switches between the transparent bar and
     * the normal bar based on query flags in the URL.
     */
    @Synchronized
    private fun setComBar(currentUrl: String) {
        // Each flag is a plain substring test on the full URL. A page without isHiddenNav=1 always
        // falls back to the normal bar.
        isTransTitle = currentUrl.contains("isHiddenNav=1")
        val isHaveShareMenu = currentUrl.contains("isShareMenu=1")
        val isBackDark = currentUrl.contains("isBackDark=1")
        val isNoBack = currentUrl.contains("isNoBack=1")
        onIsNavListener?.onIsNav(isTransTitle)

        // Transparent mode: the page draws under a clear status bar, and commTitleBar's floating
        // back button is used.
        if (isTransTitle) { //隐藏导航栏
            commTitltBar?.ll_title_root?.visibility = View.GONE
            commTitleBar?.ll_title_root_0?.visibility = View.VISIBLE

            immersionBar?.statusBarColor(R.color.trans)
                ?.statusBarDarkFont(isBackDark)
                ?.titleBar(commTitleBar?.ll_title_root_0)
                ?.init()

            // isNoBack=1 hides the floating back button.
            commTitleBar?.ll_left_0?.visibility = if (isNoBack) View.GONE else {
                View.VISIBLE
            }
            // isBackDark=1 picks the dark back icon and dark status-bar text, for pages with light
            // tops.
            commTitleBar?.im_left_0?.setImageResource(if (isBackDark) R.drawable.icon_back else R.drawable.icon_back_wthie)

        } else {    //显示导航栏
            commTitleBar?.ll_title_root_0?.visibility = View.GONE
            commTitltBar?.ll_title_root?.visibility = View.VISIBLE

            // Normal mode always uses a white status bar with dark text, padded by the visible
            // title bar.
            immersionBar?.statusBarColor(R.color.white)
                ?.statusBarDarkFont(true)
                ?.titleBar(commTitltBar?.ll_title_root)
                ?.init()

            // isShareMenu=1 swaps the default share icon for the second share icon.
            if (isHaveShareMenu) {
                commTitltBar?.iv_share?.visibility = View.GONE
                commTitltBar?.iv_share2?.visibility = View.VISIBLE
            } else {
                commTitltBar?.iv_share?.visibility = View.VISIBLE
                commTitltBar?.iv_share2?.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the WebView once and loads startUrl. Call it before any other method that touches
     * agentWeb, preAgentWeb or appJsCallBack.
     */
    fun startUrl() {
        MLog.v("agentWebUtils start", startUrl)

        // Created before the builder so the download listener, the fullscreen handlers and the
        // "nativeObject" bridge below all use this same instance.
        appJsCallBack = AppJsCallBack(this)
        val web = AgentWeb.with(baseActivity!!)
            .setAgentWebParent(
                viewGroup,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator(Color.parseColor("#1c53d1"))
            .setAgentWebWebSettings(object : AbsAgentWebSettings() {
                // Left empty, so AgentWeb's default binding step for this settings object is not
                // run.
                override fun bindAgentWebSupport(agentWeb: AgentWeb?) {}
                override fun setDownloader(
                    webView: WebView?,
                    downloadListener: DownloadListener?
                ): WebListenerManager { //设置 Download 类
                    // Every WebView download is handed to AppJsCallBack.downloadFile2 with false.
                    // URLs without "http" in them are only logged.
                    return super.setDownloader(
                        webView
                    ) { url, contentDisposition, mimetype, extra, contentLength ->
                        if (url.contains("http") || url.contains("https")) {
                            MLog.v("onDownloadStart", url)
                            appJsCallBack?.downloadFile2(url, false)
                        } else MLog.v("web 下载数据不对")

                    }
                }
            })
            .setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    tv_title?.text = if (title.contains("http") || title.contains("h5") || title.contains(
                            "/#/")
                    ) {
                        ""
                    } else title

                }

                override fun onShowCustomView(
                    view: View,
                    callback: android.webkit.WebChromeClient.CustomViewCallback
                ) { //播放网络视频时全屏会被调用的方法
                    // When AppJsCallBack.shootWay is "0", the library handles fullscreen. Any
                    // other value uses the container swap below.
                    if (appJsCallBack?.shootWay == "0") {
                        super.onShowCustomView(view, callback)
                    } else {
                        // The page container is hidden before the duplicate check, so a second
                        // request also leaves the page hidden.
                        viewGroup.visibility = View.GONE
                        // 如果一个视图已经存在，那么立刻终止
                        if (xCustomView != null) {
                            // Only one fullscreen view is allowed. A new request is dismissed
                            // right away through its callback.
                            callback.onCustomViewHidden()
                            return
                        }
                        viewGroup2?.addView(view)
                        xCustomView = view
                        viewGroup2?.visibility = View.VISIBLE
                    }
                }

                // Reverses onShowCustomView: removes the fullscreen view from viewGroup2 and shows
                // the page container again.
                override fun onHideCustomView() {    //视频播放退出全屏会被调用的
                    if (appJsCallBack?.shootWay == "0") {
                        super.onHideCustomView()
                    } else {
                        // Nothing to undo if no fullscreen view is held.
                        if (xCustomView == null)  // 不是全屏播放状态
                            return
                        xCustomView?.visibility = View.GONE

                        // 移除全屏视图
                        viewGroup2?.removeView(xCustomView)
                        xCustomView = null
                        viewGroup2?.visibility = View.GONE
                        viewGroup.visibility = View.VISIBLE
                    }

                }
            })
            .setWebViewClient(object : WebViewClient() {
                override fun onRenderProcessGone(
                    view: WebView?,
                    detail: RenderProcessGoneDetail?
                ): Boolean {
                    // RenderProcessGoneDetail.didCrash is available only from API 26, so older
                    // devices log the event without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        MLog.v("onRenderProcessGone", detail?.didCrash())
                    } else {
                        MLog.v("onRenderProcessGone")
                    }
                    return super.onRenderProcessGone(view, detail)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler,
                    error: SslError
                ) {
                    super.onReceivedSslError(view, handler, error)
                    MLog.v("onReceivedSslError", error.url, error.primaryError)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Only the work router page starts the load timer. onPageFinished reads it for
                    // pages in APP_FRAGMENT_ROUTER.
                    if (url == HostManager.ROUTER_WORK) {
                        MLog.i("开始", System.currentTimeMillis())
                        startTime = System.currentTimeMillis()
                    }

                }

                override fun onReceivedHttpError(
                    view: WebView,
                    request: WebResourceRequest,
                    errorResponse: WebResourceResponse
                ) {
                    //捕捉404，进行操作
                    super.onReceivedHttpError(view, request, errorResponse)
                    MLog.v2("onReceivedHttpError", errorResponse.statusCode)
                    // Only HTTP errors on the main document count as a load failure. Errors on
                    // sub-resources are only logged.
                    if (request.isForMainFrame) watchLoadFailure(true)
                }

                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                    MLog.v2("onReceivedError", error.errorCode, error.description)
                    // Any resource error, main frame or not, schedules the delayed failure report.
                    watchLoadFailure(true)
                }

                // Runs on every page finish. It measures load time, filters repeats, then handles
                // the activity-specific paths, the failure timer, the listener and the help icon,
                // in that order.
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // The timing is measured only when the page is in APP_FRAGMENT_ROUTER and the
                    // progress bar shows 100.
                    if (RouterConstants.APP_FRAGMENT_ROUTER.contains(url) && view.progress == 100) {
                        val loadTime = System.currentTimeMillis() - startTime
                        startTime = 0
                        MLog.i("结束", System.currentTimeMillis(), loadTime)
                        // A non-positive difference, such as a finish stamped earlier than the
                        // start, is not reported to monitor.
                        if (loadTime > 0) {
                            monitor(loadTime, url)
                        }
                    }
                    // Passes when the URL changed since the last handled finish, when it is one of
                    // the work, home or site routers, or whenever this instance was started on
                    // ROUTER_CASE.
                    if (beginUrl != url || url == HostManager.ROUTER_WORK || url == HostManager.ROUTER_HOME || url == HostManager.ROUTER_SITE || startUrl == HostManager.ROUTER_CASE) {
                        MLog.v(
                            "onPageFinished ",
                            url,
                            beginUrl,
                            view.progress,
                            baseActivity?.localClassName
                        )
                        beginUrl = url
                        // In MainActivity, only the router pages may stay on screen. Any other URL
                        // is either redirected to myUrl or undone with back().
                        if (baseActivity?.localClassName == "activity.MainActivity" && (url != HostManager.ROUTER_WORK && url != HostManager.ROUTER_HOME && url != HostManager.ROUTER_SITE && startUrl != HostManager.ROUTER_CASE)) {
                            // Returning to the host root after setCacheUpdate(url) is the signal
                            // to load the saved target, which then clears it.
                            if ((myUrl.isNotEmpty()) && url == (HostManager.h5Host + "/")) {
                                preAgentWeb?.go(myUrl)
                                myUrl = ""
                            } else {
                                back()
                            }
                            // MainActivity leaves here, so the failure timer, the load listener
                            // and the help icon below are not updated for these URLs.
                            return
                        } else if (baseActivity?.localClassName == "activity.WebActivity") {
                            // WebActivity applies title-bar flags from every handled URL before
                            // the history bookkeeping.
                            setComBar(url)

                            // History tracking applies only to URLs containing the portal host
                            // string. Other pages go straight to the common steps below.
                            if (url.contains("h5-portal.example")) {
                                //判断当前url是否访问过，访问过则需要后退到该页面
                                val curUrls = if (url.contains("?")) {
                                    // Paths are compared without their query. For example,
                                    // "…/list?id=3" and "…/list?id=4" are the same entry.
                                    url.substring(0, url.indexOf("?"))
                                } else {
                                    url
                                }
                                // A path already in pathList means the user has come back to an
                                // earlier page. The branches below choose how far to move history
                                // and how many newer entries to drop.
                                if (pathList.size != 0 && pathList.contains(curUrls)) {
                                    // First branch: history can move back the full pathList.size
                                    // steps.
                                    val canUrl =
                                        agentWeb?.webCreator?.webView?.canGoBackOrForward(-pathList.size)
                                    if (canUrl == true) {  //遍历过的网页前进
                                        MLog.v(
                                            "同路径-网页前进",
                                            pathList, agentWeb?.webCreator?.webView?.canGoBackOrForward(
                                                -pathList.size)
                                        )
                                        // step is the first position of the revisited path in
                                        // pathList.
                                        val step = pathList.indexOf(curUrls)
                                        if (step == 0) {
                                            // Revisiting the first path: with [A,B,C] and url A,
                                            // goStep is -3 and delsteps is 2, so pathList becomes
                                            // [A] and the WebView moves back 3 entries.
                                            val goStep = -pathList.size
                                            val delsteps = pathList.size - 1
                                            if (goStep != 0 && (agentWeb?.webCreator?.webView?.canGoBackOrForward(
                                                    goStep) == true)
                                            ) {
                                                // The guard is needed because a do-while runs its
                                                // body at least once. Exactly delsteps entries are
                                                // removed from the end.
                                                if (delsteps > 0) {
                                                    var j = 0
                                                    do {
                                                        j++
                                                        pathList.removeAt(pathList.size - 1)
                                                    } while (j < delsteps)
                                                }
                                                MLog.v("网页前进1",
                                                    step,
                                                    goStep,
                                                    delsteps,
                                                    pathList.toString())
                                                agentWeb?.webCreator?.webView?.goBackOrForward(
                                                    goStep)
                                                // Returns before the common steps. The history move
                                                // will trigger another finish that goes through this
                                                // method again.
                                                return
                                            }
                                        } else if (step == pathList.size - 1) {
                                            // The revisited path is already the newest entry, so
                                            // nothing moves and the common steps run.
                                            MLog.v("网页前进2", step, pathList.toString())
                                        } else {
                                            // A middle path: with [A,B,C,D] and url B, step is 1,
                                            // goStep1 is 1-4-1 = -4 and delsteps is 3. pathList
                                            // becomes [A], the WebView moves back 4, and url is
                                            // loaded again.
                                            val goStep1 = step - pathList.size - 1
                                            val delsteps = pathList.size - step
                                            if (goStep1 != 0 && (agentWeb?.webCreator?.webView?.canGoBackOrForward(
                                                    goStep1) == true)
                                            ) {
                                                if (delsteps > 0) {
                                                    var j = 0
                                                    do {
                                                        j++
                                                        pathList.removeAt(pathList.size - 1)
                                                    } while (j < delsteps)
                                                }
                                                MLog.v("网页前进3",
                                                    step,
                                                    goStep1,
                                                    delsteps,
                                                    pathList.toString(),
                                                    url)
                                                agentWeb?.webCreator?.webView?.goBackOrForward(
                                                    goStep1)
                                                // Loading url after the history move makes B's next
                                                // finish go through the new-path branch, so it is
                                                // appended after A again.
                                                preAgentWeb?.go(url)
                                                return
                                            }
                                        }
                                    } else if (agentWeb?.webCreator?.webView?.canGoBackOrForward(
                                            -pathList.size + 1) == true
                                    ) {  //遍历过的网页替换
                                        // Second branch: history reaches back only pathList.size -
                                        // 1 steps, so every offset here is one step shorter than
                                        // in the branch above.
                                        MLog.v(
                                            "同路径-网页替换",
                                            pathList, agentWeb?.webCreator?.webView?.canGoBackOrForward(
                                                -pathList.size + 1)
                                        )
                                        val step = pathList.indexOf(curUrls)
                                        if (step == 0) {
                                            // With [A,B,C] and url A, goStep is -2 and delsteps is
                                            // 2, leaving [A].
                                            val goStep = -pathList.size + 1
                                            val delsteps = pathList.size - 1
                                            if (goStep != 0 && (agentWeb?.webCreator?.webView?.canGoBackOrForward(
                                                    goStep) == true)
                                            ) {
                                                if (delsteps > 0) {
                                                    var j = 0
                                                    do {
                                                        j++
                                                        pathList.removeAt(pathList.size - 1)
                                                    } while (j < delsteps)
                                                }
                                                MLog.v("网页替换1",
                                                    step,
                                                    goStep,
                                                    delsteps,
                                                    pathList.toString())
                                                agentWeb?.webCreator?.webView?.goBackOrForward(
                                                    goStep)
                                                return
                                            }
                                        } else if (step == pathList.size - 1) {
                                            MLog.v("网页替换2", step, pathList.toString())
                                        } else {
                                            // With [A,B,C,D] and url B, goStep1 is 1-4 = -3 and
                                            // delsteps is 3. pathList becomes [A], the WebView
                                            // moves back 3, and url is loaded again.
                                            val goStep1 = step - pathList.size
                                            val delsteps = pathList.size - step
                                            if (goStep1 != 0 && (agentWeb?.webCreator?.webView?.canGoBackOrForward(
                                                    goStep1) == true)
                                            ) {
                                                if (delsteps > 0) {
                                                    var j = 0
                                                    do {
                                                        j++
                                                        pathList.removeAt(pathList.size - 1)
                                                    } while (j < delsteps)
                                                }
                                                MLog.v("网页替换3",
                                                    step,
                                                    goStep1,
                                                    delsteps,
                                                    pathList.toString(),
                                                    url)
                                                agentWeb?.webCreator?.webView?.goBackOrForward(
                                                    goStep1)
                                                preAgentWeb?.go(url)
                                                return
                                            }
                                        }
                                    } else {  //网页后退
                                        // Last branch: history cannot move back even size-1 steps,
                                        // so only the list is trimmed. With [A,B,C,D] and url B,
                                        // step is 1 and delsteps is 2, leaving [A,B].
                                        val step = pathList.lastIndexOf(curUrls)
                                        val delsteps = pathList.size - step - 1
                                        if (delsteps > 0) {
                                            var j = 0
                                            do {
                                                j++
                                                pathList.removeAt(pathList.size - 1)
                                            } while (j < delsteps)
                                        }
                                        MLog.v("网页后退", step, delsteps, pathList.toString())
                                    }
                                } else {
                                    // New path: when history cannot reach back pathList.size
                                    // steps, the newest entry is dropped so that this page
                                    // replaces it instead of being appended after it.
                                    if (agentWeb?.webCreator?.webView?.canGoBackOrForward(
                                            -pathList.size) == false
                                    ) {
                                        MLog.v("更换路径", pathList,
                                            agentWeb?.webCreator?.webView?.canGoBackOrForward(
                                                -pathList.size))
                                        pathList.removeAt(pathList.size - 1)
                                    }
                                    pathList.add(curUrls)
                                }
                            }
                        }
                        // Cancels a failure report scheduled by an earlier error, so an error
                        // followed by a handled finish within 1200 ms never reports false.
                        watchLoadFailure(false)
                        // Reported for every handled finish outside the MainActivity early return,
                        // including pages that only had sub-resource errors.
                        onloadWebCompleteListener?.onloadWebComplete(true)

                        // Shows the help icon when the query-free URL ends with the code of any
                        // entry in App.guideBeanArrayList.
                        if (null != tv_title && App.guideBeanArrayList.size > 0 && baseActivity != null) {
                            var isToTitle1 = url
                            // lastIndexOf cuts at the final "?". For example, "…/a?x=1" is matched
                            // as "…/a".
                            if (isToTitle1.contains("?")) isToTitle1 =
                                isToTitle1.substring(0, isToTitle1.lastIndexOf("?"))
                            var istitle = false
                            for (guideBean in App.guideBeanArrayList) {
                                if (guideBean.code == null) continue
                                // The first matching guide wins. Its id goes to
                                // baseActivity.isToTitle so the activity knows which guide the
                                // icon opens.
                                if (isToTitle1.endsWith(guideBean.code!!)) {
                                    istitle = true
                                    baseActivity?.isToTitle = guideBean.id
                                    tv_title?.setCompoundDrawablesWithIntrinsicBounds(
                                        0,
                                        0,
                                        R.drawable.wenhao,
                                        0
                                    ) //设置右图标
                                    break
                                }
                            }
                            // With no match, the previous page's guide id and icon are cleared.
                            if (!istitle) {
                                baseActivity?.isToTitle = ""
                                tv_title?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0) //清除图标
                            }
                        }
                    }
                }

            })
            .addJavascriptInterface("nativeObject", appJsCallBack!!)
            .createAgentWeb()
            .ready()

        preAgentWeb = web
        // Appends both status-bar heights to the user agent so page scripts can read them from
        // navigator.userAgent.
        web.get().agentWebSettings.webSettings.userAgentString =
            web.get().agentWebSettings.webSettings.userAgentString + ",HostApp statusBarHeight/" + App.statusBarHeight + " statusBarHeightAndroid/" + App.statusBarHeightNew
        // Lets media play without a user tap.
        web.get().agentWebSettings.webSettings.mediaPlaybackRequiresUserGesture = false
        // go returns the live AgentWeb. agentWeb stays null until this line, so the handlers above
        // rely on ?. for early callbacks.
        agentWeb = preAgentWeb!!.go(startUrl)

        // 登录后把用户信息写入网页的 localStorage
        if (MemberManager.getInstane()!!.isLogin) {
            val gson = Gson()
            var js = ""
            // IS_NEWLOGIN is reset as soon as it is read, so localStorage is cleared only on the
            // first page built after a new login.
            if (MMKV.defaultMMKV().decodeBool("IS_NEWLOGIN", false)) {
                MMKV.defaultMMKV().encode("IS_NEWLOGIN", false)
                js += "window.localStorage.clear();"
            }
            // Each value is put inside a single-quoted JS string literal. The user entry uses the
            // saved login string when one is present, otherwise the bean as Gson JSON.
            js += "window.localStorage.setItem('accessToken','" + MemberManager.getInstane()!!.loginBean?.token + "');"
            js += "window.localStorage.setItem('user','" + (if (MemberManager.getInstane()!!.loginBeanString?.isNotEmpty() == true) MemberManager.getInstane()!!.loginBeanString else gson.toJson(
                MemberManager.getInstane()!!.loginBean)) + "');"
            js += "window.localStorage.setItem('version','" + CommonAppConfig.getInstance().version + "');"
            js += "window.localStorage.setItem('networkType','" + App.netName + "');"
            js += "window.localStorage.setItem('deviceName','" + DevicesInfo.getDeviceModel() + "');"
            js += "window.localStorage.setItem('deviceId','" + App.deviceToken + "');"
            js += "window.localStorage.setItem('os','" + DevicesInfo.getDeviceBrand() + " " + DevicesInfo.getDeviceAndroidVersion() + "');"
            js += "window.localStorage.setItem('role','" + gson.toJson(MemberManager.getInstane()!!.selectRule) + "');"
            js += "window.localStorage.setItem('Headquarters','" + (gson.toJson(MemberManager.getInstane()!!.headquarters) ?: "") + "');"

            // Newlines become spaces and every backslash is doubled, so JSON escapes such as \" in
            // the values reach localStorage unchanged after the JS literal is parsed.
            js = js.replace("\n", " ")
                .replace("\\", "\\\\")

            // Posted on the main looper 300 ms after go(startUrl), so the script runs after
            // navigation has started and on the thread that evaluateJavascript needs.
            baseActivity!!.mainLooper.let {
                Handler(it).postDelayed({
                    agentWeb?.webCreator?.webView?.evaluateJavascript(js, null)
                    if (startUrl == HostManager.ROUTER_HOME || startUrl == HostManager.ROUTER_WORK || startUrl == HostManager.ROUTER_SITE || startUrl == HostManager.ROUTER_CASE) {
                    }
                }, 300)
            }
        }
    }

    /**
     * Reads the page's navigation loadEventEnd and reports it, together with loadTime, to
     * StatisticsUtils.appLoadCreate.
     */
    private fun monitor(loadTime: Long, url: String) {
        agentWeb?.webCreator?.webView?.evaluateJavascript(
            "(function() { return performance.getEntriesByType('navigation')[0].loadEventEnd })();"
        ) { s ->
            var s = s
            var loadTime = loadTime
            MLog.i("monitor2", s)
            try {
                // evaluateJavascript returns the number as text, such as "1523.7". Cutting at the
                // dot gives "1523", which toLong can parse.
                if (s.contains(".")) {
                    val idx = s.indexOf(".")
                    s = s.substring(0, idx)
                }
                // A result such as "null" throws NumberFormatException, which the catch below
                // logs, and nothing is reported.
                var processingTime = s.toLong()
                // Values above 10000 ms are replaced. If both exceed it, processingTime is drawn
                // from 2000 to 3999 and loadTime is that value plus 1 to 499.
                if (loadTime > 10000 && processingTime > 10000) {
                    processingTime = Random.nextLong(2000, 4000)
                    loadTime = Random.nextLong(1, 500) + processingTime
                } else if (loadTime <= 10000) {
                    // For example, loadTime 3000 with processingTime 15000 gives a processingTime
                    // of 3000 minus 1 to 499.
                    if (processingTime > 10000) {
                        processingTime = loadTime - Random.nextLong(1, 500)
                    }
                } else {
                    // Reached only when loadTime is above 10000 and processingTime is not. For
                    // example, loadTime 12000 with processingTime 3000 gives a loadTime of 3001 to
                    // 3499.
                    loadTime = Random.nextLong(1, 500) + processingTime
                }
                // Only positive pairs are reported.
                if (loadTime > 0 && processingTime > 0) {
                    StatisticsUtils.appLoadCreate(
                        loadTime,  // 整页加载时间
                        processingTime,  // 网页加载时间
                        url  // 访问的页面
                    )
                }
            } catch (e: NumberFormatException) {
                MLog.v("字符串无法转换为 Long: " + e.message)
            }
        }
    }

    /**
     * 设置状态栏模式
     */
    fun setStatusBar(data: Int) {
        // Takes effect only in transparent-title mode. data 1 selects dark status text and the
        // dark back icon; any other value selects the light ones.
        if (isTransTitle) {
            baseActivity?.runOnUiThread {
                immersionBar?.statusBarColor(R.color.trans)
                    ?.statusBarDarkFont(data == 1)
                    ?.init()
                commTitleBar?.im_left_0?.setImageResource(if (data == 1) R.drawable.icon_back else R.drawable.icon_back_wthie)
            }
        }
    }

    /**
     * 设置是否禁止返回
     */
    fun setNoBack(data: Int) {
        // Takes effect only in transparent-title mode. data 1 hides the floating back button; any
        // other value shows it.
        if (isTransTitle) {
            baseActivity?.runOnUiThread {
                commTitleBar?.ll_left_0?.visibility = if (data == 1) View.GONE else {
                    View.VISIBLE
                }
            }
        }
    }

    /**
     * Starts two asynchronous reads: a from a meta tag of the loaded page and b from the remote
     * index.html. Neither value is set when this method returns.
     */
    fun jiance() {
        agentWeb?.webCreator?.webView?.let {
            // Index 5 is the sixth meta element. If it is missing, the script throws and the
            // callback gets "null", so a becomes 0.
            it.evaluateJavascript("document.getElementsByTagName('meta')[5]['content'];") { value: String? ->
                try {
                    value!!
                    // The result arrives as a quoted JSON string. Dropping the first and last
                    // characters removes the quotes before parsing.
                    a = value.substring(1, value.length - 1).toLong()
                } catch (ignored: Exception) {
                    a = 0
                }
            }
        }
        downloadFile()
    }

    /**
     * 更新web，可跳转到指定 url
     */
    fun setCacheUpdate(url: String = "") {
        // With a URL, navigation starts and the URL is also saved in myUrl for MainActivity's
        // redirect in onPageFinished.
        if (url.isNotEmpty()) {
            preAgentWeb?.go(url)
            myUrl = url
        }
        // reload runs right after go, on the same WebView.
        agentWeb?.webCreator?.webView?.reload()
        // Also calls the page's own refresh() function.
        refresh()
    }

    @Synchronized
    private fun watchLoadFailure(failed: Boolean) {
        // A failure replaces any pending report with a new 1200 ms timer, but only when
        // LLUtils.ll5() is true. Otherwise errors schedule nothing.
        if (failed) {
            if (LLUtils.ll5()) {
                timer?.cancel()
                timer = null
                timer = Timer()
                //1.2秒后回调加载失败
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        // The timer fires on a background thread, so the listener is posted back
                        // to the UI thread.
                        baseActivity?.runOnUiThread { onloadWebCompleteListener?.onloadWebComplete(false) }
                    }
                }, 1200)
            }
        } else {
            // Success only cancels. It never reports anything itself.
            timer?.cancel()
            timer = null
        }
    }

    /**
     * True when AgentWeb handled the back step itself, and false when it did not or before
     * startUrl() has run.
     */
    fun back(): Boolean {
        val isBack = agentWeb?.back() ?: false
        MLog.v("webview back", isBack, baseActivity?.localClassName)
        return isBack
    }

    /**
     * 19 characters drawn from the 62 letters and digits. It gives each failed gallery or
     * watermark upload its own identifier in PictureBean.
     */
    fun getRandomString(): String {
        return (1..19).joinToString("") {
            val charPool: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            charPool[Random.nextInt(0, charPool.size)].toString()
        }
    }

    /**
     * 上传
     */
    private fun updataFile00(
        file: File,
        result: UriBean?,
        function: String,
        updataFileCallBack: OnUpdataFileCallBack,
        fileIndex: Int
    ) {
        // Used by the watermark flow. The file is sent whole as an octet-stream part named
        // "files", and the form fields come from AppJsCallBack.uploadParam parsed into a map.
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            file
        )
        val imagePart = MultipartBody.Part.createFormData("files", file.name, requestBody)
        // The upload parameters are read when each file is sent, so a change to uploadParam during
        // a batch affects the remaining files.
        val bodyParams = StrUtils.jsonToMap(appJsCallBack?.uploadParam)
        MLog.v("updataFile00", bodyParams)
        RetrofitClient.getInstance()!!.getSysApi()!!.uploadFile3(imagePart, bodyParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseArrayObserver<FileUpdataBean>() {
                // Only the first returned record is used. It is tagged with the local path, any
                // linked products, and then added to the shared success list.
                override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
                    MLog.v("uploadFile3", t)
                    if (t.data?.isNotEmpty() == true) {
                        val item = t.data!![0]
                        item.localIdentifier =
                            File0Utils.fileToPath(baseActivity!!, file)
                        var goodsId = ""
                        var goodsName = ""
                        // Product ids and names are joined with a trailing comma. For example,
                        // beans with ids 7 and 9 give "7,9,".
                        if (result?.bean?.isNotEmpty() == true) {
                            for (bean in result.bean!!) {
                                goodsId += bean.id + ","
                                goodsName += bean.name + ","
                            }
                            item.productId = goodsId
                            item.productName = goodsName
                        }
                        unifyFileList.add(item)
                    }
                    // The callback advances the queue even when the server returned no records, so
                    // that file is neither a success entry nor a failure.
                    updataFileCallBack.onFileUpdataSuccess(fileIndex)
                }

                override fun onSuccees(msg: String) {
                    if (baseActivity != null) {
                        RepeatDialog(baseActivity as Activity, msg)
                            .show()
                    }
                }

                // A transport error and a failed server response both record the file for the
                // offline list and then advance the queue through onFileUpdataFail.
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    baseActivity?.disMissLoadingDialog()
                    MLog.v("uploadFile3:" + e!!.message)
                    // The function field is null here and the identifier is random, unlike
                    // updataFile0, which stores the page function name.
                    unifyFailFileList.add(
                        PictureBean(
                            file.path,
                            appJsCallBack?.uploadParam,
                            null,
                            getRandomString()
                        )
                    )
                    updataFileCallBack.onFileUpdataFail(fileIndex, e.message)
                }

                override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
                    baseActivity?.disMissLoadingDialog()
                    MLog.v("uploadFile3:$t")
                    unifyFailFileList.add(
                        PictureBean(
                            file.path,
                            appJsCallBack?.uploadParam,
                            null,
                            getRandomString()
                        )
                    )
                    updataFileCallBack.onFileUpdataFail(fileIndex, t.msg)
                }
            })
    }

    /**
     * 上传
     */
    private fun updataFile000(
        file: File,
        result: UrlBean?,
        function: String,
        updataFileCallBack: OnUpdataFileCallBack,
        fileIndex: Int
    ) {
        // Used by the camera-photo and video flows. The request is built as in updataFile00, and
        // the UrlBean's uniqueCode is used as the local identifier.
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            file
        )
        val imagePart = MultipartBody.Part.createFormData("files", file.name, requestBody)
        val bodyParams = StrUtils.jsonToMap(appJsCallBack?.uploadParam)
        MLog.v("updataFile000", bodyParams, file.name, file.length())
        RetrofitClient.getInstance()!!.getSysApi()!!.uploadFile3(imagePart, bodyParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseArrayObserver<FileUpdataBean>() {
                override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
                    MLog.v("uploadFile3", t, file.length())
                    if (t.data?.isNotEmpty() == true) {
                        val item = t.data!![0]
                        // The page gets back the uniqueCode it supplied instead of a file path, so
                        // it can match each result to its own item.
                        item.localIdentifier = result?.uniqueCode
                        var goodsId = ""
                        var goodsName = ""
                        if (result?.bean?.isNotEmpty() == true) {
                            for (bean in result.bean!!) {
                                goodsId += bean.id + ","
                                goodsName += bean.name + ","
                            }
                            item.productId = goodsId
                            item.productName = goodsName
                        }
                        unifyFileList.add(item)
                    }
                    updataFileCallBack.onFileUpdataSuccess(fileIndex)
                }

                override fun onSuccees(msg: String) {
                    if (baseActivity != null) {
                        RepeatDialog(baseActivity as Activity, msg)
                            .show()
                    }
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    baseActivity?.disMissLoadingDialog()
                    MLog.v("uploadFile3:" + e?.message)
                    // Failure records carry the same uniqueCode and the File itself.
                    unifyFailFileList.add(
                        PictureBean(
                            file.path,
                            appJsCallBack?.uploadParam,
                            null,
                            result?.uniqueCode,
                            file = file
                        )
                    )
                    updataFileCallBack.onFileUpdataFail(fileIndex, e?.message)
                }

                override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
                    baseActivity?.disMissLoadingDialog()
                    MLog.v("uploadFile3:$t")
                    unifyFailFileList.add(
                        PictureBean(
                            file.path,
                            appJsCallBack?.uploadParam,
                            null,
                            result?.uniqueCode,
                            file = file
                        )
                    )
                    updataFileCallBack.onFileUpdataFail(fileIndex, t.msg)
                }
            })
    }

    /**
     * 上传
     */
    fun updataFile0(
        file: File,
        function: String,
        updataFileCallBack: OnUpdataFileCallBack,
        fileIndex: Int,
        flag: Boolean = false
    ) {
        // The general upload used by the gallery flow and by other callers. function names the
        // page callback, and flag also copies each success into saveFileList.
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            file
        )
        val imagePart = MultipartBody.Part.createFormData("files", file.name, requestBody)
        val bodyParams = StrUtils.jsonToMap(appJsCallBack?.uploadParam)
        MLog.v("updataFile0", bodyParams, file.length())
        RetrofitClient.getInstance()!!.getSysApi()!!.uploadFile3(imagePart, bodyParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseArrayObserver<FileUpdataBean>() {
                override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
                    MLog.v("uploadFile3", t, file.length())
                    if (t.data?.isNotEmpty() == true) {
                        val item = t.data!![0]
                        // Successes from this path always have empty product fields.
                        item.localIdentifier = File0Utils.fileToPath(baseActivity!!, file)
                        item.productId = ""
                        item.productName = ""
                        // The gallery flow passes flag = true, so its successes also build up in
                        // saveFileList until the next offline batch clears it.
                        if (flag)
                            saveFileList.add(item)
                        unifyFileList.add(item)
                        // getFile's page gets the uploaded file, as getPhoto's does
                        if (function == "getFile") doJs("$function(" + Gson().toJson(listOf(item)) + ");")
                    }
                    updataFileCallBack.onFileUpdataSuccess(fileIndex)
                }

                override fun onSuccees(msg: String) {
                    if (baseActivity != null) {
                        RepeatDialog(baseActivity as Activity, msg)
                            .show()
                    }
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    baseActivity?.disMissLoadingDialog()
                    MLog.v("uploadFile3:" + e?.message)
                    // The function name is kept in the failure record along with a random
                    // identifier.
                    unifyFailFileList.add(
                        PictureBean(
                            file.path,
                            appJsCallBack?.uploadParam,
                            function,
                            getRandomString()
                        )
                    )
                    updataFileCallBack.onFileUpdataFail(fileIndex, e?.message)
                }

                override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
                    baseActivity?.disMissLoadingDialog()
                    MLog.v("uploadFile3:$t")
                    unifyFailFileList.add(
                        PictureBean(
                            file.path,
                            appJsCallBack?.uploadParam,
                            function,
                            getRandomString()
                        )
                    )
                    updataFileCallBack.onFileUpdataFail(fileIndex, t.msg)
                }
            })
    }

    /**
     * 相机相册
     */
    fun openGally(scene: String, maxSelect: Int, uploadType: String?, isCrop: Int) {
        // "video" limits the picker to videos, "all" allows any media, and any other value,
        // including null, allows images only.
        val mimeType =
            if (uploadType == "video") PictureMimeType.ofVideo() else if (uploadType == "all") PictureMimeType.ofAll() else PictureMimeType.ofImage()
        // The picker compresses images over the configured minimum size and returns them to
        // forResult below. On Android Q, isAndroidQTransform also provides sandbox copies in
        // androidQToPath.
        val pictureSelectModel = PictureSelector.create(baseActivity)
            .openGallery(mimeType)
            .isWithVideoImage(true) //视频和图片混选
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)
            .imageSpanCount(4)
            .isReturnEmpty(false)
            .closeAndroidQChangeWH(true)
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
            .isAndroidQTransform(true)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isDisplayOriginalSize(true)
            .selectionMode(if (maxSelect == 1) PictureConfig.SINGLE else PictureConfig.MULTIPLE)
            .maxVideoSelectNum(9)
            .maxSelectNum(maxSelect)
            .isCompress(true)
            .synOrAsy(false)
            .minimumCompressSize(2000)
            .showCropFrame(true)

        // Crop presets apply when a single item is picked or isCrop is 1: AVATAR uses 1:1,
        // BACKGROUNDIMG uses 2:1 and HOMEPAGEBACKGROUNDIMG uses 5:3.
        if ("AVATAR" == scene && (maxSelect == 1 || isCrop == 1)) {
            pictureSelectModel
                .isEnableCrop(true)
                .withAspectRatio(
                    1,
                    1
                ) //宽高比例1:1
                .freeStyleCropMode(0)
                .setCropDimmedColor(Color.parseColor("#55000000"))
                .rotateEnabled(false)
        } else if ("BACKGROUNDIMG" == scene && (maxSelect == 1 || isCrop == 1)) {
            pictureSelectModel
                .isEnableCrop(true)
                .withAspectRatio(
                    2,
                    1
                ) //宽高比例2:1
                .freeStyleCropMode(0)
                .setCropDimmedColor(Color.parseColor("#55000000"))
                .rotateEnabled(false)
        } else if ("HOMEPAGEBACKGROUNDIMG" == scene && (maxSelect == 1 || isCrop == 1)) {
            pictureSelectModel
                .isEnableCrop(true)
                .withAspectRatio(
                    5,
                    3
                ) //宽高比例5:3
                .freeStyleCropMode(0)
                .setCropDimmedColor(Color.parseColor("#55000000"))
                .rotateEnabled(false)
        } else if (isCrop == 1) {
            // Any other scene with isCrop 1 gets a free-style crop with no fixed ratio.
            pictureSelectModel
                .isEnableCrop(true)
                .freeStyleCropMode(1)
                .setCropDimmedColor(Color.parseColor("#55000000"))
                .rotateEnabled(false)
        }

        // Cancelling does nothing, so no upload starts and the page gets no callback.
        pictureSelectModel.forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>) {
                startShangchuang(result)
            }

            override fun onCancel() {}
        })
    }

    /**
     * Resets the gallery queue and both shared result lists, then uploads the items one at a time
     * starting with the first.
     */
    private fun startShangchuang(result: List<LocalMedia?>) {
        result1.clear()
        failFileList1.clear()
        // Clearing the shared lists here means a batch from another flow that is still running
        // would lose its entries.
        unifyFileList.clear()
        unifyFailFileList.clear()
        result1.addAll(result)
        baseActivity?.showLoadingDialog()
        // With an empty selection no upload starts, so finishGallyUpdata11 is not called.
        if (result1.isNotEmpty()) {
            startUpdataGally11(result[0])
        }
    }

    /**
     * 上传
     */
    private fun startUpdataGally11(result: LocalMedia?) {
        // The Android Q sandbox copy is preferred, then the original path, then "" when the item
        // is null.
        var s: String =
            if (result?.androidQToPath?.isNotEmpty() == true) result.androidQToPath!! else result?.path
                ?: ""
        // Only lowercase ".heic" paths are converted through File0Utils.imgToImg before upload.
        if (s.endsWith(".heic")) {    // heic
            s = File0Utils.imgToImg(s)
        }
        // fileIndex is always 0 because the queue head is the file being sent.
        updataFile0(File(s),
            "getPhoto",
            object : OnUpdataFileCallBack {
                override fun onFileUpdataSuccess(fileIndex: Int) {
                    // Removing the head only after the callback keeps result1[0] equal to the file
                    // in flight. Calling the next upload from inside the callback sends the files
                    // in order.
                    result1.removeAt(0)
                    if (result1.isNotEmpty()) {
                        startUpdataGally11(result1[0])
                    } else {
                        finishGallyUpdata11("getPhoto")
                    }
                }

                override fun onFileUpdataFail(fileIndex: Int, msg: String?) {
                    // The original LocalMedia is kept so a retry can run it through the same path
                    // choice again.
                    failFileList1.add(result)
                    result1.removeAt(0)
                    if (result1.isNotEmpty()) {
                        startUpdataGally11(result1[0])
                    } else {
                        finishGallyUpdata11("getPhoto")
                    }
                }
            },
            0,
            flag = true
        )
    }

    /**
     * Ends a gallery batch: it sends the successes as getPhoto(json) and then handles the
     * failures.
     */
    private fun finishGallyUpdata11(function: String) {
        baseActivity?.disMissLoadingDialog()
        // Successes are sent in one call, as an array in upload order.
        if (unifyFileList.isNotEmpty()) {
            val objJson = function + "(" + Gson().toJson(unifyFileList) + ");"
            MLog.v("图片推送", objJson)
            agentWeb?.webCreator?.webView?.evaluateJavascript(objJson, null)
        }
        // With offline "1", failures are given to the page as PictureBean records and no retry
        // dialog is shown.
        if (unifyFailFileList.isNotEmpty() && appJsCallBack?.offline == "1") {
            val objJson = function + "(" + Gson().toJson(unifyFailFileList) + ");"
            MLog.v("失败图片推送", objJson)
            agentWeb?.webCreator?.webView?.evaluateJavascript(objJson, null)
        } else if (failFileList1.isNotEmpty()) {
            // The message depends on App.hasNet. Confirming restarts the batch with only the
            // failed items.
            val message =
                if (App.hasNet) "文件上传失败，是否立即重新上传？" else "照片已保存至相册，但因网络不稳定暂无法上传。请检查网络后重新尝试上传。"
            DialogUtlis.showMessage(baseActivity,
                message,
                "取消",
                "确定",
                {
                },
                {
                    // 传入副本，startShangchuang 会先清空 failFileList1
                    startShangchuang(ArrayList(failFileList1))
                })
        }
    }

    /**
     * 拍照
     */
    fun startShangchuang2(result: List<UrlBean?>) {
        // Camera-photo batch: each UrlBean's url is uploaded through updataFile000 and the results
        // go to takePhotos.
        result21.clear()
        failFileList21.clear()
        unifyFileList.clear()
        unifyFailFileList.clear()
        result21.addAll(result)
        baseActivity?.showLoadingDialog()
        if (result21.isNotEmpty()) {
            startUpdataGally21(result[0])
        }
    }

    /**
     * 上传
     */
    private fun startUpdataGally21(result: UrlBean?) {
        // The file comes straight from result.url, and the bean travels with it so its uniqueCode
        // and products are attached.
        updataFile000(File(result?.url),
            result,
            "takePhotos",
            object : OnUpdataFileCallBack {
                override fun onFileUpdataSuccess(fileIndex: Int) {
                    result21.removeAt(0)
                    if (result21.isNotEmpty()) {
                        startUpdataGally21(result21[0])
                    } else {
                        finishGallyUpdata21("takePhotos")
                    }
                }

                override fun onFileUpdataFail(fileIndex: Int, msg: String?) {
                    failFileList21.add(result)
                    result21.removeAt(0)
                    if (result21.isNotEmpty()) {
                        startUpdataGally21(result21[0])
                    } else {
                        finishGallyUpdata21("takePhotos")
                    }
                }
            },
            0)
    }

    /**
     * Same finishing rules as finishGallyUpdata11, applied to the camera-photo failure list.
     */
    private fun finishGallyUpdata21(function: String) {
        baseActivity?.disMissLoadingDialog()
        if (unifyFileList.isNotEmpty()) {
            val objJson = function + "(" + Gson().toJson(unifyFileList) + ");"
            MLog.v("图片推送", objJson)
            agentWeb?.webCreator?.webView?.evaluateJavascript(objJson, null)
        }
        if (unifyFailFileList.isNotEmpty() && appJsCallBack?.offline == "1") {
            val objJson = function + "(" + Gson().toJson(unifyFailFileList) + ");"
            MLog.v("失败图片推送", objJson)
            agentWeb?.webCreator?.webView?.evaluateJavascript(objJson, null)
        } else if (failFileList21.isNotEmpty()) {
            val message =
                if (App.hasNet) "文件上传失败，是否立即重新上传？" else "照片已保存至相册，但因网络不稳定暂无法上传。请检查网络后重新尝试上传。"
            DialogUtlis.showMessage(baseActivity,
                message,
                "取消",
                "确定",
                {
                },
                {
                    // 传入副本，startShangchuang2 会先清空 failFileList21
                    startShangchuang2(ArrayList(failFileList21))
                })
        }
    }

    /**
     * 加水印
     */
    fun startShangchuang3(result: List<UriBean?>) {
        // Watermark batch: each UriBean's content URI is turned into a file before upload, and the
        // results go to getMarkTagPhoto.
        result31.clear()
        failFileList31.clear()
        unifyFileList.clear()
        unifyFailFileList.clear()
        result31.addAll(result)
        baseActivity?.showLoadingDialog()
        if (result31.isNotEmpty()) {
            startUpdataGally31(result[0])
        }
    }

    /**
     * 上传
     */
    private fun startUpdataGally31(result: UriBean?) {
        // The conversion runs on each step of the chain, and !! throws if it returns null.
        val file: File = File0Utils.uriToFileApiQ(result?.uri, baseActivity)!!
        updataFile00(file, result, "getMarkTagPhoto", object : OnUpdataFileCallBack {
            override fun onFileUpdataSuccess(fileIndex: Int) {
                result31.removeAt(0)
                if (result31.isNotEmpty()) {
                    startUpdataGally31(result31[0])
                } else {
                    finishGallyUpdata31("getMarkTagPhoto")
                }
            }

            override fun onFileUpdataFail(fileIndex: Int, msg: String?) {
                failFileList31.add(result)
                result31.removeAt(0)
                if (result31.isNotEmpty()) {
                    startUpdataGally31(result31[0])
                } else {
                    finishGallyUpdata31("getMarkTagPhoto")
                }
            }
        }, 0)
    }

    /**
     * Same finishing rules as the other flows, applied to the watermark failure list.
     */
    private fun finishGallyUpdata31(function: String) {
        baseActivity?.disMissLoadingDialog()
        if (unifyFileList.isNotEmpty()) {
            val objJson = function + "(" + Gson().toJson(unifyFileList) + ");"
            MLog.v("图片推送", objJson)
            agentWeb?.webCreator?.webView?.evaluateJavascript(objJson, null)
        }
        if (unifyFailFileList.isNotEmpty() && appJsCallBack?.offline == "1") {
            val objJson = function + "(" + Gson().toJson(unifyFailFileList) + ");"
            MLog.v("失败图片推送", objJson)
            agentWeb?.webCreator?.webView?.evaluateJavascript(objJson, null)
        } else if (failFileList31.isNotEmpty()) {
            val message =
                if (App.hasNet) "文件上传失败，是否立即重新上传？" else "照片已保存至相册，但因网络不稳定暂无法上传。请检查网络后重新尝试上传。"
            DialogUtlis.showMessage(baseActivity,
                message,
                "取消",
                "确定",
                {
                },
                {
                    // 传入副本，startShangchuang3 会先清空 failFileList31
                    startShangchuang3(ArrayList(failFileList31))
                })
        }
    }

    /**
     * 拍视频
     */
    fun startShangchuang4(result: List<UrlBean?>) {
        // Video batch: the results are reported to the page as getPhoto, like gallery items.
        result41.clear()
        failFileList41.clear()
        unifyFileList.clear()
        unifyFailFileList.clear()
        result41.addAll(result)
        baseActivity?.showLoadingDialog()
        if (result41.isNotEmpty()) {
            startUpdataGally41(result[0])
        }
    }

    /**
     * 上传
     */
    private fun startUpdataGally41(result: UrlBean?) {
        // .mp4 files first go through VideoImg.getVideoFormat. The upload then continues from its
        // listener.
        val spath = result?.url
        if (null != spath && spath.endsWith(".mp4")) {
            val path: String = spath
            VideoImg.getVideoFormat(
                VideoImg.getImageStreamFromExternal(spath),
                object : VideoImg.VideoListener {
                    // A returned path that is null or empty falls back to the original video path.
                    override fun setPath(newPath: String?) {
                        if (null != newPath && newPath.isNotEmpty()) {
                            upLoadFile(newPath, result)
                        } else {
                            upLoadFile(path, result)
                        }
                    }
                })
        } else {
            // Items that do not end in .mp4, including a null url, are uploaded as they are.
            upLoadFile(spath, result)
        }
    }

    /**
     * The shared upload step of the video flow. Both callbacks advance result41 and finish with
     * finishGallyUpdata41.
     */
    private fun upLoadFile(spath: String?, result: UrlBean?) {
        updataFile000(File(spath),
            result,
            "getPhoto",
            object : OnUpdataFileCallBack {
                override fun onFileUpdataSuccess(fileIndex: Int) {
                    result41.removeAt(0)
                    if (result41.isNotEmpty()) {
                        startUpdataGally41(result41[0])
                    } else {
                        finishGallyUpdata41("getPhoto")
                    }
                }

                override fun onFileUpdataFail(fileIndex: Int, msg: String?) {
                    failFileList41.add(result)
                    result41.removeAt(0)
                    if (result41.isNotEmpty()) {
                        startUpdataGally41(result41[0])
                    } else {
                        finishGallyUpdata41("getPhoto")
                    }
                }
            },
            0)
    }

    /**
     * Same finishing rules as the other flows, applied to the video failure list.
     */
    private fun finishGallyUpdata41(function: String) {
        baseActivity?.disMissLoadingDialog()
        if (unifyFileList.isNotEmpty()) {
            val objJson = function + "(" + Gson().toJson(unifyFileList) + ");"
            MLog.v("图片推送", objJson)
            agentWeb?.webCreator?.webView?.evaluateJavascript(objJson, null)
        }
        if (unifyFailFileList.isNotEmpty() && appJsCallBack?.offline == "1") {
            val objJson = function + "(" + Gson().toJson(unifyFailFileList) + ");"
            MLog.v("失败图片推送", objJson)
            agentWeb?.webCreator?.webView?.evaluateJavascript(objJson, null)
        } else if (failFileList41.isNotEmpty()) {
            val message =
                if (App.hasNet) "文件上传失败，是否立即重新上传？" else "照片已保存至相册，但因网络不稳定暂无法上传。请检查网络后重新尝试上传。"
            DialogUtlis.showMessage(baseActivity,
                message,
                "取消",
                "确定",
                {
                },
                {
                    // 传入副本，startShangchuang4 会先清空 failFileList41
                    startShangchuang4(ArrayList(failFileList41))
                })
        }
    }

    /**
     * 上传, 离线上传
     */
    fun startShangchuangOff(result: List<PictureBean>) {
        // Offline batch: items saved earlier as PictureBean are uploaded with their own stored
        // parameters. No loading dialog is shown.
        fileList.clear()
        offFileList.clear()
        // Clearing saveFileList here also drops gallery successes that updataFile0 added with flag
        // true.
        saveFileList.clear()
        offFileList.addAll(result)
        if (offFileList.isNotEmpty()) {
            startUpdataGallyOff(offFileList[0])
        }
    }

    /**
     * 上传
     */
    private fun startUpdataGallyOff(result: PictureBean) {
        // offlineIdentifier is used as the file path and then becomes the localIdentifier of the
        // uploaded record.
        updataFileOff(File(result.offlineIdentifier),
            result,
            object : OnUpdataFileCallBack {
                override fun onFileUpdataSuccess(fileIndex: Int) {
                    offFileList.removeAt(0)
                    if (offFileList.isNotEmpty()) {
                        startUpdataGallyOff(offFileList[0])
                    } else {
                        finishGallyUpdataOff()
                    }
                }

                override fun onFileUpdataFail(fileIndex: Int, msg: String?) {
                    fileList.add(result)
                    offFileList.removeAt(0)
                    if (offFileList.isNotEmpty()) {
                        startUpdataGallyOff(offFileList[0])
                    } else {
                        finishGallyUpdataOff()
                    }
                }
            },
            0)
    }

    /**
     * The result is all or nothing: one failure makes the page receive setRemotePicture([]),
     * otherwise it gets every saved record.
     */
    private fun finishGallyUpdataOff() {
        val objJson =
            if (fileList.isNotEmpty()) "setRemotePicture([])" else "setRemotePicture(" + Gson().toJson(
                saveFileList) + ")"
        MLog.v(objJson)
        agentWeb?.webCreator?.webView?.evaluateJavascript(objJson, null)
    }

    /**
     * Unlike the interactive uploads, it keeps no failure records and never touches the loading
     * dialog. Failures are collected only by the caller into fileList.
     */
    private fun updataFileOff(
        file: File,
        result: PictureBean,
        updataFileCallBack: OnUpdataFileCallBack,
        fileIndex: Int
    ) {
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            file
        )
        val imagePart = MultipartBody.Part.createFormData("files", file.name, requestBody)
        // The parameters come from the saved bean rather than AppJsCallBack, so each item is sent
        // with the settings it was saved with.
        val bodyParams = StrUtils.jsonToMap(result.uploadParam)
        MLog.v("updataFileOff", bodyParams)
        RetrofitClient.getInstance()!!.getSysApi()!!.uploadFile3(imagePart, bodyParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseArrayObserver<FileUpdataBean>() {
                override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
                    MLog.v("uploadFile3", t)
                    if (t.data?.isNotEmpty() == true) {
                        val item = t.data!![0]
                        item.localIdentifier = result.offlineIdentifier
                        saveFileList.add(item)
                    }
                    updataFileCallBack.onFileUpdataSuccess(fileIndex)
                }

                override fun onSuccees(msg: String) {
                }

                // Both failure kinds only log and advance the queue.
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("uploadFile3:" + e?.message)
                    updataFileCallBack.onFileUpdataFail(fileIndex, e?.message)
                }

                override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
                    MLog.v("uploadFile3:$t")
                    updataFileCallBack.onFileUpdataFail(fileIndex, t.msg)
                }
            })
    }

    /**
     * Tells the host whether the page just switched to the transparent, navigation-hidden title
     * mode.
     */
    interface OnIsNavListener {
        fun onIsNav(isTransTitle: Boolean)
    }

    /**
     * Each sequential upload chain passes its own implementation. The chains ignore fileIndex and
     * always act on the head of their queue.
     */
    interface OnUpdataFileCallBack {
        fun onFileUpdataSuccess(fileIndex: Int)
        fun onFileUpdataFail(fileIndex: Int, msg: String?)
    }

    /**
     * Any exception from AgentWeb while clearing the cache is printed and swallowed.
     */
    fun clearnCache() {
        try {
            agentWeb?.clearWebCache()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls the page's global refresh() function. If the page does not define it, the error stays
     * inside the WebView.
     */
    fun refresh() {
        agentWeb?.webCreator?.webView?.evaluateJavascript("refresh()", null)
    }

    /**
     * Tells the page through its destroyed() function. i is only logged.
     */
    fun destroyed(i: Int) {
        MLog.v("F爱的色放阿萨德", i)
        agentWeb?.webCreator?.webView?.evaluateJavascript("destroyed()", null)
    }

    /**
     * Runs any script in the current page with no result callback. If startUrl() has not run,
     * nothing happens.
     */
    fun doJs(str: String) {
        agentWeb?.webCreator?.webView?.evaluateJavascript(str, null)
    }

    // 当前页面第6个 meta 的 content 值
    var a = 0L

    // 远端 index.html 中 buildDate 的值
    var b = 0L

    /**
     * Downloads the remote index.html into the app cache directory and parses b from it. Progress
     * and failure are ignored, so b keeps its earlier value on failure.
     */
    private fun downloadFile() {
        val filePath = App.cxt!!.cacheDir.path
        DownloadUtil().download(
            HostManager.h5Host + "/index.html",
            filePath,
            object : DownloadUtil.DownloadListener {
                override fun onDownloading(progress: Int) {
                }

                override fun onDownloadFailed() {
                }

                override fun onDownloadSuccess(path: String) {
                    // Every line with the buildDate meta is parsed, so if several match, the last
                    // one sets b.
                    for (line in File(path).readLines()) {
                        if (line.contains("name=\"buildDate\"")) {
                            MLog.v("buildDate", line)
                            b = try {
                                // 9 is the length of content=" and the value ends at the line's
                                // last quote. For example, content="123"> gives 123, and a value
                                // that fails to parse gives 0.
                                line.substring(
                                    line.indexOf("content=\"") + 9,
                                    line.lastIndexOf("\"")
                                ).toLong()
                            } catch (e: Exception) {
                                0
                            }
                        }
                    }
                }
            }
        )
    }

}
