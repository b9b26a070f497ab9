/*
 * Holds a WebView next to the service binding handed to ServiceBinder; the view is stored and
 * returned without checks.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.webkit.WebView;

public class WebViewComponent extends ServiceBinder {

    private WebView webView;

    public WebViewComponent(AbstractWaitService service) {
        super(service);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
