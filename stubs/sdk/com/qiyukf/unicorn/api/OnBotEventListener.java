// Stand-in for the QiYu SDK's OnBotEventListener: events of the service robot. onUrlClick returns
// whether the app handled the link (by default it did not).
package com.qiyukf.unicorn.api;

import android.content.Context;

public abstract class OnBotEventListener {
    public boolean onUrlClick(Context context, String url) { return false; }
}
