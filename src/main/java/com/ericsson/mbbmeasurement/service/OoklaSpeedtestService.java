/*
 * Runs one speed test by launching the app named by the ookla_package_name string, reading its
 * screen through accessibility nodes, and recording the result. A client binds through onBind,
 * which takes wake and keyguard locks, reads the campaign extras, binds the automotive location
 * service and returns an OoklaBinder. startWaiting then checks prerequisites, shows a full-screen
 * overlay, launches the app and watches the home key. Nodes come in through the binder and are
 * parsed into MeasurementState entries, and an END state ends the run. onMeasurementFailed and
 * cancelTimeout both check and set the shared finished flag, so the first of them to run does the
 * reporting and the other returns early.
 */
package com.ericsson.mbbmeasurement.service;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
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

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.DeviceSnapshot;
import com.ericsson.android.network.common.model.ProbeResult;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.AccessibilityEventListener;
import com.ericsson.mbbmeasurement.accessibility.HomeKeyWatcher;
import com.ericsson.mbbmeasurement.accessibility.OoklaAccessibilityReader;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.service.accessibility.InactivityTimerService;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;
import com.ericsson.mbbmeasurement.testcampaign.model.OoklaAction;
import com.ericsson.mbbmeasurement.util.PrerequisiteUtils;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.util.model.MeasurementState;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.newcommon.model.LocationReport;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OoklaSpeedtestService extends AbstractWaitService implements ServiceCallback, View.OnAttachStateChangeListener {
    private static final String TAG = "OoklaSpeedtestService";
    /**
     * Passed to the inactivity timer service every time the timer is started; the timer service
     * decides what unit it is in.
     */
    private static final int INACTIVITY_TIMEOUT = 30;
    /**
     * Static so isRunning can be asked without a bound instance; onCreate sets it, and
     * releaseResources and onDestroy clear it.
     */
    private static boolean running;
    OoklaBinder binder;
    /**
     * Epoch milliseconds when the app was launched; it stays 0 if no launch happened, and
     * populateTestResult then uses the end time.
     */
    long startTime;
    private AccessibilityEventListener resultListener;
    /**
     * Matched screen states in arrival order, created on the first match, so it is still null if
     * the run ends before anything matched.
     */
    private List<MeasurementState> scanResults;
    private HomeKeyWatcher homeKeyWatcher;
    private OoklaAccessibilityReader accessibilityHelper;
    private AutomotiveConnection automotiveConnection;
    private MeasurementDatabase resultStore;
    private boolean overlayAttached;
    private WindowManager windowManager;
    /**
     * True only when the binding intent carried a campaign id; it controls whether the stop button
     * is shown, the background flag and whether an action id is recorded.
     */
    private boolean fromCampaign;
    private View overlayView;
    private OoklaAction ooklaAction;
    /**
     * Holds the result of bindService in startWaiting and is cleared before unbinding, so the
     * timer service is unbound only once.
     */
    boolean inactivityBound = false;
    private InactivityTimerService.InactivityBinder inactivityBinder;
    /**
     * Cleared before each launch and set once the reader reports the server-change or measuring
     * state; clients read it through the binder.
     */
    private boolean measuring;
    private boolean finished;
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * launchOokla may start the timer before this connection completes, and that call does nothing
     * while inactivityBinder is null, so the timer is started again here once the binder arrives.
     */
    private ServiceConnection inactivityConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Inactivity onServiceConnected");
            inactivityBinder = (InactivityTimerService.InactivityBinder) service;
            if (inactivityBinder != null) {
                inactivityBinder.attach(OoklaSpeedtestService.this);
                startInactivityTimer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (inactivityBinder != null) {
                inactivityBinder.detach();
                inactivityBinder = null;
            }
        }
    };

    /**
     * Builds full-screen, translucent, non-focusable window parameters anchored at the top-left;
     * below API 26 the TYPE_PHONE type is used, while API 26 and later need
     * TYPE_APPLICATION_OVERLAY for app overlays.
     */
    private WindowManager.LayoutParams createOverlayParams() {
        WindowManager.LayoutParams mParams;
        if (Build.VERSION.SDK_INT < 26) {
            mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        mParams.gravity = Gravity.TOP | Gravity.START;
        mParams.x = 0;
        mParams.y = 0;
        return mParams;
    }

    /**
     * Stops the inactivity timer and unbinds its service; the bound flag is cleared before
     * unbinding, so repeated calls unbind at most once.
     */
    private void releaseResources() {
        running = false;
        cancelInactivityTimer();

        if (inactivityBound && inactivityConnection != null) {
            inactivityBound = false;
            unbindService(inactivityConnection);
        }
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * The window token is non-null only while the view is attached to a window, so an overlay that
     * was never added or is already gone is skipped.
     */
    private void removeOverlay() {
        if (overlayView != null) {
            if (overlayView.getWindowToken() != null) {
                WindowManager window = windowManager;
                window.removeViewImmediate(overlayView);
            }
        }
    }

    /**
     * Fills the shared ProbeResult with timing, snapshot, campaign and location data, then stores
     * it. Example: with startTime 0 and now 5000, start and end are both 5000. The snapshot read
     * by the accessibility reader is preferred, and a fresh DeviceSnapshot of this device is used
     * only when the reader has none.
     */
    private void populateTestResult() {
        ProbeResult probeResult = (ProbeResult) networkInfo;
        long now = System.currentTimeMillis();
        startTime = startTime != 0 ? startTime : now;
        probeResult.setStartTime(startTime);
        probeResult.setEndTime(now);
        DeviceSnapshot deviceSnapshot = new DeviceSnapshot(getApplicationContext());
        probeResult.setSnapshot(accessibilityHelper.getResults() != null ? accessibilityHelper.getResults() : deviceSnapshot);
        probeResult.setServerName("Network/Ookla Speed Test");
        probeResult.setTestUrl("Ookla");
        probeResult.setTestCampaignName(statusText);
        // The campaign id is stored as its decimal text, so 7 becomes "7".
        networkInfo.setTestCampaignId("" + actionCount);
        // Only campaign runs record an action id, which they read from the action received in
        // onBind; other runs store null.
        probeResult.setActionId(fromCampaign ? (long) ooklaAction.actionId : null);
        probeResult.setBackground(fromCampaign);
        Log.d(TAG, "test campaign name:" + statusText + " testCampaignId:" + actionCount);
        // Every report's location and radio are appended only when the connection says it has
        // locations, but the first report becomes the probe's own location and single radio
        // whenever the list is non-empty.
        if (automotiveConnection != null) {
            List<LocationReport> locations = automotiveConnection.getLocations();
            if (locations != null && !locations.isEmpty()) {
                if (automotiveConnection.hasLocations()) {
                    for (LocationReport locationReport : locations) {
                        networkInfo.addAutomotiveLocation(locationReport.getLocation());
                        networkInfo.addAutomotiveRadio(locationReport.getRadio());
                    }
                }
                probeResult.setLocationData(locations.get(0).getLocation());
                probeResult.setRadios(Collections.singletonList(locations.get(0).getRadio()));
            }
        }
        if (resultStore != null) {
            resultStore.saveResult(networkInfo, "Network/Ookla Speed Test");
        }
    }

    /**
     * Ends the run once the reader sees the END state. A status still at not-implemented is
     * reported as OK. The callback and listener are then told, the matched states are written to a
     * JSON file, the result is stored, home-key watching stops and the overlay is removed.
     */
    @Override
    public void onMeasurementFailed(Object data) {
        if (finished) {
            return;
        }
        finished = true;
        Log.d(TAG, "onActionFinished");
        if (networkInfo.getStatusCode() == StatusCode.STATUS_CODE_NOT_IMPLEMENTED.getValue()) {
            networkInfo.setStatusCode(StatusCode.OK.getValue());
        }
        releaseResources();
        running = false;
        if (binder != null) {
            if (binder.getCallback() != null) {
                // A callback that is a ServiceCallback receives the data; any other callback only
                // receives onMeasurementStarted.
                if (binder.getCallback() instanceof ServiceCallback) {
                    binder.getCallback().onMeasurementFailed(data);
                } else
                    binder.getCallback().onMeasurementStarted();
            }
        }
        if (resultListener != null) {
            resultListener.onEventWithNode(getString(R.string.ookla_package_name), StatusCode.valueOf(networkInfo.getStatusCode()));
            resultListener.onEvent();
        }
        // The list is written as it is, even when it is still null because nothing matched.
        saveResults(scanResults);
        populateTestResult();
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopListening();
        }
        removeOverlay();
    }

    @Override
    public void onMeasurementCompleted(Object data) {

    }

    /**
     * Only stops and unbinds the inactivity timer; the overlay and the home-key watcher are left
     * in place.
     */
    @Override
    public void onMeasurementReset() {
        Log.d(TAG, "Skipped");
        releaseResources();
    }

    public void cancelInactivityTimer() {
        if (inactivityBinder != null) {
            inactivityBinder.cancel();
        }
    }

    /**
     * Called on each matched screen state; like the other timer calls, it does nothing without a
     * connected binder.
     */
    public void pauseInactivityTimer() {
        if (inactivityBinder != null) {
            inactivityBinder.pause();
        }
    }

    public void startInactivityTimer() {
        if (inactivityBinder != null) {
            inactivityBinder.start(INACTIVITY_TIMEOUT);
        }
    }

    @Override
    public void onMeasurementUpdated(Object data) {
    }

    /**
     * Prepares one run and returns its binder. For the whole run it keeps the screen on and
     * unlocked, using a full wake lock that also wakes the device and a disabled keyguard;
     * onDestroy undoes both.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = myKM.newKeyguardLock("MyKeyguardLock");
        keyguardLock.disableKeyguard();
        wakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                        "com.ericsson.mbbmeasurement:OoklaWakeLock");
        wakeLock.acquire();

        // ooklaAction is read directly, with no null check, by the server check below and by
        // handleNodeInfo, so binding intents are expected to carry this extra.
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
            ooklaAction = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
        }

        // Get test campaign id
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) {
            // Only the campaign id extra marks the run as a campaign run; -1 is stored if the
            // extra does not hold an int.
            fromCampaign = true;
            actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
        }

        // Get test campaign name
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_NAME")) {
            statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
        }

        // the automatic server selection is passed on as "default"
        if (fromCampaign) {
            String serverName = ooklaAction.getServerName();
            String serverNameReference = getString(R.string.ookla_automatic_selection_server);
            String serverLocation = ooklaAction.getServerLocation();
            String serverLocationReference = getString(R.string.ookla_automatic_selection_server);
            if (serverName.trim().equals(serverNameReference) && serverLocation.trim().equals(serverLocationReference)) {
                ooklaAction.setServerName("default");
                ooklaAction.setServerLocation("default");
            }
        }

        // The stored measurement configuration is the fallback; an AUTOMOTIVE_CONFIGURATION extra
        // replaces it, and the result is forwarded to the location service.
        AutomotiveConfiguration automotiveConfig = AppPreferences.getInstance(getApplicationContext()).getMeasurementConfig();
        if (intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION")) {
            automotiveConfig = intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION");
        }

        Intent automotiveServiceIntent = new Intent(getApplicationContext(), AutomotiveService.class);
        automotiveServiceIntent.putExtra("AUTOMOTIVE_CONFIGURATION", automotiveConfig);
        // The same connection object is kept across binds, so onDestroy unbinds the instance that
        // was bound.
        if (automotiveConnection == null) {
            automotiveConnection = new AutomotiveConnection();
        }
        getApplicationContext().bindService(automotiveServiceIntent, automotiveConnection, Context.BIND_AUTO_CREATE);

        resultStore = new MeasurementDatabase(getApplication());
        binder = new OoklaBinder(this);
        // The reader is created after ooklaAction is read, so it gets this run's server choice.
        accessibilityHelper = new OoklaAccessibilityReader(getApplicationContext(), this, ooklaAction);
        return binder;
    }

    /**
     * Creates the ProbeResult that every later step fills in, and marks the service as running.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        running = true;
        networkInfo = new ProbeResult();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        super.onCreate();
    }

    /**
     * Final cleanup: stops packet capture, unbinds both services, stops home-key watching, removes
     * the overlay and gives back the wake lock and keyguard taken in onBind. The wake lock is
     * released only while held, because releasing an unheld lock throws.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        TcpDumpUtil.stopTcpdump();
        running = false;
        if (binder != null) {
            binder = null;
        }
        if (inactivityBound && inactivityConnection != null) {
            inactivityBound = false;
            unbindService(inactivityConnection);
        }
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopListening();
        }
        removeOverlay();
        overlayView = null;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        if (automotiveConnection != null) {
            getApplicationContext().unbindService(automotiveConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        Log.d(TAG, "overlay attached");
        overlayAttached = true;
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.d(TAG, "overlay dettached");
        overlayAttached = false;
    }

    /**
     * Passes each node from the app to the reader and records a state only when the reader flags a
     * match; the flag is cleared at once, so each match is recorded once. Example: the reader
     * returns an END state with a match, so the state is stored, the reader's snapshot is copied
     * into the result and onMeasurementFailed ends the run.
     */
    private void handleNodeInfo(AccessibilityService accessibilityService, AccessibilityNodeInfo accessibilityNodeInfo) {
        boolean isUsingDefaultServer = ooklaAction.getServerName().equals("default")
                && ooklaAction.getServerLocation().equals("default");
        MeasurementState state = accessibilityHelper.update(accessibilityService, accessibilityNodeInfo, isUsingDefaultServer);
        if (state != null && accessibilityHelper.isMatched()) {
            pauseInactivityTimer();
            accessibilityHelper.setMatched(false);
            if (scanResults == null) {
                scanResults = new ArrayList<>();
            }
            scanResults.add(state);

            if (state.getStatus() == OoklaAccessibilityReader.MeasureState.END) {
                ((ProbeResult) networkInfo).setSnapshot(accessibilityHelper.getResults());
                onMeasurementFailed(networkInfo);
            }
        }
        // Checked on every node, matched or not; measuring is only ever set true here, never
        // cleared.
        OoklaAccessibilityReader.MeasureState ooklaState = accessibilityHelper.getState();
        if (ooklaState.equals(OoklaAccessibilityReader.MeasureState.CHANGE_SERVER) ||
                ooklaState.equals(OoklaAccessibilityReader.MeasureState.MEASURING)) {
            measuring = true;
        }
    }

    /**
     * Binds the inactivity timer and checks the device prerequisites. It then either aborts with
     * the first failing status, or shows the overlay, launches the app and watches the home key.
     */
    @Override
    protected void startWaiting() {
        Log.d(TAG, "executeAction");
        // UNKNOWN_ERROR means that no prerequisite has failed yet. Example: with statuses A, B and
        // C where B and C fail, only B is kept, because once the marker is replaced later failures
        // are ignored.
        StatusCode faultCode = StatusCode.UNKNOWN_ERROR;
        Intent timerServiceIntent = new Intent(getApplicationContext(), InactivityTimerService.class);
        inactivityBound = bindService(timerServiceIntent, inactivityConnection, Context.BIND_AUTO_CREATE);
        for (StatusCode code : PrerequisiteUtils.getPrerequisiteStatuses()) {
            boolean satisfied = PrerequisiteUtils.checkStatus(getApplicationContext(), code);
            if (faultCode == StatusCode.UNKNOWN_ERROR && !satisfied) {
                faultCode = code;
            }
        }
        if (faultCode != StatusCode.UNKNOWN_ERROR) {
            cancelTimeout(faultCode);
        } else {
            showOverlay();

            measuring = false;
            launchOokla(getApplicationContext());
            homeKeyWatcher = new HomeKeyWatcher(getApplicationContext());
            // A home or recent-apps press counts as user interaction and aborts the run with
            // USER_INTERACTION.
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onRecentAppsPressed() {
                    Log.d(TAG, "onHomeLongPressed");
                    cancelTimeout(StatusCode.USER_INTERACTION);
                }

                @Override
                public void onHomeKeyPressed() {
                    Log.d(TAG, "onHomePressed");
                    cancelTimeout(StatusCode.USER_INTERACTION);
                }
            });
            homeKeyWatcher.startListening();
        }
        // Runs on both the abort branch and the launch branch.
        if (automotiveConnection != null) {
            automotiveConnection.release();
        }
    }

    /**
     * Inflates the floating view into a new FrameLayout and adds it as a full-screen window. The
     * stop button is hidden in campaign runs and starts disabled until OoklaBinder.setListener
     * enables it. This service is registered as the view's attach listener, which keeps
     * overlayAttached current.
     */
    public void showOverlay() {
        WindowManager.LayoutParams mParams = createOverlayParams();
        FrameLayout layout = new FrameLayout(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayView = inflater.inflate(R.layout.overlay_floating_view, layout);
        Button stopButton = overlayView.findViewById(R.id.btnStopTest);
        stopButton.setVisibility(fromCampaign ? View.INVISIBLE : View.VISIBLE);
        stopButton.setEnabled(false);
        stopButton.setClickable(false);
        overlayView.addOnAttachStateChangeListener(OoklaSpeedtestService.this);
        windowManager.addView(overlayView, mParams);
    }

    /**
     * Launches the app from its package launch intent in a fresh task that is left out of recents;
     * if the package has no launch intent nothing happens and startTime stays 0.
     */
    private void launchOokla(Context context) {
        String oklaServerName = getString(R.string.ookla_package_name);
        PackageManager packageManager;
        packageManager = getPackageManager();
        Intent oklaIntent = packageManager.getLaunchIntentForPackage(oklaServerName);
        if (oklaIntent != null) {
            oklaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // startTime is set before startActivity, so the recorded start includes the app
            // launch.
            startTime = System.currentTimeMillis();
            try {
                context.startActivity(oklaIntent);
                startInactivityTimer();
                // Packet capture starts only after startActivity returns without throwing;
                // onDestroy stops it.
                TcpDumpUtil.startCaptureForApp(getApplicationContext(), "Ookla", oklaServerName);
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, exception.getMessage());
            }
        }
    }

    /**
     * Nodes from other packages are ignored and not recycled; the app's own nodes are handled and
     * then recycled, so a caller must not use such a node after this call.
     */
    public void onNodeInfo(AccessibilityService accessibilityService, AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo != null && nodeInfo.getPackageName().equals(getString(R.string.ookla_package_name))) {
            handleNodeInfo(accessibilityService, nodeInfo);
            nodeInfo.recycle();
        }
    }

    /**
     * Each call writes a new JSON file under NPT on external storage, named from the current epoch
     * milliseconds.
     */
    private void saveResults(List<MeasurementState> results) {
        String resultsPath = Environment.getExternalStorageDirectory() + "/NPT/ookla" + System.currentTimeMillis() + ".json";
        writeResults(results, resultsPath);
    }

    /**
     * Aborts the run with a fault code, after mapping a campaign timeout to the action-timeout
     * code. The status is written before anything is reported. Unlike onMeasurementFailed, the
     * callback receives onNetworkInfo with the result, and the result is stored before the state
     * file is written.
     */
    @Override
    protected void cancelTimeout(StatusCode faultCode) {
        Log.d(TAG, "abortAction status code: " + faultCode);
        if (faultCode.equals(StatusCode.TEST_CAMPAIGN_TIMEOUT)) {
            faultCode = StatusCode.ERROR_TEST_CAMPAIGN_ACTION_TIMEOUT;
        }
        if (finished) {
            return;
        }
        finished = true;
        networkInfo.setStatusCode(faultCode.getValue());
        releaseResources();
        running = false;
        if (binder != null) {
            if (binder.getCallback() != null) {
                if (binder.getCallback() instanceof ServiceCallback) {
                    ServiceCallback callback = (ServiceCallback) binder.getCallback();
                    callback.onNetworkInfo(networkInfo);
                } else
                    binder.getCallback().onMeasurementStarted();
            }
        }
        if (resultListener != null) {
            resultListener.onEventWithNode(getString(R.string.ookla_package_name), faultCode);
            resultListener.onEvent();
        }
        populateTestResult();
        saveResults(scanResults);
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopListening();
        }
        removeOverlay();
    }

    /**
     * Serializes the list with Gson straight into the file; any failure, such as a missing NPT
     * directory, is only logged and the run carries on.
     */
    public void writeResults(List<MeasurementState> results, String path) {
        try {
            Gson gson = new GsonBuilder().create();
            FileWriter fileWriter = new FileWriter(path);
            gson.toJson(results, fileWriter);
            fileWriter.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Records and reports a skip status, and sets finished so that later onMeasurementFailed or
     * cancelTimeout calls return early.
     */
    @Override
    protected void onWaitStatus(StatusCode status) {
        Log.d(TAG, "skipAction");
        networkInfo.setStatusCode(status.getValue());
        finished = true;
        if (binder != null) {
            if (binder.getCallback() != null) {
                binder.getCallback().onMeasurementReset();
            }
        }
        if (resultListener != null) {
            resultListener.onEvent();
            resultListener.onEventWithNode(getString(R.string.ookla_package_name), status);
        }
        populateTestResult();
    }

    /**
     * Aborts with the status already recorded in the result; if the run has already finished,
     * cancelTimeout returns early and only the timer cleanup takes effect.
     */
    @Override
    public void onMeasurementStarted() {
        Log.d(TAG, "Aborted");
        cancelTimeout(StatusCode.valueOf(networkInfo.getStatusCode()));
        releaseResources();
    }

    @Override
    public void onVideoSelected(StatusCode faultCode) {
        Log.d(TAG, "onActionAborted status code: " + faultCode);
        cancelTimeout(faultCode);
    }

    /**
     * The speed test is offered only when the license carries the network speed test flag.
     */
    @Override
    protected boolean isSupported(LicenseInfo info) {
        return info.isNetworkOoklaSpeedTestFlag();
    }

    @Override
    public void onNetworkInfo(BaseMeasurement data) {
        releaseResources();
    }

    /**
     * Gives the bound client access to the run: nodes are fed in through forwardNodeInfo, and the
     * client can read the overlay and measuring state and set or clear the result listener.
     */
    public class OoklaBinder extends ServiceBinder {
        OoklaBinder(AbstractWaitService service) {
            super(service);
        }

        public void forwardNodeInfo(AccessibilityService accessibilityService, AccessibilityNodeInfo accessibilityNodeInfo) {
            onNodeInfo(accessibilityService, accessibilityNodeInfo);
        }

        public boolean isOverlayAttached() {
            return overlayAttached;
        }

        public boolean isMeasuring() {
            return measuring;
        }

        public void clearListener() {
            OoklaSpeedtestService.this.resultListener = null;
        }

        /**
         * Setting a listener makes the stop button usable. A click disables the button first, so a
         * second click cannot abort again, then aborts with TEST_ABORTED_BY_USER; if the overlay
         * does not exist yet, the button is left as it is.
         */
        public void setListener(AccessibilityEventListener listener) {
            Log.d(TAG, "listener added");
            OoklaSpeedtestService.this.resultListener = listener;
            if (overlayView != null) {
                Button stopButton = overlayView.findViewById(R.id.btnStopTest);
                stopButton.setEnabled(true);
                stopButton.setClickable(true);
                stopButton.setOnClickListener(view -> {
                    stopButton.setClickable(false);
                    stopButton.setEnabled(false);
                    stopButton.invalidate();
                    cancelTimeout(StatusCode.TEST_ABORTED_BY_USER);
                });
                stopButton.invalidate();
            }
        }
    }
}
