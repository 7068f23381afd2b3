// Stand-in for the Douyin open SDK's Share: a publish request to the Douyin app and its answer.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static final int TYPE = 4;

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        /**
         * The stub's share() never reads shareToType, shareToPublish or newShare.
         */
        public int shareToType;
        public String mState;
        public boolean shareToPublish;
        public boolean newShare;
        public ShareParam shareParam;

        @Override
        public int getType() { return TYPE; }
    }

    public static class Response extends BaseResp {
        public int subErrorCode;
        public String state;

        @Override
        public int getType() { return TYPE; }
    }
}
