// Stand-in for the Douyin open SDK's ShareParam: extra parameters of a share (its title).
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
