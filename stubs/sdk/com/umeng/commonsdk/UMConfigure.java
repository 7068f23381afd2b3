// Stand-in for Umeng common's UMConfigure. The served AAR (com.umeng.umsdk:common) sends the app's
// statistics to Umeng's servers, which can't be had here: init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {}
}
