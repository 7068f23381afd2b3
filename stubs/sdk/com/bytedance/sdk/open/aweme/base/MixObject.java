// Stand-in for the Douyin open SDK's MixObject: images and videos together to publish.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class MixObject implements IMediaObject {
    public ArrayList<String> mMediaPaths;

    @Override
    public ArrayList<String> paths() { return mMediaPaths; }

    @Override
    public String mimeType() { return "*/*"; }
}
