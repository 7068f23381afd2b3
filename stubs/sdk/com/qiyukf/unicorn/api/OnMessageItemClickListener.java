// Stand-in for the QiYu SDK's OnMessageItemClickListener: a link in a service message was clicked.
package com.qiyukf.unicorn.api;

import android.content.Context;

public interface OnMessageItemClickListener {
    void onURLClicked(Context context, String url);
}
