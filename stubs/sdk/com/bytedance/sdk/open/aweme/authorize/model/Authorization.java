// Stand-in for the Douyin open SDK's Authorization: a login request to the Douyin app and its answer.
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static final int TYPE = 2;

    public static class Request extends BaseReq {
        public String scope;
        public String optionalScope0;
        public String state;

        @Override
        public int getType() { return TYPE; }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;

        @Override
        public int getType() { return TYPE; }
    }
}
