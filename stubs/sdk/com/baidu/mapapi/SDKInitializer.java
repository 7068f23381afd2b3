// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context that the map
// stand-ins load resources from. No key check or server contact happens here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    /** There is no map service to share data with, so the consent changes nothing here. */
    public static void setAgreePrivacy(Context context, boolean agree) {}

    public static void initialize(Context ctx) { context = ctx.getApplicationContext(); }

    /** The context given to initialize(), or null before it. */
    public static Context getContext() { return context; }
}
