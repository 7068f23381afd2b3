/*
 * Shows the case web page (HostManager.ROUTER_CASE) inside ll_case through AgentWebUtils, and
 * passes native results such as files, camera photos and script strings into that page. initView
 * builds the wrapper with a load listener that picks the content or error state, then posts the
 * load and a forced content state on a main-looper handler. onResume reloads the page on every
 * visit after the first, and when LLUtils.ll6() holds it runs jiance and may offer a
 * cache-clearing update dialog. The hidden flag gates refresh and that check, and onDestroy calls
 * clearnCache.
 */
package com.dallevan.workbench.fragment

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseLoadingFragment
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.dialog.UpdateH5Dialog
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.util.CacheDataManager
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.UriUtils
import com.dallevan.workbench.util.VideoImg
import com.dallevan.workbench.web.AgentWebUtils
import com.hw.common.base.BaseActivity
import com.hw.common.utils.toastUtils.ToastUtil
import java.io.File

class CaseFragment : BaseLoadingFragment() {
    //主体
    private val workPlaceUrl = HostManager.ROUTER_CASE

    private var ll_case: LinearLayout? = null
    var agentWebUtils: AgentWebUtils? = null
    /**
     * This is cleared on the first onResume, because initView has already started that load.
     */
    private var isFirstOnResume = true//是否首次自动加载

    override fun getLayoutId(): Int {
        return R.layout.fragment_case
    }

    var handler: Handler? = null
    override fun initView(view: View) {
        super.initView(view)
        ll_case = view.findViewById(R.id.ll_case)
        // All delayed tasks go through this handler, so they run on the UI thread, and the handler
        // stays null until initView runs.
        handler = Handler(requireActivity().mainLooper)
        showLoading()
        agentWebUtils = AgentWebUtils(
            lifecycleActivity as BaseActivity,
            workPlaceUrl,
            ll_case as ViewGroup,
            object : AgentWebUtils.OnloadWebCompleteListener {
                // If isBool is true the content is shown. If it is false and there is a network,
                // the page is refreshed and content is still shown. With no network, or if any
                // step throws, the error view is shown.
                override fun onloadWebComplete(isBool: Boolean) {
                    MLog.v("case:$isBool")
                    multipleStatusView?.run {
                        try {
                            if (isBool) showContent() else {
                                if (App.hasNet) {
                                    agentWebUtils?.refresh()
                                    showContent()
                                } else {
                                    showError()
                                }
                            }
                        } catch (e: Exception) {
                            showError()
                        }
                    }
                }
            })
        // The load is posted rather than run inline, so startUrl runs after initView returns.
        handler?.postDelayed({ agentWebUtils?.startUrl() }, 100)
        // After 2 s the content view is shown whatever the listener has reported by then.
        handler?.postDelayed({
            multipleStatusView?.showContent()
        }, 2000)
    }

    override fun reTry() {
        super.reTry()
        showLoading()
        // With a network the page is reloaded through setCacheUpdate(workPlaceUrl), and without
        // one it falls back to a plain refresh.
        if (App.hasNet) agentWebUtils?.setCacheUpdate(workPlaceUrl) else agentWebUtils?.refresh()
        handler?.postDelayed({
            multipleStatusView?.showContent()
        }, 2000)
    }

    override fun onResume() {
        super.onResume()
        // Later resumes call refresh(true), which goes back and then refreshes, and does nothing
        // while the fragment is hidden.
        if (isFirstOnResume) {
            isFirstOnResume = false
        } else {
            refresh(true)
        }
        if (!hidden && LLUtils.ll6()) {
            // jiance is posted at 1500 ms and the comparison at 2500 ms, so the comparison runs 1
            // s after jiance.
            handler?.postDelayed({
                agentWebUtils?.jiance()
            }, 1500)
            handler?.postDelayed({
                MLog.v("case检测", agentWebUtils?.a, agentWebUtils?.b)
                // Example: a=5 and b=7 show the dialog, while a=0 does not. If agentWebUtils is
                // null, both sides are null, so the final inequality is false and no dialog
                // appears.
                if ((agentWebUtils?.a != 0L && agentWebUtils?.b != 0L) && agentWebUtils?.a != agentWebUtils?.b) {  //两个检测值都不为0且不一致时提示更新
                    // The dialog is shown only while the activity has a window.
                    if (lifecycleActivity?.window != null) {
                        UpdateH5Dialog(
                            lifecycleActivity as BaseActivity,
                            object : UpdateH5Dialog.Huidiao {
                                override fun yes() {
                                    // setCacheUpdate() runs 500 ms after all cache is cleared.
                                    CacheDataManager.clearAllCache(App.cxt as Context)
                                    handler?.postDelayed({
                                        agentWebUtils?.setCacheUpdate()
                                    }, 500)
                                }
                            }).show()
                    }
                }
            }, 2500)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This value is also read by refresh and by the update check in onResume.
        this.hidden = hidden
        if (hidden) {
            agentWebUtils?.destroyed(4)
        }
    }

    override fun onPause() {
        super.onPause()
        // The host must be MainActivity, because the cast throws otherwise, and destroyed(4) runs
        // only when its selectIndex is 2.
        if ((lifecycleActivity as MainActivity).selectIndex == 2) {
            agentWebUtils?.destroyed(4)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWebUtils?.clearnCache()
    }

    private var hidden = false
    /**
     * When isLoadUrl is true the page goes back and then refreshes, and when it is false it only
     * refreshes.
     */
    fun refresh(isLoadUrl: Boolean) {
        if (!hidden) {
            if (isLoadUrl) {
                agentWebUtils?.back()
                agentWebUtils?.refresh()
            } else {
                agentWebUtils?.refresh()
            }
        }
    }

    fun evaluateJavascript(d: String) {
        // d is inserted as is, so it must be a valid script expression: passing "abc" with its
        // quotes gives scan("abc");.
        val str = "scan($d);"
        MLog.v(str)
        // The script's return value is ignored because no result callback is given.
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(
            str, null
        )
    }

    /**
     * 上传文件
     */
    private fun upLoadFile(file: File) {
        // Both callbacks dismiss the loading dialog that getFile showed.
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
     * 文件上传
     */
    fun getFile(uri: Uri?) {
        val file = UriUtils.getFileFromUri(uri, requireContext())
        if (file != null) {
            // The filter applies only when filterType is non-empty and has no "*", and filterType
            // must be non-null here as the `!!` asserts. Example: with ["PDF","jpg"] and
            // "Report.Pdf", the extension "pdf" matches the lowercased list. A name with no dot
            // yields the whole name, because lastIndexOf returns -1.
            if (agentWebUtils?.appJsCallBack?.filterType?.size != 0 && !(agentWebUtils?.appJsCallBack?.filterType!!.contains("*"))
            ) {
                val filterStr = agentWebUtils?.appJsCallBack?.filterType!!.map { it.lowercase() }
                val fileExpand = file.name.substring(file.name.lastIndexOf(".") + 1).lowercase()
                if (!filterStr.contains(fileExpand)) {  //检测上传类型
                    ToastUtil.showAtCenter(mCxt, "不支持该格式文件上传")
                    return
                }
            }
            // A rejected type returns before this point, so no dialog is left open.
            showLoadingDialog()
            // The check is case-sensitive. If VideoImg returns a non-empty path, that file is
            // uploaded, otherwise the original file is.
            if (file.name.endsWith(".mp4")) {
                VideoImg.getVideoFormat(uri!!, object : VideoImg.VideoListener {
                    override fun setPath(path: String?) {
                        if (path != null && path.isNotEmpty()) {
                            upLoadFile(File(path))
                        } else {
                            upLoadFile(file)
                        }
                    }
                })

            } else {
                upLoadFile(file)
            }
        }
    }

    /**
     * 拍照上传回调
     */
    fun startShangchuang2(list: java.util.ArrayList<UrlBean>) {
        MLog.v("水印相机", list.size)
        agentWebUtils?.startShangchuang2(list)
    }

    /**
     * 合同扫描
     */
    fun hetongsaomiao(list: String) {
        MLog.v("合同扫描", list)
        // The string is run directly as script, unlike evaluateJavascript, which wraps it in
        // scan(...).
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(list, null)
    }

    /**
     * 拍照相机
     */
    fun startShangchuang4(list: ArrayList<UrlBean>?) {
        // A null list throws here.
        MLog.v("普通相机", list!!.size)
        agentWebUtils?.startShangchuang4(list)
    }

    fun startShangchuang3() {
        // This reads the shared GaniConstants.outList and does nothing when it is null or empty.
        val list = GaniConstants.outList
        if (!list.isNullOrEmpty()) {
            MLog.v("裁剪相机", list!!.size)
            agentWebUtils?.startShangchuang3(list)
        }
    }


    fun scrollToTop() {
        agentWebUtils?.agentWeb?.webCreator?.webView?.scrollTo(0, 0)
    }

    fun reload() {
        // This does the same reload as reTry does with a network, but without the loading state.
        agentWebUtils?.setCacheUpdate(workPlaceUrl)
    }


}
