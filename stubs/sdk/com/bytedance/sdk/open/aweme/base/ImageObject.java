// Stand-in for the Douyin open SDK's ImageObject: images to publish.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public ArrayList<String> paths() { return mImagePaths; }

    @Override
    public String mimeType() { return "image/*"; }
}
