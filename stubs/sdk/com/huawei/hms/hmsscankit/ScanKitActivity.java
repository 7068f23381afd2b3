// Stand-in for the Huawei scan kit's scanning activity. There is no camera to scan with here, so it
// closes at once as canceled, with no result; a scan result (an HmsScan under ScanUtil.RESULT) can
// only be handed back by whoever plays the camera, e.g. a test.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.os.Bundle;

public class ScanKitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
