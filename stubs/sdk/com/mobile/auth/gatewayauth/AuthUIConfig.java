// Stand-in for the Aliyun phone-number auth SDK's AuthUIConfig: the look of the one-key login page
// (its title, button, privacy links and orientation). Kept only: the page is never shown here.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    public final String navText, logBtnText, privacyOneName, privacyOneUrl, privacyTwoName, privacyTwoUrl;
    public final int screenOrientation;

    private AuthUIConfig(Builder b) {
        navText = b.navText;
        logBtnText = b.logBtnText;
        privacyOneName = b.privacyOneName;
        privacyOneUrl = b.privacyOneUrl;
        privacyTwoName = b.privacyTwoName;
        privacyTwoUrl = b.privacyTwoUrl;
        screenOrientation = b.screenOrientation;
    }

    public static class Builder {
        private String navText, logBtnText, privacyOneName, privacyOneUrl, privacyTwoName, privacyTwoUrl;
        private int screenOrientation;

        public Builder setNavText(String text) { navText = text; return this; }
        public Builder setLogBtnText(String text) { logBtnText = text; return this; }
        public Builder setAppPrivacyOne(String name, String url) { privacyOneName = name; privacyOneUrl = url; return this; }
        public Builder setAppPrivacyTwo(String name, String url) { privacyTwoName = name; privacyTwoUrl = url; return this; }
        public Builder setScreenOrientation(int orientation) { screenOrientation = orientation; return this; }
        public AuthUIConfig create() { return new AuthUIConfig(this); }
    }
}
