// Stand-in for the Douyin open SDK's DouYinOpenApi implementation. Requests are handed on to the
// Douyin app as the intents it takes: a share as ACTION_SEND / ACTION_SEND_MULTIPLE with the files
// and the title (with its hashtags) as text, a login or the camera as a launch of the app. Without
// the app installed, every request returns false and the "supports" checks answer false; mixed
// images and videos need a Douyin that takes several files at once. Answers
// come back in the intent that starts the app's entry activity (keys in BaseResp).
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.IMediaObject;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

import java.io.File;
import java.util.ArrayList;

class DouYinOpenApiImpl implements DouYinOpenApi {
    static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    private final Activity activity;

    DouYinOpenApiImpl(Activity activity) { this.activity = activity; }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || handler == null) return false;
        BaseResp resp;
        switch (intent.getIntExtra(BaseResp.EXTRA_TYPE, -1)) {
            case Authorization.TYPE:
                Authorization.Response auth = new Authorization.Response();
                auth.authCode = intent.getStringExtra(BaseResp.EXTRA_AUTH_CODE);
                auth.state = intent.getStringExtra(BaseResp.EXTRA_STATE);
                resp = auth;
                break;
            case Share.TYPE:
                Share.Response share = new Share.Response();
                share.subErrorCode = intent.getIntExtra(BaseResp.EXTRA_SUB_ERROR_CODE, 0);
                share.state = intent.getStringExtra(BaseResp.EXTRA_STATE);
                resp = share;
                break;
            case ShareToContact.TYPE:
                resp = new ShareToContact.Response();
                break;
            case OpenRecord.TYPE:
                resp = new OpenRecord.Response();
                break;
            default:
                handler.onErrorIntent(intent);
                return false;
        }
        resp.errorCode = intent.getIntExtra(BaseResp.EXTRA_ERROR_CODE, 0);
        resp.errorMsg = intent.getStringExtra(BaseResp.EXTRA_ERROR_MSG);
        handler.onResp(resp);
        return true;
    }

    @Override
    public boolean authorize(Authorization.Request request) {
        if (request == null) return false;
        // A login here only opens Douyin's launcher activity with the request as extras; the SDK
        // opens Douyin's authorization page instead.
        return start(launch()
                .putExtra("client_key", DouYinOpenApiFactory.clientKey)
                .putExtra("scope", request.scope)
                .putExtra("optionalScope0", request.optionalScope0)
                .putExtra(BaseResp.EXTRA_STATE, request.state));
    }

    @Override
    public boolean share(Share.Request request) {
        if (request == null || request.mMediaContent == null || request.mMediaContent.mMediaObject == null) return false;
        IMediaObject media = request.mMediaContent.mMediaObject;
        ArrayList<Uri> uris = new ArrayList<>();
        if (media.paths() != null) for (String path : media.paths()) uris.add(uriOf(path));
        if (uris.isEmpty()) return false;
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setPackage(DOUYIN_PACKAGE).setType(media.mimeType()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        TitleObject title = request.shareParam != null ? request.shareParam.titleObject : null;
        if (title != null) {
            StringBuilder text = new StringBuilder(title.title != null ? title.title : "");
            for (HashtagTitleMarker marker : title.markers) {
                // Each marker's start is not read: hashtags are appended after the title, unlike
                // the SDK, which places them by start. For example, title "Trip" with markers a
                // and b gives "Trip #a #b", and no title gives "#a #b".
                if (marker.name != null) text.append(text.length() > 0 ? " #" : "#").append(marker.name);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (title.shortTitle != null) intent.putExtra(Intent.EXTRA_SUBJECT, title.shortTitle);
        }
        intent.putExtra(BaseResp.EXTRA_STATE, request.mState);
        intent.putExtra("client_key", DouYinOpenApiFactory.clientKey);
        return start(intent);
    }

    @Override
    public boolean isAppSupportShareToPublish() { return installed(); }

    /** Images and videos mixed in one post go out as one ACTION_SEND_MULTIPLE: a Douyin that takes it. */
    @Override
    public boolean isAppSupportMixShare() {
        return installed() && !activity.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(DOUYIN_PACKAGE).setType("*/*"), 0).isEmpty();
    }

    @Override
    public boolean isSupportOpenRecordPage() { return installed(); }

    @Override
    public boolean openRecordPage(OpenRecord.Request request) {
        if (request == null) return false;
        // Like authorize, this only launches Douyin's main screen rather than its recording page.
        return start(launch().putExtra("client_key", DouYinOpenApiFactory.clientKey)
                .putExtra(BaseResp.EXTRA_STATE, request.mState));
    }

    private static Intent launch() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(DOUYIN_PACKAGE);
    }

    private boolean start(Intent intent) {
        if (activity == null || !installed()) return false;
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean installed() {
        if (activity == null) return false;
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A content uri as given, or a file through the app's FileProvider (a file uri without one). */
    private Uri uriOf(String path) {
        if (path.contains("://")) return Uri.parse(path);
        File file = new File(path);
        try {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}
