// Stand-in for the Aliyun phone-number auth SDK's PnsReporter: the SDK's logging switch (the
// stand-in logs nothing, so it changes nothing).
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {}
}
