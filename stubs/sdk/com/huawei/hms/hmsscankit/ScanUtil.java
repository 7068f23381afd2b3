// Stand-in for the Huawei scan kit's ScanUtil: starts the scanning activity for a result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    /** The result intent's extra holding the HmsScan. */
    public static final String RESULT = "SCAN_RESULT";
    public static final int SUCCESS = 0;
    public static final int ERROR_ABNORMAL_RESTART = 1;

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        if (activity == null) return ERROR_ABNORMAL_RESTART;
        Intent intent = new Intent(activity, ScanKitActivity.class);
        if (options != null) intent.putExtra("scanTypes", options.scanTypes);
        try {
            activity.startActivityForResult(intent, requestCode);
            return SUCCESS;
        } catch (RuntimeException e) {
            return ERROR_ABNORMAL_RESTART;
        }
    }
}
