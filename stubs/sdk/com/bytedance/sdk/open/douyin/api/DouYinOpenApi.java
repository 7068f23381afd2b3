// Stand-in for the Douyin open SDK's DouYinOpenApi: requests to the Douyin app and its answers.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

public interface DouYinOpenApi {
    boolean handleIntent(Intent intent, IApiEventHandler handler);

    boolean authorize(Authorization.Request request);

    boolean share(Share.Request request);

    boolean isAppSupportShareToPublish();

    boolean isAppSupportMixShare();

    boolean isSupportOpenRecordPage();

    boolean openRecordPage(OpenRecord.Request request);
}
