// Stand-in for the WeCom SDK's WWSimpleRespMessage: WeCom's answer to a sent message (0 = done).
package com.tencent.wework.api.model;

public class WWSimpleRespMessage extends BaseMessage {
    public int errCode;
    public String errMsg;
}
