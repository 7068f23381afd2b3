// Stand-in for the WeCom SDK's WWMediaImage: an image (encoded bytes) to share.
package com.tencent.wework.api.model;

public class WWMediaImage extends WWBaseMessage {
    public byte[] fileData;
}
