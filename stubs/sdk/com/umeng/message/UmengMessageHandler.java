// Stand-in for the Umeng push SDK's UmengMessageHandler: what the app does with an arriving
// message. The app overrides these; by default nothing is shown.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void handleMessage(Context context, UMessage message) {
        if ("custom".equals(message.display_type)) dealWithCustomMessage(context, message);
        else dealWithNotificationMessage(context, message);
    }

    public void dealWithNotificationMessage(Context context, UMessage message) {}

    public void dealWithCustomMessage(Context context, UMessage message) {}
}
