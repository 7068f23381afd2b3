// Stand-in for the WeCom SDK's WWMediaVideo: a video file to share.
package com.tencent.wework.api.model;

public class WWMediaVideo extends WWBaseMessage {
    public String fileName;
    public String filePath;
}
