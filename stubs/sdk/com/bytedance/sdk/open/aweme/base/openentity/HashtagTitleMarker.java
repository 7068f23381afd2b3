// Stand-in for the Douyin open SDK's HashtagTitleMarker: a hashtag of a post's title.
package com.bytedance.sdk.open.aweme.base.openentity;

public class HashtagTitleMarker {
    public String name;
    public int start;
}
