// Stand-in for Umeng analytics' MobclickAgent (see UMConfigure for why the served AAR is not used).
// onKillProcess would flush pending statistics to Umeng's servers; here nothing is pending.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onKillProcess(Context context) {
    }
}
