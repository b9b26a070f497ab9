/*
 * Runs a YouTube playback measurement inside a WebView that hosts a local iframe-player page, and
 * stores the result. Binding picks campaign or manual mode, chooses the video id and binds a
 * location service. startWaiting then loads the page and waits on readySubject until the page's
 * console reports readiness, which starts the track fetch and the player. When video track info
 * arrives, a polling loop waits up to about ten seconds for a location fix and then pushes
 * settings into the page through setUserSettings and startBtn. Console messages drive stop and
 * abort handling, and onCompleted adds location, radio and timing data to the YTResultModel it
 * receives before saving it.
 */
package com.ericsson.mbbmeasurement.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.activation.ActivationException;
import net.telephony.NetworkUtils;
import net.lanberio.radio.RadioInfo;
import app.playback.metrics.PlaybackUtils;
import app.playback.metrics.UrlParser;

import com.ericsson.android.network.common.model.measurements.YTResultModel;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.service.callback.MeasurementCallback;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.WebViewComponent;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.JavaScriptHandler;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.util.gson.LocationSerializer;
import com.ericsson.mbbmeasurement.video.TrackListManager;
import com.ericsson.mbbmeasurement.video.UrlFetchTask;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.mbbmeasurement.manifest.CaptionTrack;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.view.WebViewHolder;
import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.LocationReport;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;
import com.ericsson.newcommon.model.VideoEventLogBuilder;
import com.google.gson.GsonBuilder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Service that supplies the bound component's binder and is also the callback for track lists,
 * video fetches and page measurement events; the finished flag keeps a run from being aborted
 * after it has already ended.
 */
public class YoutubeIframeService extends AbstractWaitService implements TrackListManager.StreamListListener, VideoCallback, MeasurementCallback {

    private final String logTag = YoutubeIframeService.class.getSimpleName();

    /**
     * Synthetic messages fed to handleConsoleMessage: SERVICE_READY_MARKER triggers
     * onMeasurementCompleted on the bound callback, while STOP_MEASUREMENT_MARKER matches none of
     * its checks.
     */
    public static final String SERVICE_READY_MARKER = "_SERVICE_READY";
    public static final String STOP_MEASUREMENT_MARKER = "_STOP_MEASUREMENT_SERVICE";
    /**
     * Text of the script error raised when the page's player object is undefined; any console
     * message containing it aborts the run through cancelTimeout.
     */
    public static final String CANNOT_LOAD_MARKER = "Cannot read property 'loadVideoById' of undefined";

    /**
     * Asset page holding the player; it is loaded only after about:blank, so each run starts from
     * an empty document.
     */
    private final String localPageUrl = "file:///android_asset/YT/youtube4K.html";

    //console markers constants
    private static final String READY_MARKER = "OnReady";
    /**
     * Substrings searched by ConsoleStatus.checkConsoleMessage, in the order WAIT_MARKER,
     * FINISHED_MARKER, READY_MARKER.
     */
    private static final String FINISHED_MARKER = "Finished all tests";
    private static final String WAIT_MARKER = "WAIT";

    /**
     * Static, so the mode and the video id chosen by the most recent onBind are shared by every
     * instance of this service.
     */
    private static boolean campaignMode;
    private static String videoId;
    private ServiceBinder campaignTask;
    private MeasurementDatabase resultStore;
    /**
     * Set when the page reports the end of playback; while it is true, doStopMeasurement sends
     * nothing to the page.
     */
    private boolean videoEnded;
    private WebViewHolder webViewHolder;
    private JavaScriptHandler jsHandler;
    /**
     * Static hang flag, cleared in initBeforeStart and at each run start; when it is true,
     * doStopMeasurement also calls reportHang in the page.
     */
    private static boolean hangDetected;
    /**
     * First argument of setUserSettings; it stays null until doStartMeasurement sets it to
     * "default".
     */
    private String settingsMode;
    private AutomotiveConnection locationConnection;
    /**
     * Resolution label sent with the user settings; it stays "N/A" unless the first video track
     * has a positive width and height.
     */
    private String videoResolution = "N/A";
    private Handler pollHandler;
    private Runnable locationPollTask;
    /**
     * Counts re-posts of locationPollTask; schedulePoll resets it to 0.
     */
    private int pollAttempts;
    /**
     * Kept so onDestroy can remove the pending settings script; each sendUserSettings call
     * replaces this handler and loadRunnable, so only the latest runnable can be removed.
     */
    private Handler mainHandler;
    private Runnable loadRunnable;
    private MediaAction mediaAction;
    /**
     * Set when a run completes, is reset or is aborted; cancelTimeout does nothing while it is
     * true, so a run aborts at most once.
     */
    private boolean finished;
    private TrackListManager measurementRunner;
    private long startTime;

    /**
     * Carries readiness from the page console to the subscriber in startWaiting; a PublishSubject
     * does not replay, so a ready value emitted before the subscription is lost.
     */
    PublishSubject<Boolean> readySubject = PublishSubject.create();

    public YoutubeIframeService() {

    }

    /**
     * Builds the STREAMING_REQUEST event sent to the page: playback time and percentage are zero,
     * coordinates come from the latest location fix or are 0.0 without one, and quality is the
     * localized not-available string.
     */
    private VideoEventLog createStreamingEvent() {
        VideoEventLog videoEventLog;
        Location location = null;
        RadioInfo radioInfo = null;
        if (null != locationConnection) {
            if (locationConnection.getLocationData() != null) {
                location = locationConnection.getLocationData().getLocation();
            }
            radioInfo = locationConnection.getRadioData();
        }
        videoEventLog = new VideoEventLogBuilder()
                .setEvent(VideoEvent.STREAMING_REQUEST)
                .setCurrentPlaybackTime(0L)
                .setCurrentPlaybackPercentage(0.0F)
                .setAltitude((location != null) ? location.getAltitude() : 0.0)
                .setLatitude((location != null) ? location.getLatitude() : 0.0)
                .setLongitude((location != null) ? location.getLongitude() : 0.0)
                .setTimestamp(System.currentTimeMillis())
                .setQuality(getString(R.string.not_available))
                .build();
        // radioInfo is still null here when there is no location connection.
        videoEventLog.addRadio(radioInfo);
        // The cast fixes which setLocationData signature receives the null.
        videoEventLog.setLocationData((EnvironmentReading) null);
        return videoEventLog;
    }

    /**
     * Prepares the WebView for an unattended run and loads the local player page. The clients are
     * attached before the page load so that its first console messages are seen.
     */
    @SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
    private void initWebView() {
        Log.d("***YouTube iframe", " initWebView");
        WebView webView = getWebView();
        webView.loadUrl("about:blank");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(2);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
        webView.clearFocus();
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        // Consumes every touch, so a user cannot interact with the player during the measurement.
        webView.setOnTouchListener((view, motionEvent) -> {
            return true;
        });
        // Lets the page start playback without a tap, which an unattended run needs.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        // Remote debugging is enabled only for debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        jsHandler = new JavaScriptHandler(getApplicationContext());
        // The page calls back into jsHandler under this name; this service is the only entry in
        // jsHandler's callback list.
        webView.addJavascriptInterface(jsHandler, "SnackAndroidYT");
        List<MeasurementCallback> list = new LinkedList<>();
        list.add(this);
        jsHandler.setCallbackList(list);
        setWebViewClients(webView);
        webView.loadUrl("about:blank");
        webView.loadUrl(localPageUrl);
    }

    /**
     * Waits for a location fix before sending settings. The task first runs after 1 s, sends at
     * once when location data exists, and otherwise re-posts itself. With no fix, pollAttempts
     * climbs from 0 to 9 over nine re-posts, and the tenth run, about 10 s in, sends anyway. Each
     * chain therefore calls sendUserSettings once, unless onDestroy removes it first.
     */
    private void schedulePoll() {
        pollAttempts = 0;
        locationPollTask = new Runnable() {
            @Override
            public void run() {
                if ((null == locationConnection ? null : locationConnection.getLocationData()) != null) {
                    sendUserSettings(settingsMode, videoResolution);
                } else if (pollAttempts++ < 9) {
                    pollHandler.postDelayed(this, 1000);
                } else {
                    sendUserSettings(settingsMode, videoResolution);
                }
            }
        };
        // A Handler built without arguments uses the calling thread's looper, so the poll runs on
        // that thread.
        pollHandler = new Handler();
        pollHandler.postDelayed(locationPollTask, 1000);
    }

    /**
     * In manual mode the WebViewComponent owns the WebView, and in campaign mode the holder
     * created in onBind does; returns null when neither has been set yet.
     */
    public WebView getWebView() {
        Log.d("***YouTube iframe", " getWebView");
        if (this.campaignTask instanceof WebViewComponent) {
            return ((WebViewComponent) this.campaignTask).getWebView();
        }
        if (this.webViewHolder != null) {
            return this.webViewHolder.getWebView();
        }
        return null;
    }

    /**
     * Clears the hang flag and runs the base service's onCreate.
     */
    public void initBeforeStart() {
        Log.d("***YouTube iframe", " initBeforeStart");
        hangDetected = false;
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new holder is created on each bind; it supplies the WebView in campaign mode and is
        // destroyed in onDestroy.
        webViewHolder = new WebViewHolder(this);

        // Campaign mode: the video comes from the MediaAction extra. The campaign id and name
        // extras, when present, fill actionCount and statusText, which onCompleted writes into the
        // result.
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
            campaignMode = true;
            mediaAction = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
            videoId = UrlParser.extractYoutubeQuery(mediaAction.getVideoIdUrl());
            campaignTask = new ServiceBinder(this);
            if (intent.hasExtra("TEST_CAMPAIGN_ID")) {
                actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
            }
            if (intent.hasExtra("TEST_CAMPAIGN_NAME")) {
                statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
            }
        } else {
            // Manual mode: the video URL comes from preferences, with the default video id string
            // as the fallback.
            campaignMode = false;
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String url = sharedPreferences.getString(getString(R.string.youtube_measurement_url_key),
                            getString(R.string.default_youtube_video_id));
            videoId = UrlParser.extractYoutubeQuery(url);
            campaignTask = new WebViewComponent(this);
        }

        // An AUTOMOTIVE_CONFIGURATION extra overrides the stored measurement configuration, and
        // whichever is chosen is forwarded to AutomotiveService.
        final AutomotiveConfiguration defaultConfiguration = AppPreferences
                .getInstance(getApplicationContext())
                .getMeasurementConfig();
        final AutomotiveConfiguration finalConfiguration;
        if (intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION")) {
            finalConfiguration = intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION");
        } else {
            finalConfiguration = defaultConfiguration;
        }
        final Intent locationIntent = new Intent(getApplicationContext(), AutomotiveService.class);
        locationIntent.putExtra("AUTOMOTIVE_CONFIGURATION", finalConfiguration);
        // The connection object is reused across binds, so onDestroy unbinds the same instance.
        if (null == locationConnection) {
            locationConnection = new AutomotiveConnection();
        }
        getApplicationContext().bindService(locationIntent, locationConnection, Context.BIND_AUTO_CREATE);

        resultStore = new MeasurementDatabase(getApplication());
        // The returned binder is the campaign task, whose callback receives the measurement
        // events.
        return campaignTask;
    }

    @Override
    public void onCreate() {
        networkInfo = new YTResultModel();
        Log.d("Test Campaign", "YouTube Iframe bind WebView");
        initBeforeStart();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("***YouTube iframe", " onDestroy");
        // Removes the pending settings script and any queued location poll, so neither runs after
        // destruction.
        if (mainHandler != null && loadRunnable != null) {
            mainHandler.removeCallbacks(loadRunnable);
        }
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        // Stops the packet capture started in startWaiting.
        TcpDumpUtil.stopTcpdump();
        if (null != locationConnection) {
            getApplicationContext().unbindService(locationConnection);
        }
        webViewHolder.destroy();
        super.onDestroy();
    }

    /**
     * Forwards intermediate data, such as the video duration from parseVideoInfo, to the bound
     * callback; the data is dropped when no callback is set.
     */
    public void onTaskData(Object data) {
        if (campaignTask != null && campaignTask.getCallback() != null) {
            campaignTask.getCallback().onMeasurementUpdated(data);
        }
    }

    @Override
    protected void startWaiting() {
        // The page loads asynchronously; its readiness arrives later as an OnReady console
        // message.
        initWebView();
        TcpDumpUtil.startCapture(getApplicationContext(), getString(R.string.youtube_iframe_item_title));
        // Reset so that cancelTimeout can abort this run.
        finished = false;
        // start the measurement once the page has reported it is ready
        readySubject.filter((Predicate<Boolean>) isReady -> isReady).subscribe((Consumer<Boolean>) isReady -> {
            // Each true emission starts a run; false values are filtered out.
            doStartMeasurement();
        });
    }

    /**
     * Starts a run: it resets the flags and the start time, creates the TrackListManager, and
     * fetches stream data for videoId in the background. The StreamListListener and VideoCallback
     * methods below receive the results.
     */
    public void doStartMeasurement() {
        Log.d("***YouTube iframe", " doStartMeasurement");
        if (locationConnection != null) {
            locationConnection.release();
        }
        startTime = System.currentTimeMillis();
        hangDetected = false;
        videoEnded = false;
        this.settingsMode = "default";
        // Posted to the main looper, so initPlayer runs after this method has returned.
        final Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(() -> {
            measurementRunner = new TrackListManager(YoutubeIframeService.this, this);
            measurementRunner.initPlayer();
        });
        new UrlFetchTask(this, this, videoId).execute();
        Log.d("*****YEX", " videoId: " + videoId);
    }

    @Override
    public void onVideosLoaded(ArrayList videoItems) {

    }

    @Override
    public void onAudioTracks(ArrayList<String> streamingItems, ArrayList<String> resolutions, String mode) {

    }

    /**
     * Derives the resolution label from the first video track, then starts the radio and location
     * listeners and the location poll that sends the settings.
     */
    @Override
    public void onVideoTracks(ArrayList<String> streamingItems, ArrayList<String> resolutions, String mode) {
        // first item starts with "<width>x<height>,"
        String xres = streamingItems.get(0);
        // For an item "1920x1080,..." the width is 1920 (the text before "x") and the height is
        // 1080 (the text between "x" and the first comma); a missing "x" or comma, or an empty
        // list, makes this throw.
        int width = Integer.parseInt(xres.substring(0, xres.indexOf("x")));
        int height = Integer.parseInt(xres.substring(xres.indexOf("x") + 1, xres.indexOf(",")));
        // A zero or negative size keeps the label "N/A".
        videoResolution = "N/A";
        if (width > 0 && height > 0) {
            videoResolution = PlaybackUtils.aspectRatioLabel(width, height);
        }
        if (jsHandler != null) {
            jsHandler.startRadioLocationListeners();
        }
        schedulePoll();
    }

    /**
     * Serializes a fresh streaming event with Gson, using LocationSerializer for Location fields,
     * and passes it as the third argument of setUserSettings. Every argument is escaped and
     * single-quoted, so it reaches the script as a plain string literal. The settings script and
     * then startBtn run on the main thread, and both are skipped when there is no WebView.
     */
    private void sendUserSettings(final String mode, final String resolution) {
        VideoEventLog videoEventLog = createStreamingEvent();
        GsonBuilder jsonBuilder = new GsonBuilder();
        jsonBuilder.registerTypeAdapter((Type) Location.class, new LocationSerializer());
        String locationSerialized = jsonBuilder.create().toJson(videoEventLog);
        final String scriptSource = "javascript:setUserSettings('" + escapeJsString(mode) + "','"
                + escapeJsString(videoId) + "','" + escapeJsString(locationSerialized)
                + "','" + escapeJsString(resolution) + "')";
        mainHandler = new Handler(Looper.getMainLooper());
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView();
                if (webView != null) {
                    webView.loadUrl(scriptSource);
                    webView.loadUrl("javascript:startBtn()");
                }
            }
        };
        mainHandler.post(loadRunnable);
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.') {
                builder.append(c);
            } else {
                builder.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    @Override
    protected void onWaitStatus(StatusCode status) {
        finished = true;
        campaignTask.getCallback().onMeasurementReset();
    }

    @Override
    protected boolean isSupported(LicenseInfo info) {
        return info.isMediaYoutubeIframeFlag();
    }

    /**
     * Checks in order: "ENDED" marks playback as ended, the undefined-player error aborts the run,
     * and the service-ready marker tells the bound callback that the run has started. Only the
     * first matching check acts, and a message that matches none is only logged.
     */
    public void handleConsoleMessage(final String message) {
        Log.d("***YouTube iframe" , " message: " + message);

        if (message.contains("ENDED")) {
            videoEnded = true;
        } else if (message.contains(CANNOT_LOAD_MARKER)) {
            cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        } else if (message.contains(SERVICE_READY_MARKER) && campaignTask.getCallback() != null) {
            // the page is ready and the run starts: the screen closes its preparing dialog
            campaignTask.getCallback().onMeasurementCompleted(message);
        }
    }

    @Override
    protected void cancelTimeout(StatusCode statusCode) {
        if (!finished && campaignTask != null && campaignTask.getCallback() != null) {
            finished = true;
            Log.d("***Youtube iframe: ", "Aborted");
            doStopMeasurement(true);
        }
    }

    /**
     * Fetches the video-info URL that the page requested, on a background thread, and reports the
     * video length. The body's lines are joined without separators and split on '&', and the first
     * field containing length_seconds= gives the duration; for "a=1&length_seconds=212&b=2" the
     * result is "212", which is passed to onTaskData as 212. Without such a field the duration is
     * "0"; after a malformed URL or an I/O failure the result is null.
     */
    @SuppressLint("StaticFieldLeak")
    private void parseVideoInfo(final String url) {
        Log.d("***YouTube iframe", " parseVideoInfo");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    URL pageURL = new URL(url);
                    HttpURLConnection yc = (HttpURLConnection) pageURL.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
                    String inputLine;
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = in.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }
                    final String answer = stringBuilder.toString();
                    String tmpString = null;
                    String[] splits = answer.split("&");
                    for (String data : splits) {
                        if (data.contains("length_seconds=")) {
                            tmpString = data;
                            break;
                        }
                    }
                    String videoDuration = "0";
                    if (tmpString != null) {
                        try {
                            videoDuration = tmpString.replace("length_seconds=", "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return videoDuration;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String data) {
                if (data != null) {
                    YoutubeIframeService.this.onTaskData(Integer.valueOf(data));
                } else if (!campaignMode) {
                    YoutubeIframeService.this.onFailed(new ActivationException(0, "Unable to fetch valid YouTube URL"),
                            null);
                }
            }
        }.execute();
    }

    /**
     * Asks the page to stop unless playback has already ended. The calls are posted to the main
     * thread, and reportHang follows stopBtn only when a hang was flagged.
     */
    public void doStopMeasurement(boolean stop) {
        Log.d("***YouTube iframe", " doStopMeasurement");
        Log.d("***YouTube iframe", " hang: " + hangDetected);
        if (!videoEnded) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebView webView = getWebView();
                    webView.loadUrl("javascript:stopBtn()");
                    if (hangDetected) {
                        webView.loadUrl("javascript:reportHang()");
                    }
                }
            });
        }
    }

    public MeasurementCallback getCallback() {
        return this;
    }

    /**
     * Emits on readySubject; only true values start a run.
     */
    void publishReady(boolean isReady) {
        readySubject.onNext(isReady);
    }

    @Override
    public void onUpdated(Object data) {

    }

    public void onStringReceived(String videoTitle) {

    }

    @Override
    public void onFailed(ActivationException ae, Object source) {
        cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    @Override
    public void setValue(String data) {
        if (jsHandler != null) {
            jsHandler.startRadioLocationListeners();
        }
        sendUserSettings(settingsMode, videoResolution);
    }

    @Override
    public void onCompleted(Object... result) {

        YTResultModel model = (YTResultModel)result[0];

        if (locationConnection != null) {
            final List<LocationReport> locations = locationConnection.getLocations();
            if (locationConnection.hasLocations()) {
                for (final LocationReport location : locations) {
                    model.addAutomotiveLocation(location.getLocation());
                    model.addAutomotiveRadio(location.getRadio());
                }
            }
            // Guards the get(0) below against a missing or empty list.
            if (locations != null && !locations.isEmpty()) {
                model.setLocationData(locations.get(0).getLocation());
                model.addRadio(locations.get(0).getRadio());
            }
        }

        Log.d( "***YouTube iframe", " measurementCompleted");
        model.setStartTime(startTime);
        model.setEndTime(System.currentTimeMillis());
        model.setTestCampaignName(statusText);
        model.setTechnology(NetworkUtils.toGeneration(NetworkUtils.getNetworkTypeName(this)));
        model.setSendVideoEvents(AppSetupHelper.isEventLevelInfoEnabled(this));
        // actionCount is written as text, for example 7 becomes "7".
        model.setTestCampaignId(""+actionCount);
        // The action id exists only in campaign mode; in manual mode the value is null.
        model.setActionId(campaignMode ? (long) mediaAction.actionId : null);
        model.setBackground(campaignMode);
        // Marks the run finished, so any later abort does nothing.
        finished = true;
        resultStore.saveResult(model, "Media/YouTube IFrame");
        if (campaignTask != null && campaignTask.getCallback() != null) {
            campaignTask.getCallback().onMeasurementFailed(model);
        }
    }

    @Override
    public void onVideoSelected(MediaItem video) {
        measurementRunner.loadSource(video.getUri(), ((CaptionTrack) video).getTrackId());
    }

    /**
     * Attaches two clients: a console handler that drives the run, and a view client that keeps
     * navigation inside this WebView and watches requests for video-info calls.
     */
    private void setWebViewClients(WebView webView) {
        Log.d( "***YouTube iframe", " setWebViewClients" + webView);
        webView.setWebChromeClient( new WebChromeClient() {
           @Override
           public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
               Log.d( "***YouTube iframe", " onConsoleMessage: " + consoleMessage.message() + "ggggg");
               // Each message is classified first. Apart from READY, every message also goes to
               // handleConsoleMessage with its line number prefixed, so a raw undefined-player
               // error or an "ENDED" text still reaches the checks there.
               ConsoleStatus status = ConsoleStatus.checkConsoleMessage(consoleMessage.message());
               switch (status) {
                   // The page has finished its tests. Marking the video as ended keeps
                   // doStopMeasurement from sending stopBtn; the marker passed on matches no check
                   // in handleConsoleMessage, so it is only logged.
                   case ALMOST_ALL: {
                       Log.d( "***YouTube iframe", "ALMOST_ALL: ");
                       videoEnded = true;
                       handleConsoleMessage(STOP_MEASUREMENT_MARKER);
                       break;
                   }
                   case WAIT:
                       Log.d( "***YouTube iframe", " WAIT: ");
                       break;

                   // Readiness starts the run through readySubject and notifies the callback;
                   // returning here skips the pass-through below.
                   case READY:
                       publishReady(true);
                       Log.d( "***YouTube iframe", " READY: ");
                       handleConsoleMessage(SERVICE_READY_MARKER);
                       return false;
                   case ERROR:
                       Log.d( "***YouTube iframe", " ERROR: ");
                       handleConsoleMessage(CANNOT_LOAD_MARKER);
                       break;
                   // OTHER and EMPTY fall through to the pass-through below.
                   case OTHER:
               }

               try {
                   Log.d( "***YouTube iframe", " TRY " + consoleMessage.lineNumber() + consoleMessage.message());
                   handleConsoleMessage(consoleMessage.lineNumber() + ":" + consoleMessage.message());
               } catch (Exception e) {
                   Log.d( "***YouTube iframe", " Exception ");
                   e.printStackTrace();
               }
               // Returning false leaves the default console handling to the WebView.
               return false;
           }

            // Requests from the page to show a custom view, such as fullscreen video, are ignored.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            @Override
            public void onHideCustomView() {
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.scrollTo(480, view.getContentHeight());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(logTag, "WebViewClient:onReceivedError " + description);
            }

            // Observes each resource request without changing it. A YouTube get_video_info request
            // also starts parseVideoInfo, which downloads the same URL a second time. WebView
            // calls this method off the UI thread.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.d( "***YouTube iframe", " url: " + request.getUrl().toString());
                try {
                    if (request.getUrl().toString().contains("https://www.youtube.com/get_video_info"+"?")) {
                        parseVideoInfo(request.getUrl().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        webView.clearCache(true);

    }

    /**
     * Classifies a console message by substring, checking WAIT_MARKER first, then FINISHED_MARKER,
     * then READY_MARKER, so a message containing both "WAIT" and "OnReady" counts as WAIT. A null
     * or empty message is EMPTY.
     */
    private enum ConsoleStatus {
        EMPTY,
        WAIT,
        ALMOST_ALL,
        READY,
        ERROR,
        OTHER;

        public static ConsoleStatus checkConsoleMessage(String consoleMessage) {
            if (!(consoleMessage == null || consoleMessage.isEmpty())) {
                if (consoleMessage.contains(WAIT_MARKER)) {
                    return WAIT;
                } else if (consoleMessage.contains(FINISHED_MARKER)) {
                    return ALMOST_ALL;
                } else if (consoleMessage.contains(READY_MARKER)) {
                    return READY;
                }else {
                    return OTHER;
                }
            }

            return EMPTY;
        }
    }
}
