// Stand-in for the Douyin open SDK's OpenRecord: a request to open Douyin's camera and its answer.
package com.bytedance.sdk.open.douyin.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class OpenRecord {
    public static final int TYPE = 8;

    public static class Request extends BaseReq {
        public String mState;

        @Override
        public int getType() { return TYPE; }
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() { return TYPE; }
    }
}
