// Stand-in for the Douyin open SDK's BaseReq: a request handed to the Douyin app.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
