package com.ericsson.mbbmeasurement.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView a bound service loads pages in when no screen gave it one. It is made on first use,
 * on the main thread, and destroyed with the service.
 */
public class WebViewHolder {

    private final Context context;
    private WebView webView;

    public WebViewHolder(Context context) {
        this.context = context;
    }

    /**
     * Must be called on the main thread. A later call returns the same view until destroy().
     */
    public WebView getWebView() {
        if (webView == null) {
            webView = new WebView(context);
        }
        return webView;
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
            // Cleared so that a later getWebView() builds a new view instead of returning a
            // destroyed one.
            webView = null;
        }
    }
}
