// Stand-in for the Douyin open SDK's VideoObject: videos to publish.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public ArrayList<String> paths() { return mVideoPaths; }

    @Override
    public String mimeType() { return "video/*"; }
}
