// Stand-in for the Aliyun phone-number auth SDK's AuthUIConfig: the look of the one-key login page
// (its title, button, privacy links and orientation). The page is never shown here, so nothing of
// it is kept.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    public static class Builder {
        public Builder setNavText(String text) { return this; }
        public Builder setLogBtnText(String text) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setScreenOrientation(int orientation) { return this; }
        public AuthUIConfig create() { return new AuthUIConfig(); }
    }
}
