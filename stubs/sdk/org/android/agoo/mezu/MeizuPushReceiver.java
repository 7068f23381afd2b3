// Stand-in for the Umeng/agoo Meizu push channel's MeizuPushReceiver: Meizu's push service is not
// here, so the broadcasts it would send are received and ignored.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
