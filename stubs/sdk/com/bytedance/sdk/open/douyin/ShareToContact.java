// Stand-in for the Douyin open SDK's ShareToContact: the answer to a share to a Douyin contact.
package com.bytedance.sdk.open.douyin;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class ShareToContact {
    public static final int TYPE = 6;

    public static class Response extends BaseResp {
        @Override
        public int getType() { return TYPE; }
    }
}
