/*
 * Receives callbacks from the WeChat SDK through App.wxApi, both when this activity is created and
 * when it is reused with a new intent. When WeChat asks the app to show a message and
 * LLUtils.ll3() returns true, the message's extension string is parsed as JSON into smsCodeBean.
 * Each non-empty field of that bean is copied into static fields on App, where later code can read
 * them. StartActivity is then launched and this screen finishes.
 */
package com.dallevan.workbench.wxapi

import android.content.Intent
import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.dallevan.workbench.activity.StartActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.bean.offline.smsCodeBean
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.util.MLog
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //如果没回调onResp，八成是这句没有写
        App.wxApi?.handleIntent(intent,this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without forwarding the new intent, a request that arrives while this activity instance
        // already exists would never reach onReq.
        App.wxApi?.handleIntent(intent,this)
    }
    override fun onReq(req: BaseReq?) {
        // The superclass handles the request first; any request type other than the one below gets
        // no further handling here.
        super.onReq(req)
        when (req?.type) {
            // 微信展示消息请求 (ShowMessageFromWX)
            4 -> {
                if (req is ShowMessageFromWX.Req) {
                    val wxMediaMessage = req.message
                    //从微信里面拿回来的值
                    val extInfo=wxMediaMessage.messageExt
                    // 消息的透传信息
                    MLog.v("onReq=",extInfo)
                    //进入APP分流
                    if(LLUtils.ll3()) {
                        // A null or empty extension string skips parsing, but StartActivity is
                        // still launched below.
                        extInfo?.let {
                            if (it.isNotEmpty()) {
                                // A parse failure is only logged, and the launch below still
                                // happens.
                                try {
                                    //验证码进入应用
                                    var bean = JSON.parseObject(extInfo, smsCodeBean::class.java)
                                    // Empty strings are ignored, so a field that is blank in the
                                    // JSON never clears a value stored earlier; for example
                                    // {"smsCode":""} leaves App.smsCode unchanged.
                                    bean.smsCode?.let {
                                        if (it.isNotEmpty()) App.smsCode = it
                                    }
                                    bean.type?.let {
                                        if (it.isNotEmpty()) App.codeType = it
                                    }
                                    bean.wxUrlParam?.let {
                                        if (it.isNotEmpty()) App.wxUrlParam = it
                                    }
                                    bean.url?.let {
                                        if (it.isNotEmpty()) App.shareUrl = it
                                    }
                                    MLog.v("onReq====", bean,App.smsCode,App.codeType)
                                }catch (e: Exception){
                                    MLog.v("onReq=======",e.message)
                                }
                            }
                        }
                        // This runs only when ll3() is true; otherwise this method neither
                        // launches nor finishes anything.
                        startActivity(Intent(this, StartActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }

}
