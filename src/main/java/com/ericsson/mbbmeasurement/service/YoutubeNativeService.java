/*
 * Runs one native YouTube playback measurement as a bound service. onBind disables the keyguard,
 * takes a wake lock, reads the campaign action, binds the automotive location service and builds
 * the monitor. startWaiting then either aborts on a blocking issue or starts a UrlFetchTask, whose
 * callbacks show a full-screen overlay and deep-link a video into the YouTube app. Accessibility
 * events forwarded through ServiceBinder then drive a state machine in handleAccessibilityEvent,
 * which opens the app, requests the test video and hands nodes to the monitor while pausing,
 * resuming or restarting a bound inactivity timer. The ending paths share the statusReported flag,
 * which decides whether submitResult saves the TestRecord; onDestroy releases every lock, binding
 * and window.
 */
package com.ericsson.mbbmeasurement.service;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.AccessibilityEventListener;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.accessibility.YoutubeNativeMonitor;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.service.accessibility.InactivityTimerService;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.util.YoutubeNativeUtils;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.video.UrlFetchTask;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.mbbmeasurement.manifest.CaptionTrack;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.newcommon.model.LocationReport;
import com.ericsson.newcommon.model.VideoEvent;

import app.playback.metrics.ExternalStorageUtils;
import app.playback.metrics.ScreenUtils;
import app.playback.metrics.UrlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives fetch results and monitor reports through the callback interfaces it implements, and
 * tracks through the attach listener whether the overlay is actually on screen.
 */
public class YoutubeNativeService  extends AbstractWaitService implements VideoCallback,ServiceCallback, View.OnAttachStateChangeListener{
    private UrlFetchTask connectionTask;
    /**
     * Static, so other classes can read it without an instance; set true in onCreate and cleared
     * by stopTest and cancelTimeout.
     */
    public static boolean isRunning = false;
    private static final String TAG = "YoutubeNativeService";
    private MediaAction mediaAction;
    /**
     * Created in onBind and given its caption track in onVideoSelected; nulled in onDestroy, so
     * every use checks for null first.
     */
    public YoutubeNativeMonitor testRunner;
    /**
     * Set and cleared only through ServiceBinder; told about terminal abort codes and normal
     * finishes.
     */
    AccessibilityEventListener resultListener;
    /**
     * Becomes true once the test video is deep-linked from the VIDEO_REQUEST state, so that
     * request runs once, and it arms the overlay's layout check for user interaction.
     */
    private boolean videoRequested = false;
    /**
     * Set by cancelTimeout; stored as the playback-aborted flag of the data set and stops
     * onVideoSelected from launching playback after an abort.
     */
    private boolean aborted = false;
    private Handler pollHandler;
    private int pollAttempts;
    /**
     * Gates the LAUNCH_YOUTUBE_MAIN_SCREEN step until automotive location data exists or polling
     * gives up.
     */
    private boolean playerReady;
    /**
     * Static fields filled in onBind from the campaign action; they stay empty when no action
     * extra is passed.
     */
    private static String videoUrl = "";
    private static String videoId = "";
    private WindowManager windowManager;
    private View overlayView;
    private ServiceBinder binder;
    private MeasurementDatabase resultStore;
    private boolean hasCampaignId;
    /**
     * Shared guard between the ending paths: once true, cancelTimeout and onMeasurementFailed
     * neither save the record again nor notify the callback again.
     */
    private boolean statusReported;
    /**
     * Kept in step with the overlay window by onViewAttachedToWindow and onViewDetachedFromWindow.
     */
    boolean overlayAttached;
    public InactivityTimerService.InactivityBinder inactivityBinder;
    /**
     * Timeout passed to the timer whenever a video is launched from onVideoSelected.
     */
    private static final int INACTIVITY_TIMEOUT_SECONDS = 30;
    /**
     * Stays 0 until the VIDEO_REQUEST step; submitResult then uses the end time as the start,
     * giving a zero-length record.
     */
    private long videoRequestTime;
    private AutomotiveConnection automotiveConnection;
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Result of bindService in startWaiting; onDestroy unbinds only while this is true.
     */
    boolean inactivityBound = false;
    /**
     * Connection to InactivityTimerService; the binder it receives is what the pause, resume and
     * restart helpers act on.
     */
    private ServiceConnection inactivityConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Inactivity onServiceConnected");
            inactivityBinder = (InactivityTimerService.InactivityBinder) service;
            if (inactivityBinder != null) {
                // Hands this service to the timer binder as soon as the connection comes up.
                inactivityBinder.attach(YoutubeNativeService.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection stops the timer and drops the binder so the helper methods become
            // no-ops.
            if (inactivityBinder != null) {
                inactivityBinder.stop();
                inactivityBinder = null;
            }
        }
    };

    /**
     * Picks the window type by API level: TYPE_SYSTEM_ALERT before O, TYPE_APPLICATION_OVERLAY
     * from O on, where the older type is no longer allowed for ordinary apps. The full-screen,
     * not-focusable, translucent window sits at the top-left corner and lets key input reach the
     * app beneath.
     */
    private WindowManager.LayoutParams createOverlayLayoutParams() {
        WindowManager.LayoutParams params;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 0;
        return params;
    }

    /**
     * Moving the monitor to STOP_PROCESSING makes handleAccessibilityEvent ignore later events.
     * Clearing inactivityBound here keeps onDestroy from unbinding a second time.
     */
    private void stopTest() {
        if (testRunner != null) {
            testRunner.setState(YoutubeNativeMonitor.PlayerState.STOP_PROCESSING);
        }
        if (inactivityBinder != null) {
            inactivityBinder.stop();
            inactivityBinder = null;
        }
        if (inactivityConnection != null) {
            inactivityBound = false;
            unbindService(inactivityConnection);
        }
        isRunning = false;
    }

    /**
     * Checks once a second for automotive location data. The first check runs at 1 s; attempts 0
     * to 8 reschedule, and at the tenth check (about 10 s) pollAttempts is 9, so playerReady is
     * set even without data.
     */
    private void startReadinessPolling() {
        pollAttempts = 0;
        playerReady = false;
        Runnable pollRunnable = new Runnable() {
            @Override
            public void run() {
              if(automotiveConnection!=null && automotiveConnection.getLocationData()!=null){
                  playerReady = true;
              }else {
                  if (pollAttempts < 9) {
                      pollAttempts++;
                      pollHandler.postDelayed(this, 1000);
                  } else {
                      playerReady = true;
                  }
              }
            }
        };
        // The Handler binds to the looper of the calling thread; it is created after the counters
        // are reset, and its first post is delayed by one second.
        pollHandler = new Handler();
        pollHandler.postDelayed(pollRunnable, 1000);
    }
    /**
     * Fills the shared TestRecord with automotive locations, timing, the data set and campaign
     * fields, then saves it asynchronously.
     */
    private void submitResult() {
        TestRecord networkInfo = (TestRecord)this.networkInfo;
        if (automotiveConnection != null) {
            List<LocationReport> locations = automotiveConnection.getLocations();
            // Every collected report is appended to the automotive location and radio series.
            if (automotiveConnection.hasLocations()) {
                for (LocationReport location : locations) {
                    networkInfo.addAutomotiveLocation(location.getLocation());
                    networkInfo.addAutomotiveRadio(location.getRadio());
                }
            }

            // The first report also becomes the record's main location and its only radio entry.
            if (locations != null && !locations.isEmpty()) {
                networkInfo.setLocationData(locations.get(0).getLocation());
                networkInfo.setRadios(Collections.singletonList(locations.get(0).getRadio()));
            }
        }

        long endTime = System.currentTimeMillis();
        if (videoRequestTime == 0L) {
            videoRequestTime = endTime;
        }

        networkInfo.setStartTime(videoRequestTime);
        networkInfo.setEndTime(endTime);
        DataSet dataSet = new DataSet(this.getApplicationContext());
        // Uses the monitor's video info when a monitor still exists, otherwise an empty DataSet,
        // so getDataSet below is never null.
        networkInfo.setDataSet(testRunner != null ? testRunner.getVideoInfo() : dataSet);
        networkInfo.getDataSet().setMeasType("Media/YouTube Native");
        networkInfo.getDataSet().setPlaybackAborted(aborted);
        networkInfo.setTestCampaignName(statusText);
        // The campaign id is stored as text, so actionCount 7 becomes "7"; without the campaign
        // extra it keeps its inherited value.
        networkInfo.setTestCampaignId("" + actionCount);
        // An action id is written only for campaign runs; plain runs store null.
        networkInfo.setActionId(this.hasCampaignId ? (long) this.mediaAction.actionId : null);
        networkInfo.setBackground(this.hasCampaignId);
        Log.d(TAG, "test campaign name:" + statusText + " testCampaignId:" + actionCount);
        if (resultStore != null) {
            // Once the save emits its row id, the database's session task is restarted.
            resultStore.saveResultAsync(this.networkInfo).subscribe((io.reactivex.functions.Consumer<Long>) val -> {
                this.resultStore.restartSessionTask();
            });
        }

    }


    /**
     * A reset from the callback side only stops processing; it does not save a record.
     */
    @Override
    public void onMeasurementReset() {
        this.stopTest();
    }

    /**
     * These timer helpers do nothing until the inactivity service is connected.
     */
    public void pauseInactivityTimer() {
        if (inactivityBinder != null) {
            inactivityBinder.pause();
        }
    }
    public boolean isOverlayAttached() {
        return overlayAttached;
    }
    public void resumeInactivityTimer() {
        if (inactivityBinder != null) {
            inactivityBinder.resume();
        }
    }

    public  void restartInactivityTimer(){
        if(inactivityBinder!=null){
            inactivityBinder.restart(INACTIVITY_TIMEOUT_SECONDS);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The keyguard is disabled and a full wake lock is acquired without a timeout, so the
        // screen stays on and unlocked while the player app is driven by accessibility events. Both
        // are given back in onDestroy.
        KeyguardManager keyguardManager = (KeyguardManager)this.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        this.keyguardLock = keyguardManager.newKeyguardLock("MyKeyguardLock");
        this.keyguardLock.disableKeyguard();
        PowerManager powerManager = (PowerManager)this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.ericsson.mbbmeasurement:YouTubeWakeLock");
        this.wakeLock.acquire();
        // The video id is taken out of the action's URL with extractYoutubeQuery, and videoUrl is
        // rebuilt from the shared prefix plus that id.
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
            this.mediaAction = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
            videoId = UrlParser.extractYoutubeQuery(this.mediaAction.getVideoIdUrl());
            videoUrl = this.getString(R.string.youtube_url_prefix) + videoId;
        }

        // A campaign id extra marks a background campaign run: it hides the stop button and fills
        // the action id; a missing value reads as -1.
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) {
            this.hasCampaignId = true;
            actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
        }

        if (intent.hasExtra("TEST_CAMPAIGN_NAME")) {
            statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
        }

        // Stored preferences supply the automotive configuration unless the intent carries its
        // own, which is then passed on to AutomotiveService.
        AutomotiveConfiguration mAutomotiveConfig = AppPreferences.getInstance(this.getApplicationContext()).getMeasurementConfig();
       if(intent!=null &&  intent.hasExtra("AUTOMOTIVE_CONFIGURATION"))
             mAutomotiveConfig = intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION");

        Intent serviceIntent = new Intent(this.getApplicationContext(), AutomotiveService.class);
        serviceIntent.putExtra("AUTOMOTIVE_CONFIGURATION", mAutomotiveConfig);
        // The connection object is reused across binds so onDestroy can unbind the same instance.
        if (this.automotiveConnection == null) {
            this.automotiveConnection = new AutomotiveConnection();
        }

        // Bound through the application context, which is why onDestroy unbinds through the
        // application context as well.
        this.getApplicationContext().bindService(serviceIntent, this.automotiveConnection, Context.BIND_AUTO_CREATE);
        this.resultStore = new MeasurementDatabase(this.getApplication());
        this.binder = new YoutubeNativeService.ServiceBinder(this);
        // The monitor starts with only the video id; its caption track arrives later through
        // onVideoSelected.
        this.testRunner = new YoutubeNativeMonitor(this.getApplicationContext(), this, videoId);
        // Polling starts at bind time so the wait for location data overlaps with the fetch
        // started by startWaiting.
        this.startReadinessPolling();
        return this.binder;
    }

    /**
     * networkInfo is created before super.onCreate, so the record exists before anything in the
     * parent runs.
     */
    @Override
    public void onCreate() {
       Log.d(TAG, "onCreate");
       isRunning = true;
       this.networkInfo = new TestRecord();
       this.windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
       super.onCreate();
    }

    /**
     * Stops packet capture, drops the monitor, then releases the timer, overlay, automotive
     * binding, wake lock and keyguard lock, each guarded so partial setups tear down too.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        TcpDumpUtil.stopTcpdump();
        this.testRunner = null;
        if (inactivityBinder != null) {
            Log.d(TAG, "inactivity unbind");
            inactivityBinder.stop();
            inactivityBinder = null;
        }
        if (inactivityBound && inactivityConnection != null) {
            inactivityBound = false;
            unbindService(inactivityConnection);
        }
        // A window token means the view is still attached; removing a view that is not attached
        // throws, so detached or never-shown overlays are skipped.
        if (this.overlayView != null && this.overlayView.getWindowToken() != null) {
            this.windowManager.removeViewImmediate(this.overlayView);
        }
        this.overlayView = null;
        if (this.automotiveConnection != null) {
            this.getApplicationContext().unbindService(this.automotiveConnection);
        }
        // isHeld is checked because releasing a reference-counted wake lock that is not held
        // throws.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        if (this.keyguardLock != null) {
            this.keyguardLock.reenableKeyguard();
        }
        super.onDestroy();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Log.d(TAG, "overlay attached");
        this.overlayAttached = true;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.d(TAG, "overlay dettached");
        this.overlayAttached = false;
    }

    /**
     * Central abort path used by the binder, the buttons, callbacks and precondition checks; it
     * can run more than once, with statusReported limiting what repeats.
     */
    @Override
    protected void cancelTimeout(StatusCode statusCode) {
        Log.d(YoutubeNativeService.TAG, "Action aborted. Reason" + StatusCode.getStatusCodeStringRepresentation(this.getApplicationContext(), statusCode.getValue()));
        this.aborted = true;
        if (this.testRunner != null) {
            // The abort event is recorded only once, while no final status has been reported.
            // The stats, bandwidth included, are still computed on every cancel.
            if (!this.statusReported) {
                // The abort event carries the current automotive location and radio data.
                this.testRunner.recordEvent(VideoEvent.PLAYBACK_ABORTED, System.currentTimeMillis(), null, this.testRunner.getVideoInfo(),this.automotiveConnection.getLocationData(), automotiveConnection.getRadioData());
            }
            this.testRunner.publishStats(this.testRunner.getVideoInfo());
        }
        if(this.networkInfo!=null) {
            // For TEST_CAMPAIGN_TIMEOUT the status is overwritten with that code; for any other
            // code the current status is written back unchanged. If nothing has been reported yet,
            // it is then set to the given code and saved. For example, INACTIVITY_TIMEOUT before
            // reporting saves INACTIVITY_TIMEOUT; after reporting the status stays as it was.
            StatusCode tcStatus = statusCode == StatusCode.TEST_CAMPAIGN_TIMEOUT ? StatusCode.TEST_CAMPAIGN_TIMEOUT : null;
            this.networkInfo.setStatusCode(tcStatus != null ? tcStatus.getValue() : this.networkInfo.getStatusCode());
            if (!this.statusReported) {
                this.networkInfo.setStatusCode(statusCode.getValue());
                this.submitResult();
            }
        }

        this.isRunning = false;
        if (this.resultListener != null) {
            // Only the nine codes in isTerminalStatus notify the listener; a code such as
            // STATUS_CODE_NOT_IMPLEMENTED does not.
            if (this.isTerminalStatus(statusCode)) {
                this.resultListener.onEventWithNode(this.getString(R.string.youtube_native_package_name), statusCode);
                this.resultListener.onEvent();
            }
        }

        if (this.testRunner != null) {
            this.testRunner.setState(YoutubeNativeMonitor.PlayerState.STOP_PROCESSING);
        }

        ServiceCallback cb;
        // statusReported is set before the callback runs, so a callback that re-enters
        // cancelTimeout cannot report twice. A ServiceCallback receives the record; any other
        // callback only gets onMeasurementStarted.
        if (!this.statusReported && this.binder != null && this.binder.getCallback() != null) {
            this.statusReported = true;
            if (this.binder.getCallback() instanceof ServiceCallback) {
                cb = (ServiceCallback)this.binder.getCallback();
                cb.onNetworkInfo((BaseMeasurement)this.networkInfo);
            } else {
                this.binder.getCallback().onMeasurementStarted();
            }
        }

        if (this.overlayView != null && this.overlayView.getWindowToken() != null) {
            this.windowManager.removeViewImmediate(this.overlayView);
        }

        // Turning debug mode off stops handleAccessibilityEvent from forwarding nodes to the
        // monitor.
        YoutubeNativeMonitor.setDebugMode(false);
    }

    /**
     * Clears the YouTube app's cache, turns on node forwarding and binds the inactivity timer
     * before checking preconditions.
     */
    @Override
    public void startWaiting() {
        ExternalStorageUtils.clearAppCache(this.getString(R.string.youtube_native_package_name));
        YoutubeNativeMonitor.setDebugMode(true);
        StatusCode code = StatusCode.UNKNOWN_ERROR;
        Intent intent = new Intent(this.getApplicationContext(), InactivityTimerService.class);
        inactivityBound = bindService(intent, inactivityConnection, BIND_AUTO_CREATE);
        StatusCode[] issueTypes = YoutubeNativeUtils.issueTypes;
        int count = issueTypes.length;

        // Picks the first issue type for which isIssueResolved returns false; later entries cannot
        // replace it. For example, with issue types [A, B] where only A is resolved, the code
        // becomes B and the run aborts with B.
        for(int i = 0; i < count; ++i) {
            StatusCode currentStatus = issueTypes[i];
            boolean defective = YoutubeNativeUtils.isIssueResolved(this.getApplicationContext(), currentStatus);
            if (code == StatusCode.UNKNOWN_ERROR && !defective) {
                code = currentStatus;
            }
        }

        this.networkInfo.setStatusCode(code.getValue());
        // UNKNOWN_ERROR here means no blocking issue was found, so the video lookup starts; the
        // status keeps that value until a later path sets the real result.
        if (code != StatusCode.UNKNOWN_ERROR) {
            this.cancelTimeout(code);
        } else {
            // The task gets this service as its callback, so its outcome arrives in
            // onVideoSelected, setValue or onVideosLoaded.
            this.connectionTask = new UrlFetchTask(this.getApplicationContext(), this, videoId);
            this.connectionTask.execute();
        }

    }
    /**
     * Nine codes count as terminal; only these make cancelTimeout notify the result listener.
     */
    public boolean isTerminalStatus(StatusCode statusCode) {
        return statusCode == StatusCode.TEST_CAMPAIGN_TIMEOUT ||
                statusCode == StatusCode.TEST_ABORTED_BY_USER ||
                statusCode == StatusCode.USER_INTERACTION ||
                statusCode == StatusCode.INACTIVITY_TIMEOUT ||
                statusCode == StatusCode.PROBLEM_WITH_YOUTUBE_SERVER ||
                statusCode == StatusCode.TEST_CAMPAIGN_OCCURRENCE_SKIPPED_BY_USER ||
                statusCode == StatusCode.ERROR_INTERNET_CONNECTION_LOST ||
                statusCode == StatusCode.INVALID_OR_NON_EXISTING_VIDEO_ID ||
                statusCode == StatusCode.ERROR_PLAYED_VIDEO_DOES_NOT_MATCH_THE_EXPECTED_ONE;
    }

    /**
     * Normal finish path (it logs "Action finished"). OK is written first; if no status was
     * reported yet, it is replaced by the result's own status code and saved. The result must be a
     * BaseMeasurement. The overlay is then removed.
     */
    @Override
    public void onMeasurementFailed(Object result) {
        networkInfo.setStatusCode(StatusCode.OK.getValue());
        Log.d(TAG, "Action finished");
        if (resultListener != null) {
            resultListener.onEventText(getString(R.string.youtube_native_package_name));
            resultListener.onEvent();
        }
        stopTest();
        if (!statusReported) {
            networkInfo.setStatusCode(((BaseMeasurement)result).getStatusCode());
            submitResult();
        }
        statusReported = true;
        if(binder!=null && binder.getCallback()!=null)
        this.binder.getCallback().onMeasurementFailed(result);
        if (overlayView != null && overlayView.getWindowToken() != null) {
            windowManager.removeViewImmediate(overlayView);
        }
    }

    @Override
    public void onMeasurementUpdated(Object obj) {

    }

    @Override
    public void onMeasurementCompleted(Object obj) {

    }

    /**
     * Builds the full-screen overlay. The stop button is hidden in campaign runs and stays
     * disabled until setResultListener wires it up.
     */
    public void showOverlay() {
        WindowManager.LayoutParams params = this.createOverlayLayoutParams();
        FrameLayout rootView = new FrameLayout(this);
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        this.overlayView = inflater.inflate(R.layout.overlay_floating_view, rootView);
        Button btnStopTest = this.overlayView.findViewById(R.id.btnStopTest);
        btnStopTest.setVisibility(this.hasCampaignId ? View.INVISIBLE : View.VISIBLE);
        btnStopTest.setEnabled(false);
        btnStopTest.setClickable(false);
            // a relayout to the smaller screen dimension after the video was requested counts as user interaction
         this.overlayView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
              // oldRight > 0 skips the first layout pass. For example, on a 1080x2340 screen, a
              // relayout after the request whose right edge becomes 1080 aborts with
              // USER_INTERACTION.
              if (videoRequested && (oldRight > 0)) {
                  int smallest = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                  if (right == smallest) {
                      cancelTimeout(StatusCode.USER_INTERACTION);
                  }
              }
         });
        // Attach and detach callbacks keep overlayAttached true only while the window is on
        // screen.
        this.overlayView.addOnAttachStateChangeListener(this);
        this.windowManager.addView(this.overlayView, params);
        // If the listener arrived before the overlay existed, setting it again now enables the
        // stop button.
        if (this.resultListener != null && this.binder != null) {
            this.binder.setResultListener(this.resultListener);
        }
    }

    /**
     * Abort path driven by the monitor: its report's status code becomes the record's status and
     * the abort code.
     */
    @Override
    public void onMeasurementStarted() {
        Log.d(TAG,"Aborted");
        if(testRunner!=null)
            networkInfo.setStatusCode(testRunner.getReport().getStatusCode());
        this.cancelTimeout(StatusCode.valueOf(networkInfo.getStatusCode()));
        stopTest();
    }

    /**
     * The run is allowed only when the license carries the native YouTube media flag.
     */
    @Override
    protected boolean isSupported(LicenseInfo licInfo) {
        return licInfo.isMediaYoutubeNativeFlag();
    }

    /**
     * When the fetch succeeds and no abort happened, shows the overlay, launches the accessibility
     * video id from settings rather than the test id, restarts the inactivity timer and gives the
     * monitor the track. item must be a CaptionTrack or the cast fails.
     */
    @Override
    public void onVideoSelected(MediaItem item) {
        if(!aborted) {
            showOverlay();
            launchVideo(this.getApplicationContext(), AppSettings.getInstance(this.getApplicationContext()).getAccessibilityVideoId(getApplicationContext()), false);
            restartInactivityTimer();
            if (binder != null && binder.getCallback() != null)
                binder.getCallback().onMeasurementCompleted(true);
            if (testRunner != null) {
                testRunner.setMpdSource((CaptionTrack) item);
            } else {
                testRunner = new YoutubeNativeMonitor(getApplicationContext(), (CaptionTrack) item, this, videoId);
            }
        }
    }
    public void launchVideo(Context context, String videoId, boolean shouldRefreshActivity) {
        // The link is the shared prefix plus the id plus "&t=1s", and it is sent only to the
        // YouTube package.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_url_prefix) + videoId + "&t=1s"));
        deepLink.setPackage("com.google.android.youtube");
        deepLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // A fresh launch clears the app's task; the VIDEO_REQUEST step passes true so the existing
        // task is kept.
        if(!shouldRefreshActivity)
            deepLink.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(deepLink);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app's main screen in a cleared task; if the app is missing the failure is silently
     * ignored, unlike launchVideo.
     */
    public void openYoutubeApp(Context context) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setPackage("com.google.android.youtube");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
    /**
     * Only YouTube nodes are handled, and only while a monitor exists and is not in
     * STOP_PROCESSING. A screen that is no longer interactive aborts with USER_INTERACTION.
     * Otherwise the timer is paused during rebuffering and resumed when reporting is on, and the
     * monitor's state picks the next step.
     */
    public void handleAccessibilityEvent(AccessibilityService accessibilityService, AccessibilityNodeInfo nodeInfo) {
        if (testRunner != null && nodeInfo != null && nodeInfo.getPackageName().equals("com.google.android.youtube")) {
            if (testRunner.getCurrentState() != YoutubeNativeMonitor.PlayerState.STOP_PROCESSING) {
                PowerManager powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (!powerManager.isInteractive()) {
                    onVideoSelected(StatusCode.USER_INTERACTION);
                    // The early return skips the recycle at the end, so the node is recycled here.
                    nodeInfo.recycle();
                    return;
                } else {
                    if (testRunner.isReportEnabled() && !testRunner.getCurrentState().equals(YoutubeNativeMonitor.PlayerState.REBUFFERING))
                        resumeInactivityTimer();
                    else if (testRunner.getCurrentState().equals(YoutubeNativeMonitor.PlayerState.REBUFFERING))
                        pauseInactivityTimer();
                }

                if (testRunner.getCurrentState() == YoutubeNativeMonitor.PlayerState.END) {
                    Log.d(TAG, "StateEnd");
                } else if (testRunner.getCurrentState() == YoutubeNativeMonitor.PlayerState.LAUNCH_YOUTUBE_MAIN_SCREEN && playerReady) {
                    testRunner.setExpectedVideoId(videoId);
                    openYoutubeApp(this.getApplicationContext());
                    testRunner.setState(YoutubeNativeMonitor.PlayerState.PRESS_AVATAR);
                } else if (testRunner.getCurrentState() == YoutubeNativeMonitor.PlayerState.START_AGAIN) {
                    testRunner.setExpectedVideoId(videoId);
                    launchVideo(this.getApplicationContext(), AppSettings.getInstance(getApplicationContext()).getAccessibilityVideoId(getApplicationContext()), false);
                } else if (!videoRequested && testRunner.getCurrentState() == YoutubeNativeMonitor.PlayerState.VIDEO_REQUEST) {
                    if(automotiveConnection!=null)
                    automotiveConnection.release();
                    Log.d(TAG, testRunner.getCurrentState().toString());
                    this.videoRequestTime = System.currentTimeMillis();
                    TcpDumpUtil.startCaptureForApp(this.getApplicationContext(), this.getString(R.string.youtube_native_item_title), this.getString(R.string.youtube_native_package_name));
                    launchVideo(this.getApplicationContext(), videoId, true);
                    videoRequested = true;
                    long timeRequested = System.currentTimeMillis();
                    testRunner.setStreamingRequestTime(timeRequested);
                    testRunner.recordEvent(VideoEvent.STREAMING_REQUEST, timeRequested, null,
                            testRunner.getVideoInfo(),this.automotiveConnection.getLocationData(), this.automotiveConnection.getRadioData());
                } else {
                    Log.d(TAG, "normal, test running: " + YoutubeNativeMonitor.isDebugMode());
                    // Remaining states are handed to the monitor only while debug mode is on,
                    // which startWaiting sets and the ending paths clear.
                    if (YoutubeNativeMonitor.isDebugMode()) {
                        testRunner.onAccessibilityEvent(nodeInfo, this.getApplicationContext(), accessibilityService,this.automotiveConnection.getLocationData(), this.automotiveConnection.getRadioData());
                    }
                }
            }
            nodeInfo.recycle();
        }
    }

    /**
     * Abort path used by the monitor and by the screen-off check: it stores the code, aborts with
     * it, then stops processing.
     */
    @Override
    public void onVideoSelected(StatusCode statusCode) {
        Log.d(TAG, "Aborted");
        networkInfo.setStatusCode(statusCode.getValue());
        cancelTimeout(statusCode);
        stopTest();
    }

    /**
     * Maps the fetch task's error text to a code by comparing it with string resources; unknown
     * text gives STATUS_CODE_NOT_IMPLEMENTED, which is not terminal, so the listener is not
     * notified.
     */
    @Override
    public void setValue(String value) {
        if (binder != null && binder.getCallback() != null)
            binder.getCallback().onMeasurementCompleted(true);
        if(value.equals(getApplicationContext().getString(R.string.unsupported_video_id)) || value.equals(getApplicationContext().getString(R.string.error_video_id))){
            cancelTimeout(StatusCode.INVALID_OR_NON_EXISTING_VIDEO_ID);
        }else if(value.equals(getApplicationContext().getString(R.string.connection_issues))){
            cancelTimeout(StatusCode.ERROR_INTERNET_CONNECTION_LOST);
        }else{
            cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        }
    }
    /**
     * Only tells the binder's callback that loading finished; the items are not used.
     */
    @Override
    public void onVideosLoaded(ArrayList items) {
        binder.getCallback().onMeasurementCompleted(true);
    }
    /**
     * Takes the status code from the given measurement, aborts with it and stops processing.
     */
    @Override
    public void onNetworkInfo(BaseMeasurement networkInfo) {
        Log.d(TAG,"Aborted");
        this.networkInfo.setStatusCode(networkInfo.getStatusCode());
        this.cancelTimeout(StatusCode.valueOf(networkInfo.getStatusCode()));
        stopTest();
    }

    /**
     * Binder returned by onBind; it relays accessibility events, aborts and listener changes into
     * the service.
     */
    public class ServiceBinder  extends com.ericsson.mbbmeasurement.testcampaign.ServiceBinder {

        ServiceBinder(AbstractWaitService uct) {
            super(uct);
        }

        public void handleAccessibilityEvent(AccessibilityService service, AccessibilityNodeInfo nodeInfo){
            YoutubeNativeService.this.handleAccessibilityEvent(service,nodeInfo);
        }

        public void abortTest(StatusCode statusCode) {
            YoutubeNativeService.this.cancelTimeout(statusCode);
        }

        public AccessibilityEventListener getResultListener() {
            return YoutubeNativeService.this.resultListener;
        }

        public boolean isOverlayAttached() {
            return YoutubeNativeService.this.isOverlayAttached();
        }

        public void clearResultListener() {
            YoutubeNativeService.this.resultListener = null;
        }

        /**
         * Once a listener exists the stop button is enabled. A click disables it at once so
         * repeated taps cannot abort twice, then aborts with TEST_ABORTED_BY_USER.
         */
        public void setResultListener(AccessibilityEventListener listener) {
            Log.d(TAG, "listener added");
            YoutubeNativeService.this.resultListener = listener;
            if (YoutubeNativeService.this.overlayView != null) {
                Button btnStopTest = (Button)YoutubeNativeService.this.overlayView.findViewById(R.id.btnStopTest);
                btnStopTest.setEnabled(true);
                btnStopTest.setClickable(true);
                btnStopTest.setOnClickListener((v) -> {
                    Log.d(YoutubeNativeService.TAG, "Button pressed");
                    btnStopTest.setClickable(false);
                    btnStopTest.setEnabled(false);
                    btnStopTest.invalidate();
                    YoutubeNativeService.this.cancelTimeout(StatusCode.TEST_ABORTED_BY_USER);
                });
                btnStopTest.invalidate();
            }

        }
    }
    /**
     * Wait outcome from the parent class: statusReported is set before anything else, so later
     * cancelTimeout calls neither save nor notify again; this path itself always saves the record.
     */
    @Override
    protected void onWaitStatus(StatusCode status) {
        this.networkInfo.setStatusCode(status.getValue());
        this.statusReported = true;
        if (this.binder != null && this.binder.getCallback() != null) {
            this.binder.getCallback().onMeasurementReset();
        }

        if (this.resultListener != null) {
            this.resultListener.onEventText(this.getString(R.string.youtube_native_package_name));
            this.resultListener.onEvent();
        }
        this.submitResult();
        if (this.overlayView != null && this.overlayView.getWindowToken() != null) {
            this.windowManager.removeViewImmediate(this.overlayView);
        }

        YoutubeNativeMonitor.setDebugMode(false);
    }
}
