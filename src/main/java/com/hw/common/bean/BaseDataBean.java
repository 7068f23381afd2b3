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

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
