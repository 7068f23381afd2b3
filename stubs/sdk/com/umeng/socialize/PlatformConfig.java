// Stand-in for the Umeng share SDK's PlatformConfig: the WeChat and WeCom keys, and the FileProvider
// through which shared images are handed to the other app.
package com.umeng.socialize;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class PlatformConfig {
    private static String weixinId, weixinSecret, wxWorkId, wxWorkSecret, wxWorkAgentId, wxWorkSchema;
    private static String fileProvider;

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
        weixinSecret = appSecret;
    }

    public static void setWXWork(String appId, String secret, String agentId, String schema) {
        wxWorkId = appId;
        wxWorkSecret = secret;
        wxWorkAgentId = agentId;
        wxWorkSchema = schema;
    }

    public static void setWXFileProvider(String authority) { fileProvider = authority; }

    /** A content uri of the file through the FileProvider, or a file uri where none is declared. */
    public static Uri uriForFile(Context context, File file) {
        String authority = fileProvider != null ? fileProvider : context.getPackageName() + ".fileprovider";
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}
