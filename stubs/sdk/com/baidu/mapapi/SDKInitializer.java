// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context that the map
// stand-ins load resources from. No key check or server contact happens here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;
    private static boolean agreePrivacy;
    private static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) { agreePrivacy = agree; }

    public static void initialize(Context ctx) { context = ctx.getApplicationContext(); }

    public static void setCoordType(CoordType type) { coordType = type; }

    public static CoordType getCoordType() { return coordType; }

    /** The context given to initialize(), or null before it. */
    public static Context getContext() { return context; }
}
