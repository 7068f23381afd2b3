// Stand-in for the Aliyun phone-number auth (one-key login) SDK's PhoneNumberAuthHelper. One-key
// login needs the mobile carrier's gateway and the device's SIM. The system property
// "workbench.simMobile" names this device's number; without it (no SIM) the environment check
// answers false, no auth page is shown, and getLoginToken reports failure (code 600011) to the
// listener on the main thread, so the app falls back to its other login. With it, getLoginToken
// answers success (600000) with the carrier's token for that number, "aliyun-token-<number>",
// which the server turns back into the number.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {
    public static final String CODE_GET_TOKEN_FAIL = "600011";
    public static final String CODE_SUCCESS = "600000";

    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    private PhoneNumberAuthHelper() {}

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() { return reporter; }

    /** The SDK key and the page's look matter only to the carrier gateway and the page, absent here. */
    public void setAuthSDKInfo(String info) {}

    public void setAuthUIConfig(AuthUIConfig config) {}

    public void setAuthListener(TokenResultListener listener) { this.listener = listener; }

    /** Whether one-key login can work here: only with a SIM's number named. */
    public boolean checkEnvAvailable() { return simMobile() != null; }

    public void getLoginToken(Context context, int timeoutMs) {
        handler.post(() -> {
            TokenResultListener l = listener;
            if (l == null) return;
            TokenRet ret = new TokenRet();
            String mobile = simMobile();
            if (mobile == null) {
                ret.setCode(CODE_GET_TOKEN_FAIL);
                ret.setMsg("carrier gateway unavailable");
                l.onTokenFailed(ret.toJsonString());
                return;
            }
            ret.setCode(CODE_SUCCESS);
            ret.setMsg("获取token成功");
            ret.setToken("aliyun-token-" + mobile);
            l.onTokenSuccess(ret.toJsonString());
        });
    }

    private static String simMobile() {
        String mobile = System.getProperty("workbench.simMobile");
        return mobile == null || mobile.isEmpty() ? null : mobile;
    }

    public void hideLoginLoading() {}

    public void quitLoginPage() {}

    public void userControlAuthPageCancel() {}

    public void setAuthPageUseDayLight(boolean useDayLight) {}

    public void keepAuthPageLandscapeFullSreen(boolean keep) {}

    public void expandAuthPageCheckedScope(boolean expand) {}
}
