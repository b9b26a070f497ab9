/*
 * Runs one Netflix playback measurement as a bound service. onBind reads the action, campaign id
 * and name from the intent, binds AutomotiveService for radio and location data, and creates the
 * tracker and the binder. startWaiting checks the prerequisites, covers the screen with an
 * overlay, opens the title and schedules playEnd. The accessibility service then hands each
 * Netflix screen in through NetflixTestBinder, and the tracker turns it into playback states and
 * events. Every ending shown here (play duration, end of title, a tracker status, a timeout, the
 * stop button) goes through finish, which saves one record and passes it to the bound callback.
 */
package com.ericsson.mbbmeasurement.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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
import com.ericsson.mbbmeasurement.accessibility.NetflixAccessibilityTracker;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.NetflixStatusUtil;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;

import app.playback.metrics.UrlParser;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

/**
 * The Netflix test: checks the prerequisites, opens the title in the Netflix app under an overlay,
 * hands the app's screens to NetflixAccessibilityTracker, and after the configured play duration
 * (or at the end of the title) saves the prebuffer and rebuffer figures read from its player views.
 */
public class NetflixService extends AbstractWaitService implements ServiceCallback {
    /**
     * Static so that CustomAccessibilityService can ask through isRunning whether to hand screens
     * on; set in onCreate, cleared in finish and onDestroy.
     */
    private static boolean running;
    /** The title the player shows, reported once a run by the tracker. */
    private static String videoTitle;
    /**
     * Created in onBind; finish reads its callback to report the record, and
     * handleAccessibilityEvent reads it to report the start of playback.
     */
    private NetflixTestBinder binder;
    private NetflixAccessibilityTracker tracker;
    private MediaAction mediaAction;
    private String videoId;
    /**
     * True only when the intent carried ID_EXTRA; it hides the stop button, and the saved record
     * gets the action id and the background flag.
     */
    private boolean fromCampaign;
    /**
     * Set by the first finish call, so a second ending, such as playEnd firing right after the
     * tracker reported END, saves nothing more.
     */
    private boolean finished;
    /**
     * Stays zero until startWaiting has passed every prerequisite, and handleAccessibilityEvent
     * ignores screens while it is zero.
     */
    private long requestTime;
    private AutomotiveConnection automotiveConnection;
    private MeasurementDatabase resultStore;
    private WindowManager windowManager;
    private View overlayView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main looper for the play duration and removed in finish and onDestroy, so it
     * cannot end a run that is already over.
     */
    private final Runnable playEnd = () -> finish(StatusCode.OK);

    public static boolean isRunning() {
        return running;
    }

    /** The tracker reports the title shown by the player. */
    public static void onMeasurementCompleted(String title) {
        videoTitle = title;
    }

    @Override
    public void onCreate() {
        running = true;
        // The title is static, so it is cleared here; otherwise a run whose tracker never reports
        // a title would save the previous run's title.
        videoTitle = null;
        networkInfo = new TestRecord();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.hasExtra(ACTION_EXTRA)) {
            mediaAction = intent.getParcelableExtra(ACTION_EXTRA);
            // videoId is only set when ACTION_EXTRA is present; it is the value the watch URL and
            // the saved record use.
            videoId = UrlParser.extractNetflixId(mediaAction.getVideoIdUrl());
        }
        if (intent != null && intent.hasExtra(ID_EXTRA)) {
            fromCampaign = true;
            // actionCount holds the campaign id, which saveResult stores as the record's campaign
            // id.
            actionCount = intent.getIntExtra(ID_EXTRA, -1);
        }
        if (intent != null && intent.hasExtra(NAME_EXTRA)) {
            statusText = intent.getStringExtra(NAME_EXTRA);
        }
        AutomotiveConfiguration automotiveConfig = AppPreferences.getInstance(getApplicationContext()).getMeasurementConfig();
        // A configuration sent by the campaign replaces the one stored in the preferences.
        if (intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION")) {
            automotiveConfig = intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION");
        }
        Intent automotiveIntent = new Intent(getApplicationContext(), AutomotiveService.class);
        automotiveIntent.putExtra("AUTOMOTIVE_CONFIGURATION", automotiveConfig);
        automotiveConnection = new AutomotiveConnection();
        // Bound through the application context, the same context onDestroy unbinds with.
        getApplicationContext().bindService(automotiveIntent, automotiveConnection, Context.BIND_AUTO_CREATE);
        resultStore = new MeasurementDatabase(getApplication());
        tracker = new NetflixAccessibilityTracker(this, getApplicationContext());
        binder = new NetflixTestBinder(this);
        return binder;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(playEnd);
        removeOverlay();
        if (automotiveConnection != null) {
            getApplicationContext().unbindService(automotiveConnection);
        }
        super.onDestroy();
    }

    @Override
    protected boolean isSupported(LicenseInfo license) {
        return license.isMediaNetflixFlag();
    }

    /**
     * The first prerequisite that fails ends the run with its code; otherwise the title is opened
     * in the Netflix app and the play duration starts.
     */
    @Override
    protected void startWaiting() {
        // The codes are checked in the order getStatusCodes returns them, so that order decides
        // which failure a run reports when several apply.
        for (StatusCode code : NetflixStatusUtil.getStatusCodes()) {
            if (!NetflixStatusUtil.checkStatus(getApplicationContext(), code)) {
                // cancelTimeout leads to finish, so a failed prerequisite still saves a record
                // with its code, but without playback figures because no PLAYBACK_START event
                // exists.
                cancelTimeout(code);
                return;
            }
        }
        showOverlay();
        // Taken before the launch, so the saved start time includes the time Netflix needs to
        // open.
        requestTime = System.currentTimeMillis();
        Intent watch = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.netflix_url_prefix, videoId)));
        watch.setPackage(getString(R.string.netflix_package_name));
        // CLEAR_TASK clears any task Netflix already has, so the title opens in a fresh task
        // instead of an earlier screen coming back.
        watch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(watch);
        } catch (ActivityNotFoundException e) {
            cancelTimeout(StatusCode.NETFLIX_NOT_INSTALLED_ERROR);
            return;
        }
        // The play duration counts from the launch, not from the start of playback.
        handler.postDelayed(playEnd, playDurationMillis());
    }

    /** The configured play duration, "mm:ss". */
    private long playDurationMillis() {
        String[] parts = AppSettings.getInstance(getApplicationContext()).getLastSyncTime().split(":");
        // For example "02:30" gives (2 * 60 + 30) * 1000 = 150000 ms; a value without exactly a
        // minutes and a seconds part fails in split or parseInt.
        return (Integer.parseInt(parts[0]) * 60L + Integer.parseInt(parts[1])) * 1000L;
    }

    private void handleAccessibilityEvent(AccessibilityNodeInfo nodeInfo) {
        // Screens that arrive after the run ended or before the title was opened are dropped.
        if (finished || tracker == null || nodeInfo == null || requestTime == 0) {
            return;
        }
        NetflixAccessibilityTracker.PlaybackState before = tracker.getState();
        tracker.processNodeInfo(nodeInfo, automotiveConnection.getRadioData(), automotiveConnection.getLocationData());
        // Comparing the state before and after the tracker call means the callback fires once, on
        // the change into PLAYBACK, not on every screen shown while playing.
        if (before != tracker.getState() && tracker.getState() == NetflixAccessibilityTracker.PlaybackState.PLAYBACK
                && binder.getCallback() != null) {
            binder.getCallback().onMeasurementUpdated(true);
        }
        // END from the tracker ends the run before the play duration is over, and the record is
        // saved with OK.
        if (tracker.getState() == NetflixAccessibilityTracker.PlaybackState.END) {
            finish(StatusCode.OK);
        }
    }

    /** A screen the tracker reports (SIGN IN, stream limit, slow connection) ends the run. */
    @Override
    public void onVideoSelected(StatusCode code) {
        cancelTimeout(code);
    }

    @Override
    protected void cancelTimeout(StatusCode code) {
        finish(code);
    }

    @Override
    protected void onWaitStatus(StatusCode code) {
        finish(code);
    }

    /** Saves the run once with the given code and hands the record to the test screen. */
    private void finish(StatusCode code) {
        if (finished) {
            return;
        }
        finished = true;
        running = false;
        handler.removeCallbacks(playEnd);
        removeOverlay();
        // The code is set before saveResult, so the saved record carries it.
        networkInfo.setStatusCode(code.getValue());
        saveResult(code);
        // Only a callback that is also a ServiceCallback receives the record.
        if (binder != null && binder.getCallback() instanceof ServiceCallback) {
            ((ServiceCallback) binder.getCallback()).onNetworkInfo(networkInfo);
        }
    }

    /** The figures from the tracker's events: request, prebuffering, playback start, rebuffers. */
    private void saveResult(StatusCode code) {
        long endTime = System.currentTimeMillis();
        // Without a launch the start falls back to the end time, so the record spans zero time.
        long start = requestTime != 0 ? requestTime : endTime;
        DataSet dataSet = new DataSet(getApplicationContext());
        // A copy of the tracker's events is stored in the data set.
        ArrayList<VideoEventLog> events = new ArrayList<>(tracker != null ? tracker.getEvents() : new ArrayList<>());
        long prebufferStart = 0;
        long playbackStart = 0;
        int rebuffers = 0;
        // The last PREBUFFERING and the last PLAYBACK_START timestamps are kept, and each
        // REBUFFERING event counts once.
        for (VideoEventLog event : events) {
            if (event.getEvent() == VideoEvent.PREBUFFERING) {
                prebufferStart = event.getTimestamp();
            } else if (event.getEvent() == VideoEvent.PLAYBACK_START) {
                playbackStart = event.getTimestamp();
            } else if (event.getEvent() == VideoEvent.REBUFFERING) {
                rebuffers++;
            }
        }
        int rebufferTime = tracker != null ? tracker.getRebufferingTime() : 0;
        boolean accessed = playbackStart != 0;
        // Example: request at 0, prebuffering at 1000, playback at 3000, end at 63000, 3000 ms
        // rebuffering in 2 events: start time 3000, prebuffer 2000, played 60000, played duration
        // 57000, stall ratio 5 percent, 2 freezes per minute.
        if (accessed) {
            dataSet.setStartTime((int) (playbackStart - start));
            // Without a PREBUFFERING event the prebuffer time counts from the request.
            dataSet.setPrebufferTime((int) (playbackStart - (prebufferStart != 0 ? prebufferStart : start)));
            long played = endTime - playbackStart;
            dataSet.setPlayedDuration((int) (played - rebufferTime));
            // The played > 0 checks keep a zero played time from dividing by zero.
            dataSet.setVideoStallTimeRatio(played > 0 ? rebufferTime * 100f / played : 0f);
            dataSet.setVideoFreezeEventRate(played > 0 ? rebuffers * 60000f / played : 0f);
        }
        dataSet.setTotalRebufferTime(rebufferTime);
        dataSet.setNoRebuffer(rebuffers);
        dataSet.setVideoEvents(events);
        dataSet.setVideoName(videoTitle);
        dataSet.setVideoUrl(videoId);
        dataSet.setContentAccessedValue(accessed);
        // Any code other than OK marks the playback as aborted, including a failed prerequisite
        // and the stop button.
        dataSet.setPlaybackAborted(code != StatusCode.OK);
        dataSet.setProvider(MeasurementDatabase.NETFLIX_NAME);
        dataSet.setMeasType(MeasurementDatabase.NETFLIX_LABEL);
        TestRecord record = (TestRecord) networkInfo;
        record.setDataSet(dataSet);
        record.setStartTime(start);
        record.setEndTime(endTime);
        record.setTestCampaignName(statusText);
        record.setTestCampaignId("" + actionCount);
        // mediaAction is only read for campaign runs, so a manual run stores a null action id.
        record.setActionId(fromCampaign ? (long) mediaAction.actionId : null);
        record.setBackground(fromCampaign);
        if (resultStore != null) {
            // The record is saved asynchronously; once the row id arrives, restartSessionTask is
            // called.
            resultStore.saveResultAsync(record).subscribe((Consumer<Long>) id -> resultStore.restartSessionTask());
        }
    }

    private void showOverlay() {
        // A full-screen translucent window above the Netflix app; FLAG_NOT_FOCUSABLE sends key
        // input to the window behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        overlayView = LayoutInflater.from(this).inflate(R.layout.overlay_floating_view, new FrameLayout(this));
        Button stopButton = overlayView.findViewById(R.id.btnStopTest);
        // INVISIBLE hides the stop button in campaign runs and keeps its place in the layout.
        stopButton.setVisibility(fromCampaign ? View.INVISIBLE : View.VISIBLE);
        // The stop button ends the run through cancelTimeout, which saves the record with
        // TEST_ABORTED_BY_USER.
        stopButton.setOnClickListener(v -> cancelTimeout(StatusCode.TEST_ABORTED_BY_USER));
        windowManager.addView(overlayView, params);
    }

    private void removeOverlay() {
        // The window token is only present while the view is attached, so finish and onDestroy can
        // both call this, and the second call only clears the field.
        if (overlayView != null && overlayView.getWindowToken() != null) {
            windowManager.removeViewImmediate(overlayView);
        }
        overlayView = null;
    }

    /**
     * The ServiceCallback methods are left empty here; this service reports through
     * binder.getCallback().
     */
    @Override
    public void onNetworkInfo(BaseMeasurement networkInfo) {
    }

    @Override
    public void onMeasurementCompleted(Object result) {
    }

    @Override
    public void onMeasurementUpdated(Object result) {
    }

    @Override
    public void onMeasurementStarted() {
    }

    @Override
    public void onMeasurementFailed(Object result) {
    }

    @Override
    public void onMeasurementReset() {
    }

    /**
     * The binder handed to the campaign executor and to CustomAccessibilityService; the latter
     * uses it to pass Netflix screens in.
     */
    public class NetflixTestBinder extends ServiceBinder {
        NetflixTestBinder(AbstractWaitService service) {
            super(service);
        }

        /** The accessibility service hands on a screen of the Netflix app. */
        public void handleAccessibilityEvent(AccessibilityService service, AccessibilityNodeInfo nodeInfo) {
            // Only the node tree is passed on; the accessibility service argument is not used
            // here.
            NetflixService.this.handleAccessibilityEvent(nodeInfo);
        }
    }
}
