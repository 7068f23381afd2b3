// Stand-in for the QiYu (NIM) SDK's StatusBarNotificationConfig: how new service messages notify.
package com.qiyukf.nimlib.sdk;

public class StatusBarNotificationConfig {
}
