/*
 * Handles a response carrying a page URL. When the URL is non-empty, it reports a page log, and if
 * the URL contains "sms=" it also reports that tail together with codeType. After a one-second
 * delay it opens the URL in a web page from the given MainActivity. maps is only used for logging,
 * and the failure and message callbacks do nothing.
 */
package com.dallevan.workbench.activity

import android.os.Handler
import com.alibaba.fastjson.JSON
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.SmsBean
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.dallevan.workbench.web.WebUtils
import com.hw.common.bean.BaseObjectBean

public class SmsCodeObserver(maps:Map<String,Any>,codeType:String,activity: MainActivity): BaseObserver<SmsBean>() {
    private var maps: Map<String, Any>? = null
    private var activity: MainActivity? = null

    private var codeType  = ""

    init {
        this.maps = maps
        this.codeType = codeType
        this.activity = activity
    }
    override fun onFailure(t: BaseObjectBean<SmsBean>) {

    }

    override fun onSuccees(t: BaseObjectBean<SmsBean>) {
        MLog.v("getUrl",t.data,JSON.toJSONString(this.maps))
        t.data?.let { it ->
            it.url?.let {
                if(it.length>0){



                    // A missing title falls back to "标题" and a missing pageCode to an empty
                    // string.
                    StatisticsUtils.reportLogCreate(t.data?.title?:"标题",t.data?.url!!,t.data?.pageCode?:"",t.data?.title?:"标题",t.data?.pageCode?:"")
                    if(it.indexOf("sms=")!=-1){
                        // Takes everything after the first "sms=", including any later parameters;
                        // for "p?sms=abc&b=2" the result is "abc&b=2".
                        var ss = t.data?.url!!.substring(t.data?.url!!.indexOf("sms=")+4)
                        StatisticsUtils.appMsgCreate(ss,this.codeType)
                    }

                    // The handler is bound to the activity's main looper, so the delayed web call
                    // runs on the UI thread one second (1000 ms) later.
                    val handler = Handler(activity!!.mainLooper)
                    handler.postDelayed({
                        this.activity?.let {
                            it1 -> WebUtils.toWeb(it1,t.data?.url!!)
                        }
                    },1000)

                }
            }
        }
    }

    override fun onSuccees(msg: String) {
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
    }
}
