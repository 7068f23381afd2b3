// Stand-in for the Douyin open SDK's BaseResp: an answer the Douyin app sends back. The answer
// arrives in the intent that starts the app's entry activity, under the EXTRA_ keys below.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public static final String EXTRA_TYPE = "douyin.type";
    public static final String EXTRA_ERROR_CODE = "douyin.errorCode";
    public static final String EXTRA_ERROR_MSG = "douyin.errorMsg";
    public static final String EXTRA_STATE = "douyin.state";
    public static final String EXTRA_AUTH_CODE = "douyin.authCode";
    public static final String EXTRA_SUB_ERROR_CODE = "douyin.subErrorCode";

    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() { return errorCode == 0; }
}
