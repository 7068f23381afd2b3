// Stand-in for Umeng common's UMConfigure. The served AAR (com.umeng.umsdk:common) sends the app's
// statistics to Umeng's servers, which can't be had here: init only records that it ran.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = context != null && appKey != null;
    }

    public static boolean getInitStatus() {
        return initialized;
    }
}
