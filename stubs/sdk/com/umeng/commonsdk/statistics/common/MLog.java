// Stand-in for Umeng common's debug logger (see UMConfigure for why the served AAR is not used):
// writes to the Android log under the tag "UMLog".
package com.umeng.commonsdk.statistics.common;

import android.util.Log;
import java.util.Arrays;

public class MLog {
    public static void v(String tag, Object... args) {
        Log.v("UMLog", tag + " " + Arrays.toString(args));
    }

    public static void e(String tag, Object... args) {
        Log.e("UMLog", tag + " " + Arrays.toString(args));
    }
}
