// Stand-in for the Umeng share SDK's ShareAction. The share hands the content on to the platform's
// app as the Android intent that app takes (ACTION_SEND: an image as a stream, a link as text with
// a mini program's thumbnail as a stream), then reports onResult; when the app is not installed, or
// the intent cannot be started, it reports onError instead, as the SDK does.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private String text;
    private UMShareListener callback;

    public ShareAction(Activity activity) { this.activity = activity; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }
    public ShareAction withMedia(BaseMediaObject media) { this.media = media; return this; }
    public ShareAction withText(String text) { this.text = text; return this; }
    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }

    public void share() {
        SHARE_MEDIA p = platform;
        if (p == null || activity == null) return;
        UMShareListener l = callback;
        if (l != null) l.onStart(p);
        Throwable error = null;
        if (!UMShareAPI.installed(activity, p)) {
            error = new IllegalStateException("没有安装应用");
        } else {
            Intent intent = intent(p);
            if (intent == null) {
                error = new IllegalArgumentException("分享内容为空");
            } else {
                try {
                    activity.startActivity(intent);
                } catch (RuntimeException e) {
                    error = e;
                }
            }
        }
        if (l != null) {
            // onResult comes as soon as the activity starts, where the Umeng SDK waits for
            // WeChat's answer; an unfinished share still ends in onResult here, and onCancel never
            // comes.
            if (error == null) l.onResult(p);
            else l.onError(p, error);
        }
    }

    private Intent intent(SHARE_MEDIA p) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (p == SHARE_MEDIA.WXWORK) {
            intent.setPackage(p.getPackageName());
        } else {
            intent.setComponent(new ComponentName(p.getPackageName(), p == SHARE_MEDIA.WEIXIN_CIRCLE
                    ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        }
        Uri image = media instanceof UMImage ? ((UMImage) media).asUri() : null;
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!TextUtils.isEmpty(text)) intent.putExtra(Intent.EXTRA_TEXT, text);
            return intent;
        }
        StringBuilder body = new StringBuilder();
        append(body, text);
        if (media != null) {
            append(body, media.getTitle());
            append(body, media.getDescription());
            append(body, media.toUrl());
            if (media.getTitle() != null) intent.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
            // A mini program goes out as text with its web page url, where the Umeng SDK sends a
            // mini-program card.
            if (media instanceof UMMin) {
                intent.putExtra("userName", ((UMMin) media).getUserName());
                intent.putExtra("path", ((UMMin) media).getPath());
                Uri thumb = media.getThumb() != null ? media.getThumb().asUri() : null;
                if (thumb != null) intent.putExtra(Intent.EXTRA_STREAM, thumb);
            }
        }
        if (body.length() == 0) return null;
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        return intent;
    }

    private static void append(StringBuilder body, String part) {
        if (TextUtils.isEmpty(part)) return;
        if (body.length() > 0) body.append('\n');
        body.append(part);
    }
}
