// Stand-in for the WeCom SDK's WWMediaMiniProgram: a mini program to share.
package com.tencent.wework.api.model;

public class WWMediaMiniProgram extends WWBaseMessage {
    public String schema;
    public String username;
    public String description;
    public String path;
    public String title;
    public byte[] hdImageData;
}
