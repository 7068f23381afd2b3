// Stand-in for the Umeng share SDK's UMShareAPI: whether a platform's app is installed, and the
// platform login. A WeChat login needs WeChat's servers to turn the grant into a profile; they are
// absent, so getPlatformInfo reports onError (or the missing app) as the SDK does without them.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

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
        listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new IllegalStateException("无法连接授权服务器"));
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
