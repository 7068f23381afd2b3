// Stand-in for the Umeng share SDK's UMShareAPI: whether a platform's app is installed, and the
// platform login. WeChat's sign-in is not rebuilt: the system property "workbench.wxUser" names the
// WeChat account signed in on the device. With it set and the app installed, getPlatformInfo calls
// onStart, then onComplete with that account's profile: unionid the setting itself, openid
// "openid-<it>", accessToken "token-<it>", name the setting, and empty iconurl, gender, city,
// province and country. Without it (or without the app) it reports onError, as the SDK does when it
// can't get a profile.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {}

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) { return installed(activity, platform); }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null || platform == null) return;
        if (!installed(activity, platform)) {
            listener.onError(platform, UMAuthListener.ACTION_AUTHORIZE, new IllegalStateException("没有安装应用"));
            return;
        }
        listener.onStart(platform);
        String user = System.getProperty("workbench.wxUser");
        if (user == null || user.isEmpty()) {
            listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new IllegalStateException("无法连接授权服务器"));
            return;
        }
        Map<String, String> profile = new HashMap<>();
        profile.put("unionid", user);
        profile.put("openid", "openid-" + user);
        profile.put("accessToken", "token-" + user);
        profile.put("name", user);
        for (String key : new String[] {"iconurl", "gender", "city", "province", "country"}) profile.put(key, "");
        listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    static boolean installed(Context context, SHARE_MEDIA platform) {
        if (context == null || platform == null) return false;
        try {
            context.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
