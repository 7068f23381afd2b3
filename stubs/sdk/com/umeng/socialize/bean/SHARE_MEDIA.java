// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms a share or login goes to, with the
// package of the app that takes it.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("wxsession", "com.tencent.mm"),
    WEIXIN_CIRCLE("wxtimeline", "com.tencent.mm"),
    WXWORK("wxwork", "com.tencent.wework");

    private final String displayName;
    private final String packageName;

    SHARE_MEDIA(String displayName, String packageName) {
        this.displayName = displayName;
        this.packageName = packageName;
    }

    public String getName() { return displayName; }

    /** The package of the app this platform hands content to. */
    public String getPackageName() { return packageName; }
}
