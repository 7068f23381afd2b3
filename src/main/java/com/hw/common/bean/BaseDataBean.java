package com.hw.common.bean;

/**
 * Fields every reply envelope carries (Gson fills them). Written in Java so that Kotlin reads
 * both {@code t.code} and {@code t.getCode()}.
 */
public class BaseDataBean {
    private int code;
    private String msg;
    private boolean success;
    private String requestId;
    private String timestamp;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
