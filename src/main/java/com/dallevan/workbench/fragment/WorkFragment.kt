/*
 * Hosts the work page in a web view managed by AgentWebUtils and passes native events into that
 * page's JavaScript. initView shows a loading state and starts the URL after 100 ms. It forces the
 * content view after 2 s and fetches a config value that sets the delay before a blank-page check.
 * That check, getWhite, draws the web view into a bitmap and offers a cache-clearing reload when
 * the result is mostly white. The hidden flag and isFirstOnResume decide when lifecycle callbacks
 * refresh or tear down the page, and the public methods forward scan, upload, camera, network and
 * offline data into the page.
 */
package com.dallevan.workbench.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import com.alibaba.fastjson.JSON
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseLoadingFragment
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.SystemConfigBean
import com.dallevan.workbench.bean.offline.offLineDataBean
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.dialog.UpdateH5Dialog
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.CacheDataManager
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.UriUtils
import com.dallevan.workbench.util.VideoImg
import com.dallevan.workbench.util.WhiteScreenUtils
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.dallevan.workbench.web.AgentWebUtils
import com.google.gson.Gson
import com.hw.common.base.BaseActivity
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.DialogUtlis
import com.hw.common.utils.toastUtils.ToastUtil
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.delay

class WorkFragment : BaseLoadingFragment() {
    /**
     * Created in initView on the activity's main looper, so every delayed task posted here runs on
     * the UI thread.
     */
    private var handler: Handler?=null
    private var agentWebUtils: AgentWebUtils?=null
    private var ll_work: LinearLayout?=null
    /**
     * Used as the start URL for AgentWebUtils and as the page identifier sent with error logs in
     * pushLog.
     */
    private val workPlaceUrl = HostManager.ROUTER_WORK
    /**
     * Holds the pending delayed blank-page check; whiteScreen cancels it before scheduling
     * another, so this fragment keeps at most one pending.
     */
    private var globalJob: Job? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_work
    }



    override fun initView(view: View) {
        super.initView(view)
        handler = Handler(requireActivity().mainLooper)
        ll_work = view.findViewById(R.id.ll_work)
        // Cleared by the load listener or by the 2000 ms fallback below, whichever comes first.
        showLoading()
        agentWebUtils = AgentWebUtils(
            lifecycleActivity as BaseActivity,
            workPlaceUrl,
            ll_work!!,
            object : AgentWebUtils.OnloadWebCompleteListener {
                // On success the page is shown. On failure with network, the page is reloaded and
                // shown anyway; without network, or if anything throws, the error view is shown.
                override fun onloadWebComplete(b: Boolean) {
                    MLog.v("work:${b}")
                    multipleStatusView?.run {
                        try {
                            if (b) {
                                showContent()
                            } else {
                                if(App.hasNet){
                                    agentWebUtils?.refresh()
                                    showContent()
                                }else{
                                    showError()
                                }

                            }
                        } catch (e: Exception) {
                            showError()
                        }
                    }
                }
            })
        // The 100 ms post starts loading after view setup; the 2000 ms post shows content even if
        // no completion callback arrives.
        handler?.postDelayed({
            agentWebUtils?.run {
                startUrl()
            }
        }, 100)
        handler?.postDelayed({
            multipleStatusView?.showContent()
        }, 2000)
        getConfig()

    }

    var webView:WebView?=null
    /**
     * Fetches blank_screen_second on an io thread and handles it on the main thread. Every outcome
     * schedules the blank-page check. Only a success with a non-null paramValue changes the delay,
     * from seconds to milliseconds, so 5 becomes 5000.
     */
    private fun getConfig() {
        RetrofitClient.instance!!.sysApi!!
            .listByParamKey("blank_screen_second")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<SystemConfigBean>() {
                override fun onSuccees(t: BaseObjectBean<SystemConfigBean>) {
                    MLog.v("listByParamKey", t)
                    if (null != t.data?.paramValue) {
                        App.whiteScreenTime = t.data!!.paramValue!! *1000
                    }
                    whiteScreen(true)
                }

                override fun onSuccees(msg: String) {}

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                    whiteScreen(true)
                }

                override fun onFailure(t: BaseObjectBean<SystemConfigBean>) {

                    whiteScreen(true)
                }

            })
    }

    /**
     * With network the page reloads through setCacheUpdate, otherwise through refresh; as in
     * initView, content is forced after 2 s.
     */
    override fun reTry() {
        super.reTry()
        showLoading()

        if(App.hasNet){
            agentWebUtils?.setCacheUpdate()
        }else{
            agentWebUtils?.refresh()
        }

        handler?.postDelayed(
            {
                multipleStatusView?.showContent()
            },
            2000
        )
    }

    /**
     * Skips the refresh on the first onResume, because initView has just started loading the page.
     */
    private var isFirstOnResume = true
    override fun onResume() {
        super.onResume()
        ll_work?.performClick()
        if (isFirstOnResume) {
            isFirstOnResume = false
        } else {
            refresh(true)
        }


        // Runs only while visible and when LLUtils.ll6() is true. jiance runs at 1.5 s, and at 2.5
        // s a and b are compared. When both are non-null, non-zero and different, a dialog whose
        // yes callback calls cleanReload is shown.
        if (!hidden && LLUtils.ll6()) {
            handler?.postDelayed({
                agentWebUtils?.run {
                    jiance()
                }
            }, 1500)

            handler?.postDelayed({
                MLog.v("work检测", agentWebUtils?.a, agentWebUtils?.b)
                if(agentWebUtils?.a != null && agentWebUtils?.a!! !=0L && agentWebUtils?.b != null && agentWebUtils?.b!!!=0L&& agentWebUtils?.a?.toLong() != agentWebUtils?.b?.toLong()){
                    // The dialog is shown only while the activity still has a window.
                    if(lifecycleActivity?.window!=null){
                        UpdateH5Dialog(lifecycleActivity as BaseActivity,object : UpdateH5Dialog.Huidiao{
                            override fun yes() {
                                cleanReload()
                            }
                        }).show()

                    }
                }
            }, 2500)


        }


    }

    /**
     * Clears the app cache, reloads through setCacheUpdate after 500 ms, and schedules a fresh
     * blank-page check, so a reload that stays blank can prompt again.
     */
    internal fun cleanReload() {
        CacheDataManager.clearAllCache(App.cxt as Context)
        handler?.postDelayed({
            agentWebUtils?.setCacheUpdate()
        }, 500)
        whiteScreen(true)
    }

    /**
     * When App.whiteFlag is false, this call only resets it to true and skips the check, so the
     * next call checks. A zero width or height also skips the check, since Bitmap.createBitmap
     * rejects non-positive sizes.
     */
    internal fun getWhite() {
        if(App.whiteFlag){
            webView = agentWebUtils?.agentWeb?.webCreator?.webView
            if((webView?.width ?: 0 )>0 && (webView?.height?: 0) >0){
                val screenshot = Bitmap.createBitmap(
                    webView?.width ?: 0,
                    webView?.height ?: 0,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(screenshot)
                webView?.draw(canvas)
                val isWhiteScreen = WhiteScreenUtils.isMostlyWhite(screenshot)//是否白屏
                MLog.v("是否白屏", isWhiteScreen)
                if (isWhiteScreen) {
                    // Cancel does nothing; confirm uploads the page's stored errors and then calls
                    // cleanReload after 500 ms.
                    DialogUtlis.showMessage(lifecycleActivity as BaseActivity,
                        "网络不太顺畅，请切换后重试",
                        "取消",
                        "确定",
                        {},
                        {
                            pushLog()
                            handler?.postDelayed({
                                cleanReload()
                            },500)
                        })
                }
            }

        }else{
            MLog.v("不检测白屏了")
            App.whiteFlag=true
        }

    }

    /**
     * Reads exceptionErrors from the page's localStorage; evaluateJavascript returns it
     * JSON-encoded, or the text null when it is absent. It sends that value with workPlaceUrl to
     * StatisticsUtils and then removes the key, so the same errors are not sent twice.
     */
    private fun pushLog() {
        agentWebUtils?.run {
            agentWeb?.webCreator?.webView?.evaluateJavascript(
                "window.localStorage.getItem('exceptionErrors')"
            ) { value ->
                StatisticsUtils.appLoadCreate(0, 0, workPlaceUrl, 1, value)
                agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript("window.localStorage.removeItem('exceptionErrors')",null)
            }
        }
    }

    /**
     * Set by onHiddenChanged; it makes refresh a no-op and gates the checks in onResume.
     */
    private var hidden = false
    override fun onHiddenChanged(hide: Boolean) {
        super.onHiddenChanged(hide)
        hidden = hide
        if (hide) {
            agentWebUtils?.destroyed(3)
        }
    }

    override fun onPause() {
        super.onPause()
        // Tears the page down on pause only when MainActivity's selectIndex is 1.
        if ((lifecycleActivity as MainActivity).selectIndex==1) {
            agentWebUtils?.destroyed(3)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWebUtils?.run {
            clearnCache()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending blank-page check, whose getWhite call would otherwise run on the main
        // thread after this view is gone.
        globalJob?.cancel()
    }

    /**
     * Does nothing while hidden. A true flag calls back before refresh, and onResume always passes
     * true; false only refreshes.
     */
    fun refresh(flag: Boolean) {
        if (!hidden) {
            if (flag) {
                agentWebUtils?.back()
                agentWebUtils?.refresh()
            } else {
                agentWebUtils?.refresh()
            }
        }

    }

    /**
     * A true flag waits App.whiteScreenTime ms in a coroutine and then runs getWhite on the main
     * thread. The default false sets whiteFlag and checks at once, so the check is never skipped.
     */
    fun whiteScreen(flag: Boolean=false) {
        globalJob?.cancel()
        if (flag) {
            globalJob = GlobalScope.launch {
                delay(App.whiteScreenTime)
                withContext(Dispatchers.Main) {
                    getWhite()
                }
            }
        }else{
            App.whiteFlag=true
            getWhite()
        }


    }

    /**
     * 页面调用扫码弹窗
     */
    fun evaluateJavascript(d: String) {
        // d is inserted unquoted, so it must already be a JavaScript expression, such as a JSON
        // literal.
        var strFun = "scan($d);"
        MLog.v(strFun)
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(strFun,null)
    }

    /**
     * Uploads through AgentWebUtils with the callback name getFile and index 0; both outcomes
     * dismiss the loading dialog shown by getFile.
     */
    private fun upLoadFile(
        file: File,
    ) {
        agentWebUtils?.updataFile0(
            file,
            "getFile",
            object : AgentWebUtils.OnUpdataFileCallBack {
                override fun onFileUpdataSuccess(fileIndex: Int) {
                    disMissLoadingDialog()
                    ToastUtil.showAtCenter(mCxt, "文件上传成功")
                }

                override fun onFileUpdataFail(fileIndex: Int, msg: String?) {
                    ToastUtil.showAtCenter(mCxt, msg ?: "文件上传失败")
                    disMissLoadingDialog()
                }
            },
            0
        )
    }

    /**
     * A file that cannot be resolved is ignored. When the page's filter list has entries and none
     * is "*", the extension must match one entry ignoring case; with the filter [JPG, png],
     * photo.jpg is accepted and notes.txt is rejected.
     */
    fun getFile(uri: Uri?) {
        var file= UriUtils.getFileFromUri(uri, this.requireContext())
        if (file != null){

            var filterType =agentWebUtils?.appJsCallBack?.filterType?.size
            if (filterType!=0){
              if(agentWebUtils?.appJsCallBack?.filterType!!.contains("*").not()){
                  var isMatch = agentWebUtils?.appJsCallBack?.filterType!!.map {
                      it.lowercase()
                  }.contains(file!!.name.substring(file!!.name.lastIndexOf(".")+1).lowercase())

                  if (!isMatch){
                      ToastUtil.showAtCenter(mCxt,"不支持该格式文件上传")
                      return
                  }
              }

            }

            showLoadingDialog()
            // For .mp4 files VideoImg supplies a path; a non-empty path is uploaded in place of
            // the video, otherwise the video itself is uploaded.
            if(file!!.name.endsWith(".mp4")){
                VideoImg.getVideoFormat(uri!!,object : VideoImg.VideoListener{
                    override fun setPath(path: String?) {
                        if (path!=null && path!!.length>0){
                            upLoadFile(File(path))
                        }else{
                            upLoadFile(file)
                        }
                    }
                })

            }else{
                upLoadFile(file)
            }

        }
    }

    /**
     * 水印相机
     */
    fun startShangchuang2(list: ArrayList<UrlBean>) {

        MLog.v("水印相机", list.size)
        // Logs the list size and passes the list to AgentWebUtils unchanged.
        agentWebUtils?.startShangchuang2(list)
    }

    /**
     * 合同扫描
     */
    fun hetongsaomiao(list:String) {

        MLog.v("合同扫描", list)
        // The string is run in the page as JavaScript exactly as given.
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(list,null)
    }

    /**
     * 普通相机
     */
    fun startShangchuang4(list: ArrayList<UrlBean>?) {

        MLog.v("普通相机", list!!.size)
        agentWebUtils?.startShangchuang4(list)
    }
    /**
     * 裁剪相机
     */
    fun startShangchuang3() {
        val toJSONString = GaniConstants.outList
        // Nothing is forwarded when GaniConstants.outList is null or empty.
        if (toJSONString==null||toJSONString.isEmpty())return
        MLog.v("裁剪相机", toJSONString.size)
        agentWebUtils?.startShangchuang3(toJSONString)
    }

    fun scrollToTop() {
        agentWebUtils?.agentWeb?.webCreator?.webView?.scrollTo(0,0)
    }

    fun reload() {
        // Reloads through setCacheUpdate, the same path used by reTry with network and by
        // cleanReload.
        agentWebUtils?.setCacheUpdate()
    }

    fun listeningNetwork(hasNet: Boolean) {
        val webKafkaLog = ArrayMap<String, String?>()
        webKafkaLog["hasNet"] = if(hasNet) "1" else "0"
        webKafkaLog["networkType"] =  App.netName
        // Produces a call such as listeningNetwork({"hasNet":"1","networkType":"wifi"}); the
        // network type comes from App.netName.
        val strFun = "listeningNetwork(${Gson().toJson(webKafkaLog)});"
        MLog.v(strFun)
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(strFun,null)
    }

    fun saveOfflineData() {
        MLog.v("离线提交")
        // Runs after 10 s. Only the first stored record is passed to processOfflineData. An empty
        // stored value is skipped, and a parse failure overwrites the stored value with an empty
        // string, so later calls skip it.
        handler?.postDelayed({
            var json =MMKV.defaultMMKV().decodeString("offLineData","")
            if(json!=null && json.length>0){
                try {
                    var offlineData =  JSON.parseArray<offLineDataBean>(json, offLineDataBean::class.java)
                    MLog.v("offLineData",offlineData.size)
                    if(offlineData.size>0 ){
                        var strFun = "processOfflineData(${JSON.toJSONString(offlineData.get(0))})"
                        MLog.v(strFun)
                        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(strFun,null)
                    }
                }catch (e:java.lang.Exception){
                    MMKV.defaultMMKV().encode("offLineData","")
                }

            }
        }, 10000)

    }


}
