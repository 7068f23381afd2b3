// Stand-in for AgentWeb's WebViewClient (AgentWeb isn't served): the android.webkit.WebViewClient
// that AgentWeb's WebView is given.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
