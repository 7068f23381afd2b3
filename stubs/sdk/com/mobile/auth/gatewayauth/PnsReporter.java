// Stand-in for the Aliyun phone-number auth SDK's PnsReporter: the SDK's logging switch.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    private boolean loggerEnable;

    public void setLoggerEnable(boolean enable) { loggerEnable = enable; }
}
