/*
 * Runs one timed web page load inside a WebView and collects its W3C navigation and resource
 * timings as a WBPerformance record. onBind picks the binder (campaign or standalone view), binds
 * AutomotiveService for location data and opens the measurement database; startWaiting then calls
 * startMeasurement, which installs the WebView clients and starts startPageLoad. The page load
 * arms a MeasurementStopTask on timeoutTimer, and a completed non-redirect page re-arms it to fire
 * TIMEOUT_MARGIN_SECONDS later. The task injects timing scripts whose results go to a
 * WebPerformanceCallback, and finishPerformance attaches location data, trims the record to the
 * license and stores it.
 */
package com.ericsson.mbbmeasurement.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.ericsson.android.network.common.model.WBPerformance;
import com.ericsson.android.network.common.model.codeperformance.PerformanceTiming;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.WebViewComponent;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.WebAction;
import com.ericsson.mbbmeasurement.util.DelayedTaskRunner;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.view.WebViewHolder;

import java.io.BufferedInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WebService extends AbstractWaitService {

    static String LOG_TAG = "***Web W3C service";

    /**
     * Used twice: subtracted from the action timeout in startPageLoad, and used as the delay
     * between a finished page and the stop task in onPageFinished.
     */
    public static final long TIMEOUT_MARGIN_SECONDS = 10;
    public static final long TIMEOUT_EXTRA_SECONDS = 2;

    /**
     * Static, so every instance of this service shares the last value computed by startPageLoad.
     */
    private static long timeoutSeconds;

    private MeasurementDatabase performanceRecorder;

    /**
     * Set only from the TEST_CAMPAIGN_ACTION intent extra in onBind; startWaiting and
     * finishPerformance dereference it, so a bind without that extra leaves them without an
     * action.
     */
    WebAction webAction;
    WBPerformance performanceData;

    private WebView webView;
    /**
     * Raised by cancelTimeout and onWaitStatus and cleared again by startWaiting at the start of
     * each measurement.
     */
    private boolean actionSkipped;
    private Location location;
    private AutomotiveConnection serviceConnection;

    private ProgressBar progressBar;
    private WebViewHolder webViewHolder;

    private ServiceBinder campaignBinder;
    boolean isTestCampaign = false;

    /**
     * Holds the pending MeasurementStopTask; each reschedule cancels the previous task first, so
     * at most one stop is pending from this code.
     */
    private DelayedTaskRunner timeoutTimer = new DelayedTaskRunner();

    /**
     * Copied into the record before it is incremented on the main thread, so the first load
     * reports page id 0.
     */
    private int pageId = 0;

    /**
     * Cleared when a load starts and set when the stop task injects its scripts; once set,
     * onPageFinished no longer re-arms the timer for that load.
     */
    private boolean timeoutFired = false;

   

    /**
     * Builds the per-bind state: a fresh WebViewHolder, the action, the binder that callers talk
     * to, the automotive service binding and the result database, then returns the binder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");

        webViewHolder = new WebViewHolder(this);

        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
            webAction = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
        }

        // A TEST_CAMPAIGN_ID extra selects campaign mode with a ServiceBinder; its absence selects
        // a WebViewComponent, which getWebView later prefers as the WebView source.
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) {
            isTestCampaign = true;
            campaignBinder = new ServiceBinder(this);
            actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
            if (intent.hasExtra("TEST_CAMPAIGN_NAME")) {
                statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
            }

            campaignBinder = new ServiceBinder(this);

        } else {
            isTestCampaign = false;
            campaignBinder = new WebViewComponent(this);
        }

        AutomotiveConfiguration tmpConfiguration = AppPreferences.getInstance(getApplicationContext()).getMeasurementConfig();

        // The stored preference configuration is read in either case but only used when the intent
        // carries no AUTOMOTIVE_CONFIGURATION extra.
        AutomotiveConfiguration configuration = intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION") ?
                (AutomotiveConfiguration) intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION") :
                tmpConfiguration;
        Intent serviceIntent = new Intent(getApplicationContext(), AutomotiveService.class);
        serviceIntent.putExtra("AUTOMOTIVE_CONFIGURATION", configuration);

        // An existing connection object is reused, so a repeated bind rebinds with the same
        // connection that onDestroy unbinds.
        if (serviceConnection == null) {
            serviceConnection = new AutomotiveConnection();
        }
        getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        performanceRecorder = new MeasurementDatabase(getApplication());

        return campaignBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
 
        Log.d(LOG_TAG, " onCreate");
        // One WBPerformance record is created per service instance; startPageLoad and the WebView
        // callbacks keep writing into this same object.
        networkInfo = new WBPerformance(this);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, " onDestroy");
        TcpDumpUtil.stopTcpdump();
        if (serviceConnection != null) {
            getApplicationContext().unbindService(serviceConnection);
        }
        // Loading about:blank clears the page; onPageFinished returns early for that URL so it
        // never arms a stop task.
        if (webView != null) {
            webView.loadUrl("about:blank");
            
        }

        if (webViewHolder != null) {
            webViewHolder.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Computes the load timeout, measures the raw download size of the URL, stamps the record,
     * notifies the callback and then starts the WebView load on the main thread.
     */
    private void startPageLoad(Object actionO) {
        WebAction action = (WebAction) actionO;
        Log.d(LOG_TAG, " loadUrl: " + action.getWebUrl());
        // Leave room for the post-load interrupter delay within the action timeout
        timeoutSeconds = action.getTimeout() - TIMEOUT_MARGIN_SECONDS - TIMEOUT_EXTRA_SECONDS;

        // Example: an action timeout of 60 gives 60 - 10 - 2 = 48 seconds; a timeout of 8 gives
        // -4, which is clamped to 0 so the stop task is scheduled with no delay.
        if (timeoutSeconds < 0) {
            timeoutSeconds = 0;
        }

        String url = action.getWebUrl();
        Log.d(LOG_TAG, " url: " + url);
        ((WBPerformance) networkInfo).setOriginalUrl(url);
        
        // The call waits at most 5 seconds for the separate HTTP download; its return value is
        // dropped and the byte count reaches the record through onPostExecute, while interruption,
        // failure or timeout sets it to 0 here.
        try {
            new ContentDownloadTask().execute(((WBPerformance) networkInfo).getOriginalUrl()).get(5, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            ((WBPerformance) networkInfo).setDownloadedBytes(0L);
        }

        ((WBPerformance) networkInfo).setTime(System.currentTimeMillis());
        ((WBPerformance) networkInfo).setPageId(pageId);
        ((WBPerformance) networkInfo).setStartTime(System.currentTimeMillis());

        // The callback sees the record before the WebView load starts, with start time and page id
        // already set.
        if (campaignBinder != null && campaignBinder.getCallback() != null) {
            campaignBinder.getCallback().onMeasurementStarted(networkInfo);
        }

        // WebView methods are called on the main looper; the cache, history and SSL choices are
        // cleared so each load starts without earlier page state.
        new Handler(Looper.getMainLooper()).post(() -> {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearSslPreferences();
            timeoutTimer.cancelTask();
            // The first stop task carries the original URL, so if the page never completes it
            // fires after timeoutSeconds with that URL.
            timeoutTimer.scheduleTask(
                    timeoutSeconds * 1000,
                    new MeasurementStopTask(((WBPerformance) networkInfo).getOriginalUrl())
            );
            timeoutFired = false;
            webView.loadUrl(((WBPerformance) networkInfo).getOriginalUrl());

            Log.d(LOG_TAG, "webViewURL " + ((WBPerformance) networkInfo).getOriginalUrl() + " Timeout:" + timeoutSeconds);
            pageId++;
        });
    }

    /**
     * Installs a chrome client for console logging and progress, and a view client that tracks
     * redirects and re-arms the stop task when a page really completes.
     */
    private void setupWebViewClients() {

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(LOG_TAG, " onConsoleMessage: " + consoleMessage.message());
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is optional; progress values from 0 to 100 are passed straight through
                // when one is attached.
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Shared between the callbacks of this client: shouldOverrideUrlLoading raises
            // redirect and clears finished, and onPageStarted and onPageFinished reset them.
            boolean redirect = false;
            boolean finished = true;

            @Override
            public void onPageFinished(WebView view, String urlString) {
                Log.d(LOG_TAG, " onPageFinished: " + urlString + ". Redirect: " + redirect + ". Progress: " + webView.getProgress() + ". Finished: " + finished + ". PerFired: " + timeoutFired);
                // about:blank is skipped so the page cleared in onDestroy does not count as a
                // finished measurement page.
                if (!TextUtils.isEmpty(urlString)) {
                    if (urlString.equalsIgnoreCase("about:blank")) {
                        return;
                    }
                }
                if (!redirect) {
                    finished = true;
                }
                // A stop is armed only for a non-redirect finish at full progress; each such
                // finish cancels the pending task, so the 10-second wait restarts from the last
                // completed page.
                if (finished && !redirect && webView.getProgress() == 100) {
                    if (!timeoutFired) {
                        timeoutTimer.cancelTask();
                        timeoutTimer.scheduleTask(
                                TimeUnit.SECONDS.toMillis(TIMEOUT_MARGIN_SECONDS),
                                new MeasurementStopTask(urlString)
                        );
                        Log.d(LOG_TAG, " interrupter launched");
                    }
                } else {
                    // Any other finish clears the redirect flag so the next onPageFinished can be
                    // judged on its own.
                    redirect = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(LOG_TAG, " onPageStarted: " + url);
                redirect = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Log.d(LOG_TAG, " onReceivedError: " + error.getDescription());
                }
                super.onReceivedError(view, request, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.d(LOG_TAG, " shouldInterceptRequest: " + request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }

            // Handles navigation in this WebView: URLs containing the two pinterest scheme forms
            // are left to the WebView, others are recorded as the current URL and loaded here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("pinterest://open") || url.contains("pinterest://feed"        )) {
                    return false;
                }

                Log.d(LOG_TAG, " shouldOverrideUrlLoading " + url);
                // Marking a redirect keeps the following onPageFinished from arming the stop task
                // until the redirected page completes.
                redirect = true;
                finished = false;

             

                ((WBPerformance) networkInfo).setURL(url);
                view.loadUrl(url);

                if (url.contains("https://") || url.contains("http://")) {
                    return true;
                }

                view.stopLoading();
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(LOG_TAG, " onReceivedError: " + description);

            }

            @Override
            public void onLoadResource(WebView view, final String url) {
            }
        });
    }

    /**
     * Fetches the URL outside the WebView and counts the body bytes, giving a download size
     * independent of the page rendering.
     */
    @SuppressLint("StaticFieldLeak")
    public class ContentDownloadTask extends AsyncTask<String, Void, Long> {

        @Override
        protected Long doInBackground(String... strings) {
            long downloadedBytes = 0;
            try {
                HttpURLConnection.setFollowRedirects(true);
                // setFollowRedirects is a static switch for all HttpURLConnection instances; the
                // 301, 302 and 303 handling below additionally follows one Location header by
                // hand.
                HttpURLConnection conn = (HttpURLConnection) new URL(strings[0]).openConnection();
                boolean redirect = false;

                // normally, 3xx is redirect
                int status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    redirect = false;
                } else if (status == HttpURLConnection.HTTP_MOVED_TEMP ||
                        status == HttpURLConnection.HTTP_MOVED_PERM ||
                        status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;


                // Only a single hop is taken: the new connection is read without checking its
                // status, so a second redirect is counted as the redirect response body.
                if (redirect) {

                    // get redirect url from "location" header field
                    String newUrl = conn.getHeaderField("Location");
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                }

                InputStream is = new BufferedInputStream(conn.getInputStream());

                byte[] buffer = new byte[1024];
                int readBytes = -1;

                // Bytes are counted in 1024-byte reads and discarded; an exception part way leaves
                // the count at what was read so far, and a failure before reading returns 0.
                while ((readBytes = is.read(buffer)) != -1) {
                    downloadedBytes += readBytes;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return downloadedBytes;
        }

        /**
         * Runs after the background work and overwrites the record's downloaded byte count,
         * including any 0 written by the timeout path.
         */
        @Override
        protected void onPostExecute(Long downloadedBytes) {
         
            ((WBPerformance) networkInfo).setDownloadedBytes(downloadedBytes);
        }
    }

    /**
     * Only records that the action was skipped, and only when a callback is attached; no callback
     * is called here.
     */
    @Override
    protected void cancelTimeout(StatusCode statusCode) {
        if (!actionSkipped && campaignBinder != null && campaignBinder.getCallback() != null) {
            actionSkipped = true;
        }
    }

    /**
     * Starts packet capture labelled with the W3C title, clears the skip flag and runs the action
     * taken from the bind intent.
     */
    @Override
    protected void startWaiting() {

        TcpDumpUtil.startCapture(getApplicationContext(), getString(R.string.web_via_w3c_title));
        actionSkipped = false;

        startMeasurement(webAction);
    }

    /**
     * Standalone mode uses the WebViewComponent's view; otherwise the holder created in onBind is
     * used, and null comes back only before onBind has run.
     */
    public WebView getWebView() {

        if (campaignBinder instanceof WebViewComponent) {
            Log.d(LOG_TAG, " getWebView WebViewBinder");
            return ((WebViewComponent) campaignBinder).getWebView();

        } else if (webViewHolder != null) {
            Log.d(LOG_TAG, " getWebView generic");
            return webViewHolder.getWebView();
        } else {
            Log.d(LOG_TAG, " getWebView null");
            return null;
        }

    }

    /**
     * Takes the action as an Object and hands it to startPageLoad, which casts it to WebAction.
     */
    public void startMeasurement(Object obj) {

        // The automotive connection is released before each measurement starts, so it begins again
        // from a released state for this load.
        if (serviceConnection != null) {
            serviceConnection.release();
        }


        webView = getWebView();
        // Clients are installed on each start, replacing those set up for any earlier load on the
        // same view.
        if (webView != null) {
            setupWebViewClients();
        }

        Log.d(LOG_TAG, " doStartMeasurement");
        startPageLoad(obj);
    }

    /**
     * A basic W3C navigation timing license flag is enough to run this service; the resource and
     * extended flags only trim results in finishPerformance.
     */
    @Override
    protected boolean isSupported(LicenseInfo license) {
        return license.isWebW3cNtApiBasicFlag();
    }

    /**
     * Runs when the timeout or the post-load delay expires, stores the URL it was built with as
     * the record URL and asks the page for its timing data.
     */
    class MeasurementStopTask implements Runnable {

        final WebService webService = WebService.this;
        private String url;

        MeasurementStopTask(String url) {
            this.url = url;
        }

        // Collects the W3C navigation and resource timings of the loaded page
        @SuppressLint("SetJavaScriptEnabled")
        private void injectTimingScripts() {

            // Set before posting, so an onPageFinished arriving in between already sees the stop
            // as fired.
            timeoutFired = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (webView != null) {
                    WebPerformanceCallback callback = new WebPerformanceCallback(MeasurementStopTask.this);
                    WebSettings webSettings = webView.getSettings();
                    // Script execution is required for the evaluations below, and cache is
                    // disabled for later loads in this view.
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAppCacheEnabled(false);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setDomStorageEnabled(true);

                    // Builds the resource timing list as a JSON array text by string
                    // concatenation; a comma is added before each item after the first, so an
                    // empty entry list yields "[]".
                    String strResTiming =
                            "function GetResourceTiming()\n" +
                                    "{\n" +
                                    "                var rez=null;\n" +
                                    "                var data = window.performance.getEntriesByType('resource');\n" +
                                    "                var item = null;\n" +
                                    "                var length = data.length;             \n" +
                                    "                console.log('datalen: ' + length);             \n" +
                                    "                rez='[';  \n" +
                                    "                for(var i=0;i<length;i++)\n" +
                                    "                {              \n" +
                                    "                               item ='{';\n" +
                                    "                               item += ('\"ConnectEnd\":'+ data[i].connectEnd) + ',';\n" +
                                    "                               item += ('\"ConnectStart\":'+ data[i].connectStart)+ ',';                                  \n" +
                                    "                               item += ('\"DomainLookupEnd\":'+ data[i].domainLookupEnd)+ ',';\n" +
                                    "                               item += ('\"DomainLookupStart\":'+ data[i].domainLookupStart)+',';        \n" +
                                    "                               item += ('\"Duration\":'+ data[i].duration)+ ',';                     \n" +
                                    "                               item += ('\"EntryType\":\"'+ data[i].entryType)+ '\",';                          \n" +
                                    "                               item += ('\"FetchStart\":'+ data[i].fetchStart)+ ',';                                                                             \n" +
                                    "                               item += ('\"InitiatorType\":\"'+ data[i].initiatorType) + '\",';\n" +
                                    "                               item += ('\"Name\":\"' + data[i].name)+ '\",';                                          \n" +
                                    "                               item += ('\"RedirectEnd\":'+ data[i].redirectEnd)+ ',';\n" +
                                    "                               item += ('\"RedirectStart\":'+ data[i].redirectStart)+ ',';                   \n" +
                                    "                               item += ('\"RequestStart\":'+ data[i].requestStart)+ ',';                                                  \n" +
                                    "                               item += ('\"ResponseEnd\":'+ data[i].responseEnd)+ ','; \n" +
                                    "                               item += ('\"ResponseStart\":'+ data[i].responseStart)+ ',';                                            \n" +
                                    "                               item += ('\"SecureConnectionStart\":'+ data[i].secureConnectionStart)+ ',';         \n" +
                                    "                               item += ('\"StartTime\":'+ data[i].startTime)+',';                                       \n" +
                                    "                               item += ('\"TransferSize\":'+ data[i].transferSize);                                       \n" +
                                    "                               item +='}';                                                                                                                                                        \n" +
                                    "                               if(i<length && i>0)\n" +
                                    "                               {\n" +
                                    "                                               rez +=',';\n" +
                                    "                               }\n" +
                                    "                               rez +=item;\n" +
                                    "                }              \n" +
                                    "                rez += ']';\n" +
                                    "                return rez;          \n" +
                                    "}\n";

                    webSettings.setAllowUniversalAccessFromFileURLs(true);
                    webSettings.setBuiltInZoomControls(true);

                    // Both evaluations return an object whose type field tells the shared callback
                    // whether res holds navigation timing or resource timing JSON.
                    webView.evaluateJavascript("(function() { return { type: \"PerformanceTiming\", res: JSON.stringify(window.performance.timing) } })();", callback);

                    // The javascript: load defines GetResourceTiming in the page before the
                    // following evaluation calls it.
                    webView.loadUrl("javascript:" + strResTiming);
                    webView.evaluateJavascript("(function() { return { type: \"PerformanceResourceTiming\", res: GetResourceTiming() } })();", callback);
                }
            });
        }

        /**
         * The URL set here is the original URL on a timeout or the finished page URL after the
         * post-load delay.
         */
        @Override
        public void run() {
            Log.d(LOG_TAG, "StopMeasurement task");
            ((WBPerformance) networkInfo).setURL(url);
            injectTimingScripts();
        }
    }

    /**
     * Completes a measurement record: location data is attached, the callback is notified, then
     * the record is trimmed to the current license and stored.
     */
    public void finishPerformance(WBPerformance data) {

        attachAutomotiveData(serviceConnection, data);

        // The callback receives the record before the license trimming below, and the trimming
        // then changes that same object.
        if (campaignBinder != null && campaignBinder.getCallback() != null) {
            campaignBinder.getCallback().onMeasurementFinished(data);
        }

        LicenseInfo currentLicense = AppPreferences.getInstance(this).getLicense();

        // Without the resource timing flag the resource list is replaced by an empty one.
        if (!currentLicense.isWebW3cRtApiFlag()) {
            data.setPerformanceResourceTimings(new ArrayList<>());
        }

        // Without the extended flag the navigation timing is replaced by a new object holding only
        // seven fields: navigation start, DNS start and end, response start and end, DOM
        // interactive and load event end.
        if (!currentLicense.isWebW3cNtApiExtendedFlag()) {
            PerformanceTiming performanceTiming = new PerformanceTiming();
            performanceTiming.setNavigationStart(data.getPerformanceTiming().getNavigationStart());
            performanceTiming.setDomainLookupStart(data.getPerformanceTiming().getDomainLookupStart());
            performanceTiming.setDomainLookupEnd(data.getPerformanceTiming().getDomainLookupEnd());
            performanceTiming.setResponseStart(data.getPerformanceTiming().getResponseStart());
            performanceTiming.setResponseEnd(data.getPerformanceTiming().getResponseEnd());
            performanceTiming.setDomInteractive(data.getPerformanceTiming().getDomInteractive());
            performanceTiming.setLoadEventEnd(data.getPerformanceTiming().getLoadEventEnd());
            data.setPerformanceTiming(performanceTiming);
        }

        // Only records of the WEB_W3C action type are written to the database; the callback above
        // is notified for any type.
        if (webAction.getType().equals(TestCampaignActionConfiguration.ActionType.WEB_W3C.getValue()))
            performanceRecorder.saveResult(data, "Web/Web via W3C");

    }

    /**
     * Marks the action skipped and notifies the callback; campaignBinder and its callback are used
     * without a null check, so both must be set.
     */
    @Override
    protected void onWaitStatus(StatusCode statusCode) {
        Log.d(LOG_TAG, "Action Skipped");
        actionSkipped = true;
        campaignBinder.getCallback().onActionSkipped();

    }

    /**
     * Copies location reports from the automotive connection into the record; a null connection
     * leaves the record untouched.
     */
    private void attachAutomotiveData(AutomotiveConnection conn, WBPerformance data) {
        if (conn != null) {

            List<com.ericsson.newcommon.model.LocationReport> locations = conn.getLocations();

            // When the connection has locations, each report adds its location and radio as a pair
            // to the automotive lists.
            if (conn.hasLocations()) {
                for (com.ericsson.newcommon.model.LocationReport location : locations) {
                    data.addAutomotiveLocation(location.getLocation());
                    data.addAutomotiveRadio(location.getRadio());
                }
            }

            // The first report also becomes the record's main location and its only radio entry,
            // e.g. three reports give three automotive pairs and the first one's location as the
            // main location.
            if (locations != null && !locations.isEmpty()) {
                data.setLocationData(locations.get(0).getLocation());
                data.setRadios(Collections.singletonList(locations.get(0).getRadio()));
            }


        }
    }

    /**
     * Writes the reports as JSON to the given file, using a custom serializer for Location; any
     * error is logged and the method returns normally.
     */
    public static void saveListToFile(List<com.ericsson.newcommon.model.LocationReport> newLocations, String fileName) {
        try {

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter((Type) Location.class, new com.ericsson.mbbmeasurement.util.gson.LocationSerializer());
            Gson serializer = builder.create();

            FileWriter writer =
                    new FileWriter(fileName);
            serializer.toJson(newLocations, writer);
            writer.close();

        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }
}
