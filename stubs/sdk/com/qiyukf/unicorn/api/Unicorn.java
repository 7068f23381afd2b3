// Stand-in for the QiYu (NetEase) customer service SDK's Unicorn. The service's server and chat
// screens are not here: the user info is kept and accepted, and opening the service hands the
// request on as an intent (ACTION_OPEN_SERVICE, inside the app, with the source and the user info);
// when nothing takes that intent, the service is unavailable and nothing opens.
package com.qiyukf.unicorn.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qiyukf.nimlib.sdk.RequestCallback;

public class Unicorn {
    public static final String ACTION_OPEN_SERVICE = "com.qiyukf.unicorn.action.OPEN_SERVICE";

    private static String appKey;
    private static YSFOptions options = new YSFOptions();
    private static YSFUserInfo userInfo;

    public static boolean config(Context context, String key, YSFOptions ysfOptions) {
        appKey = key;
        if (ysfOptions != null) options = ysfOptions;
        return true;
    }

    public static boolean initSdk() { return true; }

    public static void updateOptions(YSFOptions ysfOptions) {
        if (ysfOptions != null) options = ysfOptions;
    }

    public static void setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        userInfo = info;
        if (callback != null) callback.onSuccess(null);
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_OPEN_SERVICE).setPackage(context.getPackageName())
                .putExtra("appKey", appKey)
                .putExtra("title", title)
                .putExtra("templateId", options.templateId);
        if (source != null) {
            intent.putExtra("sourceUri", source.uri).putExtra("sourceTitle", source.title)
                    .putExtra("custom", source.custom).putExtra("shortcutTemplateId", source.shortcutTemplateId);
        }
        if (userInfo != null) {
            intent.putExtra("userId", userInfo.userId).putExtra("userData", userInfo.data);
        }
        if (options.uiCustomization != null) intent.putExtra("rightAvatar", options.uiCustomization.rightAvatar);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Unicorn", "customer service unavailable");
        }
    }
}
