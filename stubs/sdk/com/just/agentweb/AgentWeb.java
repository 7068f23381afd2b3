// Stand-in for AgentWeb (com.just.agentweb isn't served): builds a real android.webkit.WebView in
// the given parent, with a progress line on top, the settings, the clients and the JavaScript
// interfaces handed to the builder, and loads the URL given to go().
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.LinkedHashMap;
import java.util.Map;

public class AgentWeb {
    private final WebView webView;
    private final IAgentWebSettings settings;

    private AgentWeb(WebView webView, IAgentWebSettings settings) {
        this.webView = webView;
        this.settings = settings;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public IAgentWebSettings getAgentWebSettings() {
        return settings;
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    /** Goes one page back in the WebView's history; false when there is none. */
    public boolean back() {
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    public static final class AgentBuilder {
        private final Activity activity;
        private final Map<String, Object> javascriptInterfaces = new LinkedHashMap<>();
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private Integer indicatorColor;
        private IAgentWebSettings settings;
        private WebChromeClient webChromeClient;
        private WebViewClient webViewClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator(int color) {
            indicatorColor = color;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder addJavascriptInterface(String name, Object object) {
            javascriptInterfaces.put(name, object);
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            FrameLayout container = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            container.addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            WebChromeClient chrome = webChromeClient != null ? webChromeClient : new WebChromeClient();
            if (indicatorColor != null) {
                ProgressBar indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                indicator.setMax(100);
                indicator.setProgressTintList(ColorStateList.valueOf(indicatorColor));
                indicator.setVisibility(View.GONE);
                int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
                container.addView(indicator, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
                chrome.indicator = indicator;
            }
            parent.addView(container, layoutParams);

            if (settings instanceof AbsAgentWebSettings) ((AbsAgentWebSettings) settings).apply(webView);
            webView.setWebChromeClient(chrome);
            webView.setWebViewClient(webViewClient != null ? webViewClient : new WebViewClient());
            for (Map.Entry<String, Object> e : javascriptInterfaces.entrySet()) {
                webView.addJavascriptInterface(e.getValue(), e.getKey());
            }
            AgentWeb agentWeb = new AgentWeb(webView, settings);
            if (settings instanceof AbsAgentWebSettings) ((AbsAgentWebSettings) settings).bindAgentWebSupport(agentWeb);
            return new PreAgentWeb(agentWeb);
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Does nothing in this stub, because createAgentWeb already built, set up and attached the
         * WebView. In AgentWeb, ready() is the step that does that setup.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) agentWeb.webView.loadUrl(url);
            return agentWeb;
        }

        public AgentWeb get() {
            return agentWeb;
        }
    }
}
