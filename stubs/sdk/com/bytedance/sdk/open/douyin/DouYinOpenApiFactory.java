// Stand-in for the Douyin open SDK's DouYinOpenApiFactory.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * init keeps only the client key; create wraps the activity.
 */
public class DouYinOpenApiFactory {
    static String clientKey;

    public static boolean init(DouYinOpenConfig config) {
        if (config == null) return false;
        clientKey = config.clientKey;
        return true;
    }

    public static DouYinOpenApi create(Activity activity) { return new DouYinOpenApiImpl(activity); }
}
