// Stand-in for the Umeng share SDK's UMImage: an image to share, from a bitmap, a resource or a url.
// asUri() gives the image as a content the target app can read (the bitmap written to the cache).
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage extends BaseMediaObject {
    private final Context context;
    private final Bitmap bitmap;
    private final int resId;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.bitmap = null;
        this.resId = resId;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.bitmap = null;
        this.resId = 0;
        this.url = url;
    }

    public Bitmap asBitmap() { return bitmap; }

    /** A uri of the image for another app, or null for a url image or a missing bitmap. */
    public Uri asUri() {
        if (resId != 0) {
            return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName()).appendPath(String.valueOf(resId)).build();
        }
        if (bitmap == null || bitmap.isRecycled()) return null;
        File dir = new File(context.getCacheDir(), "umeng_share");
        dir.mkdirs();
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return PlatformConfig.uriForFile(context, file);
    }
}
