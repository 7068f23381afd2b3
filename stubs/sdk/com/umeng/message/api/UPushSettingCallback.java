// Stand-in for the Umeng push SDK's UPushSettingCallback: the outcome of enabling/disabling push.
package com.umeng.message.api;

public interface UPushSettingCallback {
    void onSuccess();

    void onFailure(String errCode, String errDesc);
}
