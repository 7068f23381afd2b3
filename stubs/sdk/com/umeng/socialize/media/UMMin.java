// Stand-in for the Umeng share SDK's UMMin: a WeChat mini program to share, with the web page
// shown to clients without mini programs.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String webpageUrl) { this.url = webpageUrl; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
