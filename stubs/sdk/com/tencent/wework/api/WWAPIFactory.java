// Stand-in for the WeCom SDK's WWAPIFactory.
package com.tencent.wework.api;

import android.content.Context;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) { return new WWAPIImpl(context.getApplicationContext()); }
}
