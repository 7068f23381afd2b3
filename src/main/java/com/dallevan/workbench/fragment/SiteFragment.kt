/*
 * Hosts the web page at workPlaceUrl inside ll_client through AgentWebUtils, moves the loading
 * view between loading, content and error states, and passes native results such as scans, photos
 * and picked files into that page. initView builds the AgentWebUtils instance, and every delayed
 * step then goes through the one main-looper handler. Loading starts 100 ms later, and the content
 * view is forced after 2 s. The hidden flag, set in onHiddenChanged, controls whether onResume
 * refreshes the page and runs the version check that can offer to clear the cache.
 */
package com.dallevan.workbench.fragment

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
import java.util.Locale

class SiteFragment : BaseLoadingFragment() {
    private var ll_client: LinearLayout? = null
    private var workPlaceUrl = HostManager.ROUTER_SITE
    var agentWebUtils: AgentWebUtils? = null
    /**
     * The first onResume is skipped because initView has already started loading; each later
     * resume calls refresh(true).
     */
    private var isFirstOnResume = true
    var handler: Handler? = null
    /**
     * Mirrors the last value passed to onHiddenChanged and starts as false, so a fragment that has
     * never been hidden counts as visible.
     */
    private var hidden = false

    override fun initView(view: View) {
        super.initView(view)
        ll_client = view.findViewById(R.id.ll_client)
        // Bound to the main looper so the delayed callbacks below can touch views and the WebView.
        handler = Handler(requireActivity().mainLooper)

      showLoading()
      // A failed load with network still calls refresh and shows content, while a failed load
      // without network shows the error view. An exception in either branch also ends on the error
      // view.
      agentWebUtils = AgentWebUtils(getLifecycleActivity() as BaseActivity, workPlaceUrl,  ll_client as ViewGroup,object :AgentWebUtils.OnloadWebCompleteListener{
           override fun onloadWebComplete(success:Boolean){
               MLog.v("site:$success")

               multipleStatusView?.apply {
                   try {
                       if(success){
                           showContent()
                       }else{
                           if(App.hasNet){
                               agentWebUtils?.refresh()
                               showContent()
                           }else{
                               showError()
                           }
                       }
                   }catch (e:Exception){
                       showError()
                   }
               }
           }
       })
        handler?.postDelayed({
              agentWebUtils?.startUrl()
        },100)
        // Fallback that shows content after 2 s even if the load callback has not arrived yet, so
        // the spinner cannot stay up for good.
        handler?.postDelayed({
              multipleStatusView?.showContent()
        },2000)
    }


    override fun reTry(){
       super.reTry()
        showLoading()
        // With network, the cache is updated for workPlaceUrl; offline, the page is only
        // refreshed, which presumably falls back to what is cached.
        if (App.hasNet) {
            agentWebUtils?.setCacheUpdate(workPlaceUrl)
        }else{
            agentWebUtils?.refresh()
        }

        handler?.postDelayed({
                multipleStatusView?.showContent()
        },2000)

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_site
    }

    override fun onResume() {
        super.onResume()
        if (isFirstOnResume) {
            isFirstOnResume = false
        } else {
            refresh(true)
        }
        // The check runs only while visible and when LLUtils.ll6() holds. jiance runs at 1.5 s,
        // and a and b are read at 2.5 s, after it has had a second to finish.
        if (!hidden && LLUtils.ll6()) {

             handler?.postDelayed({
                     agentWebUtils?.jiance()
             }, 1500)
            handler?.postDelayed({
                    MLog.v("site检测",agentWebUtils?.a,agentWebUtils?.b)
                    // Offer to refresh the cached H5 pages when both timestamps are set and differ
                    if(agentWebUtils?.a!=0L && agentWebUtils?.b!=0L){
                        if(agentWebUtils?.a!=agentWebUtils?.b){
                            // The dialog is shown only while the activity still has a window,
                            // which avoids showing it on a torn-down screen.
                            if(lifecycleActivity?.window!=null){
                                UpdateH5Dialog(lifecycleActivity as BaseActivity, object :
                                    UpdateH5Dialog.Huidiao{
                                    override fun yes() {
                                        // All cached data is cleared first, and setCacheUpdate
                                        // with no argument runs 500 ms later.
                                        CacheDataManager.clearAllCache(App.cxt!!)
                                        handler?.postDelayed({
                                            agentWebUtils?.setCacheUpdate()
                                        },500)

                                    }
                                }
                                ).show()
                            }
                        }
                    }
            }, 2500)
        }
    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        if (hidden) {
            agentWebUtils?.destroyed(2)
        }
    }

    override fun onPause() {
        super.onPause()
        // The activity is assumed to be MainActivity; the WebView is released on pause only when
        // its selectIndex is 4.
        if ((lifecycleActivity as MainActivity).selectIndex==4) {
            agentWebUtils?.destroyed(2)
        }
    }


    fun evaluateJavascript(d: String) {
        // The argument is inserted as is, so d = "42" gives "scan(42);" and a string value has to
        // carry its own quotes.
        val js = "scan($d);"
        MLog.v(js)
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(js,null)
    }
    override fun onDestroy() {
        super.onDestroy()
        agentWebUtils?.clearnCache()
    }


    /**
     * With flag true, the page goes back one step before reloading; both paths do nothing while
     * hidden.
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




    private fun upLoadFile(file: File) {
        // Sends the file under the name "getFile" with index 0. Success and failure both dismiss
        // the loading dialog, and failure shows the server message when there is one.
        agentWebUtils?.updataFile0(file,"getFile", object : AgentWebUtils.OnUpdataFileCallBack {
            override fun onFileUpdataSuccess(fileIndex: Int) {
                disMissLoadingDialog()
                ToastUtil.showAtCenter(mCxt, "文件上传成功")
            }

            override fun onFileUpdataFail(fileIndex: Int, msg: String?) {
                ToastUtil.showAtCenter(mCxt, msg ?: "文件上传失败")
                disMissLoadingDialog()
            }
        }, 0)
    }


    fun getFile(uri: Uri?) {
        val file = UriUtils.getFileFromUri(uri, requireContext())
        if (file != null) {
            // A file is rejected only when filterType is non-empty, has no "*", and lacks the
            // extension in any case. For example, "Scan.PDF" becomes "pdf" and passes a filter
            // holding "PDF". A name with no dot uses the whole name as its extension, because
            // lastIndexOf gives -1 and adding 1 gives 0.
            if (agentWebUtils?.appJsCallBack?.filterType?.size != 0 &&
                !agentWebUtils?.appJsCallBack?.filterType!!.contains("*") && !agentWebUtils?.appJsCallBack?.filterType?.map { it.lowercase(Locale.ROOT) }!!
                    .contains(file.name.substring(file.name.lastIndexOf(".") + 1).lowercase(Locale.ROOT))
            ) {
                ToastUtil.showAtCenter(mCxt, "不支持该格式文件上传")
                return
            }
            showLoadingDialog()
            // For .mp4 files, the path from VideoImg is uploaded instead; a null or empty path
            // falls back to the original file.
            if(file.name.endsWith(".mp4")){
                VideoImg.getVideoFormat(uri!!,object :VideoImg.VideoListener{
                    override fun setPath(path: String?) {
                        if(path!=null&&path.isNotEmpty()){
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


    fun startShangchuang2( list: ArrayList<UrlBean>){
        MLog.v("水印相机",list.size)
        agentWebUtils?.startShangchuang2(list)
    }

    fun hetongsaomiao(list: String){
        MLog.v("合同扫描",list)
        // The received string is run directly as script, with nothing wrapped around it.
        agentWebUtils?.agentWeb?.webCreator?.webView?.evaluateJavascript(list,null)
    }

    fun startShangchuang4(list : ArrayList<UrlBean>?){
        MLog.v("普通相机",list!!.size)
        agentWebUtils?.startShangchuang4(list)
    }

    fun startShangchuang3(){
        val outList = GaniConstants.outList
        // Reads the shared GaniConstants.outList and does nothing when it is null or empty.
        if(!outList.isNullOrEmpty()){
            MLog.v("裁剪相机",outList.size)
            agentWebUtils?.startShangchuang3(outList)
        }
    }

    fun scrollToTop() {
        agentWebUtils?.agentWeb?.webCreator?.webView?.scrollTo(0, 0)
    }


    fun reload() {
        // Does the same cache update as the online branch of reTry, but without showing loading.
        agentWebUtils?.setCacheUpdate(workPlaceUrl)
    }


}
