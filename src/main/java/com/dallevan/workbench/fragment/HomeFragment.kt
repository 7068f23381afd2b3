/*
 * Shows a web page through AgentWebUtils inside the ll_home container and switches the status view
 * between loading, content and error as loading ends. It also passes picker, camera and scan
 * results on to that page, either as uploads or as JavaScript. initView must run first, because it
 * creates the handler and agentWebUtils. Every later call reaches them through safe calls, so
 * before initView those calls do nothing. The hidden flag, set by onHiddenChanged, stops refresh
 * and the resume-time check while the fragment is hidden.
 */
package com.dallevan.workbench.fragment

import android.os.Handler
import android.net.Uri
import android.view.View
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

class HomeFragment : BaseLoadingFragment() {
    private var hidden = false
    private var workPlaceUrl = HostManager.ROUTER_HOME
    /**
     * The page is already loaded by initView, so only resumes after the first one refresh it.
     */
    private var isFirstOnResume = true
    private var ll_home: LinearLayout? = null
    var agentWebUtils: AgentWebUtils? = null
    var handler: Handler? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView(view: View) {
        super.initView(view)
        ll_home = view.findViewById(R.id.ll_home)
        // Bound to the main looper so the delayed callbacks below touch views on the UI thread.
        handler = Handler(requireActivity().mainLooper)
        showLoading()
        agentWebUtils = AgentWebUtils(
                lifecycleActivity as BaseActivity
                , workPlaceUrl
                , ll_home!!
                , object : AgentWebUtils.OnloadWebCompleteListener {
            override fun onloadWebComplete(success: Boolean) {
                MLog.v("home:$success")
                // The callback may arrive after the status view is gone; in that case it returns
                // without doing anything.
                val multipleStatusView = multipleStatusView ?: return
                try {
                    if (success) {
                        multipleStatusView.showContent()
                    } else if (App.hasNet) {
                        agentWebUtils?.refresh()
                        multipleStatusView.showContent()
                    } else {
                        multipleStatusView.showError()
                    }
                }catch (e:Exception){
                    multipleStatusView.showError()
                }
            }
        })
        // Loading starts 100 ms after setup, and the 2000 ms post shows the content even if the
        // load callback has not fired yet.
        handler?.postDelayed({
            agentWebUtils?.startUrl()
        }, 100)
        handler?.postDelayed({
            multipleStatusView?.showContent()
        }, 2000)
    }

    override fun reTry() {
        super.reTry()
        showLoading()
        if (App.hasNet) {
            // Online, a retry calls setCacheUpdate; offline, it only calls refresh.
            agentWebUtils?.setCacheUpdate()
        } else {
            agentWebUtils?.refresh()
        }
        handler?.postDelayed({
            multipleStatusView?.showContent()
        }, 2000)
    }

    override fun onResume() {
        super.onResume()
        if (isFirstOnResume) {
            isFirstOnResume = false
        } else {
            refresh(true)
        }
        // When the fragment is visible and ll6 holds, jiance runs at 1500 ms and a and b are
        // compared at 2500 ms.
        if (!this.hidden && LLUtils.ll6()) {
            handler?.postDelayed({
               agentWebUtils?.jiance()
            }, 1500)
            handler?.postDelayed({
                MLog.v("home检测", agentWebUtils?.a, agentWebUtils?.b)
                // The dialog appears only when both values are non-zero and differ. For example,
                // a=3 and b=7 shows it; a=5 and b=5, or a=0, does nothing. If agentWebUtils is
                // null, both sides are null and equal, so nothing happens.
                if ((agentWebUtils?.a == 0L || agentWebUtils?.b == 0L) ||
                        (agentWebUtils?.a == agentWebUtils?.b)
                ) {
                } else {
                    if (lifecycleActivity?.window != null) {
                        val beActivity = lifecycleActivity as BaseActivity
                        val updateH5Dialog = UpdateH5Dialog(beActivity, object : UpdateH5Dialog.Huidiao {
                            override fun yes() {
                                // The cache is cleared first, and setCacheUpdate runs 500 ms
                                // later.
                                CacheDataManager.clearAllCache(App.Companion.cxt!!)
                                handler?.postDelayed({
                                    agentWebUtils?.setCacheUpdate()
                                }, 500)
                            }
                        })
                        updateH5Dialog.show()
                    }
                }
            }, 2500)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        if (hidden) {
            agentWebUtils?.destroyed(1)
        }
    }

    override fun onPause() {
        super.onPause()
        // The host is cast to MainActivity; destroyed(1) runs only while its selectIndex is 0.
        if ((lifecycleActivity as MainActivity).selectIndex == 0) {
            agentWebUtils?.destroyed(1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWebUtils?.clearnCache()
    }

    /**
     * When flag is true, back is called before refresh; the whole call does nothing while hidden.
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
     * d is inserted as-is, so it must already be valid script; for example, 'x' becomes
     * scan('x');.
     */
    fun evaluateJavascript(d: String) {
        val progress = "scan($d);"
        MLog.v(progress)
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(progress,null)
    }

    private fun upLoadFile(file: File){
        // Uploads under the name "getFile" with index 0; both outcomes dismiss the loading dialog.
        agentWebUtils?.updataFile0(file, "getFile", object : AgentWebUtils.OnUpdataFileCallBack {
            override fun onFileUpdataSuccess(index: Int) {
                disMissLoadingDialog()
                ToastUtil.showAtCenter(mCxt, "文件上传成功")
            }

            override fun onFileUpdataFail(index: Int, failureMsg: String?) {
                ToastUtil.showAtCenter(mCxt, failureMsg ?: "文件上传失败")
                disMissLoadingDialog()
            }
        }, 0)
    }

    fun getFile(uri: Uri?) {
        val file = UriUtils.getFileFromUri(uri, requireContext())
        if (file != null) {
            val filterType = agentWebUtils?.appJsCallBack?.filterType
            // The format check is skipped when the filter list is empty or contains "*". Otherwise
            // the text after the last dot is compared in lowercase: "Report.PDF" gives "pdf". A
            // name with no dot compares as the whole name.
            if (filterType?.size != 0 && !agentWebUtils?.appJsCallBack?.filterType!!.contains("*")) {
                val strings = agentWebUtils?.appJsCallBack?.filterType!!.map { it.lowercase() }
                if (!strings.contains(file.name.substring(file.name.lastIndexOf(".") + 1).lowercase())) {
                    ToastUtil.showAtCenter(mCxt, "不支持该格式文件上传")
                    return
                }
            }
            showLoadingDialog()
            // The ".mp4" match is case-sensitive. For such files, a non-empty path from VideoImg
            // is uploaded in place of the original file.
            if(file.name.endsWith(".mp4")){
                VideoImg.getVideoFormat(uri!!, object : VideoImg.VideoListener{
                    override fun setPath(path: String?) {
                        if(!path.isNullOrEmpty() && path.isNotEmpty()){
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

    fun startShangchuang2(list: ArrayList<UrlBean>) {
        MLog.v("水印相机",list.size)
        agentWebUtils?.startShangchuang2(list)
    }

    fun hetongsaomiao(list: String) {
        MLog.v("合同扫描",list)
        // The string is run directly as script.
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(list,null)
    }

    fun startShangchuang4(list: ArrayList<UrlBean>?) {
        MLog.v("普通相机",list!!.size)
        agentWebUtils?.startShangchuang4(list)
    }

    fun startShangchuang3() {
        val outList = GaniConstants.outList
        // A null or empty outList forwards nothing.
        if(outList?.isEmpty() == false){
            MLog.v("裁剪相机",outList.size)
            agentWebUtils?.startShangchuang3(outList)
        }
    }

    fun scrollToTop() {
        agentWebUtils?.agentWeb?.webCreator?.webView?.scrollTo(0,0)
    }

    fun reload() {
        agentWebUtils?.setCacheUpdate()
    }
}
