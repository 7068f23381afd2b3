// Stand-in for the WeCom SDK's IWWAPIEventHandler: takes WeCom's answer to a message.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void handleResp(BaseMessage resp);
}
