// Stand-in for the Umeng push SDK's UmengMessageHandler: what the app does with an arriving
// notification message. The app overrides it; by default nothing is shown.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithNotificationMessage(Context context, UMessage message) {}
}
