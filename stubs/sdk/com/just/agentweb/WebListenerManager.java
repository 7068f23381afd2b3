// Stand-in for AgentWeb's WebListenerManager (AgentWeb isn't served): where the download listener is set.
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {
    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
