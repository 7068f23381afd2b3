// Stand-in for the Aliyun phone-number auth SDK's TokenResultListener: answers as TokenRet JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
