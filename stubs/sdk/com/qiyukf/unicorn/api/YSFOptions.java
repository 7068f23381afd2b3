// Stand-in for the QiYu SDK's YSFOptions: settings of the service chat.
package com.qiyukf.unicorn.api;

import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
    public long templateId;
    public QuickEntryListener quickEntryListener;
    public OnMessageItemClickListener onMessageItemClickListener;
    public OnBotEventListener onBotEventListener;
}
