// Stand-in for the Umeng share SDK's PlatformConfig: the WeChat keys (used only by WeChat's servers,
// which are not here, so they are not kept), and the app's FileProvider through which shared images
// are handed to the other app.
package com.umeng.socialize;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {}

    /** A content uri of the file through the FileProvider, or a file uri where none is declared. */
    public static Uri uriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}
