/*
 * Receives the callback intent that the Douyin open SDK sends back to the app. onCreate builds the
 * API object and hands it the launching intent with this activity as handler, so the SDK then
 * calls onReq, onResp or onErrorIntent. onResp logs the result by response type and then closes
 * the activity, and onErrorIntent also closes it.
 */
package com.dallevan.workbench.douyinapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.ShareToContact
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.sdk.open.douyin.model.OpenRecord
import com.dallevan.workbench.util.MLog

class DouYinEntryActivity : Activity(), IApiEventHandler {
    private var douYinOpenApi: DouYinOpenApi? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        douYinOpenApi = DouYinOpenApiFactory.create(this)
        // handleIntent parses the intent and calls back into this activity, so this must run after
        // the API is created.
        douYinOpenApi?.handleIntent(intent, this)
    }

    override fun onReq(rsp: BaseReq) {
        MLog.v("发发阿诗丹顿as")
    }

    override fun onResp(resp: BaseResp) {
        // 2: 授权回调, 4: 分享回调
        if (resp.type == 2) {
            // The cast assumes that type 2 always arrives as Authorization.Response, and it throws
            // ClassCastException otherwise.
            resp as Authorization.Response
            if (resp.isSuccess) {
                MLog.v("Authorization", "授权成功", resp.authCode)
            } else {
                MLog.v("Authorization", "授权失败", resp.authCode, resp.state)
            }
        } else if (resp.type == 4) {
            resp as Share.Response
            MLog.v("Share", resp.errorCode, resp.subErrorCode)
        } else if (resp is ShareToContact.Response) {
            MLog.v("ShareToContact", resp.errorCode)
        } else if (resp is OpenRecord.Response) {
            MLog.v("OpenRecord", resp.errorCode, resp.errorMsg)
        }
        // The activity finishes after every response, including types that match no branch.
        finish()
    }


    override fun onErrorIntent(intent: Intent?) {
        MLog.v("DouYinEntryActivity 出错了")
        finish()
    }
}
