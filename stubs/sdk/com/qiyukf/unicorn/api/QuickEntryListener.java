// Stand-in for the QiYu SDK's QuickEntryListener: a shortcut of the service chat was clicked.
package com.qiyukf.unicorn.api;

import android.content.Context;

public interface QuickEntryListener {
    void onClick(Context context, String entryUrl, QuickEntry entry);
}
