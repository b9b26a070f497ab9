package com.ericsson.mbbmeasurement.fragments.webfragments;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;

import com.ericsson.mbbmeasurement.MainLooper;

import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * The browser engine's part of a web test, played through Robolectric's WebView: its load
 * progress, its client callbacks and what its timing scripts return.
 */
public final class WebEngine {

    /** A navigation start, in the engine's epoch milliseconds. */
    private static final long T = 1700000000000L;

    private WebEngine() {
    }

    /** The engine's load progress: a page it has finished is at 100. */
    public static WebView finishingPages(WebView webView) {
        // Swaps the WebView's provider for a proxy. getProgress always answers 100, and every
        // other call goes to the original provider.
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.class},
                (proxy, method, args) -> method.getName().equals("getProgress") ? 100 : method.invoke(provider, args)));
        return webView;
    }

    /**
     * The engine's part of one page load: it starts and finishes the page the service loads, then
     * answers the navigation-timing and resource-timing scripts as a WebView hands their results on.
     */
    public static void loadPage(WebView webView, String url, String navigationTiming, String resourceTiming) {
        ShadowWebView engine = shadowOf(webView);
        // Taken before the wait, so the later check can tell a newly evaluated script from any
        // earlier one.
        ValueCallback<String> before = engine.getLastEvaluatedJavascriptCallback();
        // Waits until the service itself has asked this WebView for url.
        waitFor(() -> url.equals(engine.getLastLoadedUrl()));
        WebViewClient client = engine.getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        // the service reads the timings a settling time after the page finished
        waitFor(() -> engine.getLastEvaluatedJavascriptCallback() != before
                && engine.getLastEvaluatedJavascript().contains("PerformanceResourceTiming"));
        ValueCallback<String> results = engine.getLastEvaluatedJavascriptCallback();
        // Navigation timing first, then resource timing, both through the same callback. The
        // resource JSON has its quotes escaped because it sits inside a string value.
        results.onReceiveValue("{\"type\":\"PerformanceTiming\",\"res\":\"" + navigationTiming + "\"}");
        results.onReceiveValue("{\"type\":\"PerformanceResourceTiming\",\"res\":\"" + resourceTiming.replace("\"", "\\\"") + "\"}");
        idle();
    }

    /**
     * window.performance.timing as JSON.stringify gives it, escaped as a string value: the times
     * are milliseconds after a navigation start T, 0 for a step that did not happen.
     */
    public static String timing(long dnsEnd, long connectEnd, long responseStart, long responseEnd, long loadEnd) {
        // Worked numbers for timing(30, 100, 200, 500, 1500): domainLookupEnd and connectStart
        // T+30, connectEnd and requestStart T+100, responseStart T+200, responseEnd T+500,
        // domInteractive T+1400, loadEventStart T+1490, loadEventEnd T+1500.
        return ("{\"navigationStart\":" + T + ",\"domainLookupStart\":" + T + ",\"domainLookupEnd\":" + (T + dnsEnd)
                + ",\"connectStart\":" + (T + dnsEnd) + ",\"connectEnd\":" + at(connectEnd) + ",\"requestStart\":" + at(connectEnd)
                + ",\"responseStart\":" + at(responseStart) + ",\"responseEnd\":" + at(responseEnd)
                + ",\"domInteractive\":" + at(loadEnd - 100) + ",\"loadEventStart\":" + at(loadEnd - 10)
                + ",\"loadEventEnd\":" + at(loadEnd) + "}").replace("\"", "\\\"");
    }

    private static long at(long millis) {
        // 0 stays 0 rather than becoming T, as the engine reports a step that never happened.
        return millis == 0 ? 0 : T + millis;
    }

    private static void waitFor(java.util.function.BooleanSupplier check) {
        MainLooper.waitFor(check, 45);
    }
}
