/*
 * Runs one campaign execution, started with the campaign id. onStartCommand loads the campaign off
 * the main thread; execute checks it, shows the notification, arms the campaign timeout and the
 * loop runnable, and runAction binds the current action's service. That service reports to this
 * object through ServiceCallback; onActionEnded, posted to the handler and taken once per action,
 * unbinds it, and nextAction moves on and binds WaitService, whose onRetry runs the next action.
 * finishCampaign ends the execution: it cancels the timers, unbinds, removes the notification,
 * saves the last run time, tells the listeners, releases the wake lock and stops the service.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ericsson.android.network.common.model.CampaignLoopMode;
import com.ericsson.android.network.common.model.TestSession;
import com.ericsson.android.network.common.model.ThroughputResult;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.callback.ModelCallback;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.receiver.SkipButtonReceiver;
import com.ericsson.mbbmeasurement.service.CallService;
import com.ericsson.mbbmeasurement.service.EricssonVideoService;
import com.ericsson.mbbmeasurement.service.FacebookService;
import com.ericsson.mbbmeasurement.service.IqiyiService;
import com.ericsson.mbbmeasurement.service.NetflixService;
import com.ericsson.mbbmeasurement.service.NetworkTestService;
import com.ericsson.mbbmeasurement.service.OoklaSpeedtestService;
import com.ericsson.mbbmeasurement.service.TracerouteService;
import com.ericsson.mbbmeasurement.service.WebService;
import com.ericsson.mbbmeasurement.service.YoukuService;
import com.ericsson.mbbmeasurement.service.YoutubeIframeService;
import com.ericsson.mbbmeasurement.service.YoutubeNativeService;
import com.ericsson.mbbmeasurement.service.YoutubeService;
import com.ericsson.mbbmeasurement.testcampaign.listener.ClickListener;
import com.ericsson.mbbmeasurement.testcampaign.listener.DialogListener;
import com.ericsson.mbbmeasurement.testcampaign.listener.ExtendedListener;
import com.ericsson.mbbmeasurement.testcampaign.listener.ItemListener;
import com.ericsson.mbbmeasurement.testcampaign.listener.RetryListener;
import com.ericsson.mbbmeasurement.testcampaign.listener.TestResultListener;
import com.ericsson.mbbmeasurement.testcampaign.model.CallAction;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.NetworkAction;
import com.ericsson.mbbmeasurement.testcampaign.model.OoklaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.RadioAccessTech;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.TracerouteAction;
import com.ericsson.mbbmeasurement.testcampaign.model.WebAction;
import com.ericsson.mbbmeasurement.util.TestCampaignNotifier;

import app.activation.ActivationException;
import com.ericsson.android.network.common.model.BaseMeasurement;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs one triggered campaign execution: after the campaign's checks, its actions in order, each
 * through its own measurement service (which saves the result as in a manual run), with the
 * waiting time between them, the action and campaign timeouts, skip and loop mode.
 */
public class TestCampaignExecutorService extends Service implements ServiceCallback, ExtendedListener,
        TestResultListener, RetryListener, ClickListener, DialogListener, ModelCallback {

    private static final String TAG = "TEST CAMPAIGN";
    private static final int NOTIFICATION_ID = 2016;

    /** Taken by TestCampaignTriggeringBroadcastReceiver, released when the execution ends. */
    public static PowerManager.WakeLock wakeLock;
    /**
     * Static and shared with the screens; callers walk over a copy, so a listener may add or
     * remove itself inside its callback.
     */
    static List<ItemListener> itemListeners = new ArrayList<>();
    /**
     * True from an accepted start until finishCampaign; it refuses a second start and turns late
     * reports into no-ops.
     */
    private static boolean running;

    int elapsedSeconds;
    /**
     * Created in onCreate, which runs on the main thread, so action ends and the loop runnable run
     * there.
     */
    Handler handler;
    private TestCampaignConfiguration campaign;
    /**
     * Index into the campaign's actions; it can briefly equal their count until atAnAction wraps
     * it or ends the execution.
     */
    private int actionIndex;
    private int totalSeconds;
    private MeasurementDatabase database;
    private final ActionTimeout actionTimeout = new ActionTimeout();
    private final TestCampaignTimeout campaignTimeout = new TestCampaignTimeout();
    private LoopRunnable loopRunnable;
    private ServiceConnection actionConnection;
    private ServiceBinder actionBinder;
    private ServiceConnection waitConnection;
    /**
     * Reset by runAction for each action; the first end report sets it, so later reports are
     * ignored.
     */
    private boolean actionEnded;

    public static void addListener(ItemListener listener) {
        // A listener that is already registered is not added a second time.
        if (!itemListeners.contains(listener)) {
            itemListeners.add(listener);
        }
    }

    public static void removeListener(ItemListener listener) {
        itemListeners.remove(listener);
    }

    public static boolean isRunning() {
        return running;
    }

    public class ExecutorBinder extends Binder {

        public TestCampaignConfiguration getCurrentCampaign() {
            return campaign;
        }

        public TestCampaignConfiguration getCurrentConfig() {
            return campaign;
        }

        public int getCurrentActionIndex() {
            return actionIndex;
        }

        public int getActionIndex() {
            return actionIndex;
        }

        public int getElapsedSeconds() {
            return elapsedSeconds;
        }

        public int getTotalSeconds() {
            return totalSeconds;
        }

        public void skip() {
            TestCampaignExecutorService.this.skip();
        }

        public void stopCampaign() {
            if (actionBinder != null) {
                // The running action first gets the user-abort code, before finishCampaign drops
                // its binding.
                actionBinder.cancelTimeout(StatusCode.TEST_ABORTED_BY_USER);
            }
            finishCampaign();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        database = new MeasurementDatabase(getApplication());
        actionTimeout.setListener(this);
        campaignTimeout.setListener(this);
        // Registered so the skip button reaches onModel; removed again in onDestroy.
        SkipButtonReceiver.addListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ExecutorBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // one execution at a time: a trigger while one runs is left to its own alarm
        if (running || intent == null) {
            // A null intent carries no campaign id.
            return START_NOT_STICKY;
        }
        running = true;
        int campaignId = intent.getIntExtra(AbstractWaitService.ID_EXTRA, -1);
        // Without an end time the execution ends now: the campaign timeout gets the current time
        // and totalSeconds comes out as zero.
        long endTime = intent.getLongExtra("TEST_CAMPAIGN_EXECUTION_END_TIME", System.currentTimeMillis());
        // The campaign is read on an io thread and execute runs on the main thread; a failed read
        // ends the execution.
        Single.fromCallable(() -> database.getCampaign(campaignId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> execute(loaded, endTime), throwable -> {
                    Log.d(TAG, "Campaign " + campaignId + " not found");
                    finishCampaign();
                });
        return START_NOT_STICKY;
    }

    private void execute(TestCampaignConfiguration loaded, long endTime) {
        campaign = loaded;
        actionIndex = 0;
        StatusCode status = checkCampaign();
        if (status != StatusCode.OK) {
            Log.d(TAG, campaign.getName() + " not executed: " + status.getValue());
            // campaign is already set here, so finishCampaign still saves the last run time and
            // tells the listeners.
            finishCampaign();
            return;
        }
        CampaignLoopMode loopMode = campaign.isLoopMode() ? CampaignLoopMode.TYPE_TEST_CAMPAIGN_LOOP_MODE_ON
                : CampaignLoopMode.TYPE_TEST_CAMPAIGN_LOOP_MODE_OFF;
        // For example an end time 90 s ahead gives 90.
        totalSeconds = (int) ((endTime - System.currentTimeMillis()) / 1000);
        TestCampaignNotifier.showNotification(this, campaign.getName(), NOTIFICATION_ID, loopMode,
                campaign.isLoopMode() ? totalSeconds : campaign.getActions().size());
        campaignTimeout.start(new Date(endTime));
        for (ItemListener listener : new ArrayList<>(itemListeners)) {
            listener.onItemAdded(0);
        }
        if (campaign.isLoopMode()) {
            loopRunnable = new LoopRunnable(this);
            // Posted at once, next to the first action.
            handler.post(loopRunnable);
        }
        runAction();
    }

    /** The campaign's own conditions: enabled, roaming and the access technology in use. */
    private StatusCode checkCampaign() {
        if (!campaign.isEnabled()) {
            return StatusCode.TEST_ABORTED_BY_USER;
        }
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (!campaign.isExecuteInRoaming() && telephony != null && telephony.isNetworkRoaming()) {
            return StatusCode.ROAMING_NOT_ALLOWED_IN_TC;
        }
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        RadioAccessTech inUse = network == null ? null : RadioAccessTech.getRadioTechnologyFromAndroidConnectivityType(network.getType());
        // ANY accepts every network; with no active network inUse is null, which fails every other
        // technology.
        if (campaign.getTechnology() != RadioAccessTech.ANY && campaign.getTechnology() != inUse) {
            return StatusCode.ERROR_ACCESS_TECHNOLOGY_NOT_ALLOWED;
        }
        return StatusCode.OK;
    }

    /** Past the last action a loop round starts again at action 0; otherwise the campaign finishes (false). */
    private boolean atAnAction() {
        // Example with 3 actions: index 3 wraps to 0 in loop mode, otherwise the execution
        // finishes; an empty loop finishes instead of wrapping forever.
        if (actionIndex >= campaign.getActions().size()) {
            if (!campaign.isLoopMode() || campaign.getActions().isEmpty()) {
                finishCampaign();
                return false;
            }
            actionIndex = 0;
        }
        return true;
    }

    /** Binds the current action's service; its binder then starts it. */
    private void runAction() {
        if (!atAnAction()) {
            return;
        }
        TestCampaignActionConfiguration action = campaign.getActions().get(actionIndex);
        Class<? extends AbstractWaitService> serviceClass = serviceFor(action);
        if (serviceClass == null) {
            Log.d(TAG, "Action " + action.getActionName() + " not supported");
            nextAction();
            return;
        }
        Intent intent = new Intent(this, serviceClass);
        intent.putExtra(AbstractWaitService.ID_EXTRA, campaign.getTestCampaignId());
        intent.putExtra(AbstractWaitService.NAME_EXTRA, campaign.getName());
        intent.putExtra(AbstractWaitService.ACTION_EXTRA, action);
        intent.putExtra("AUTOMOTIVE_CONFIGURATION", campaign.getAutomotiveConfiguration(this));
        // Cleared so that the first end report of this action counts.
        actionEnded = false;
        actionConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                actionBinder = (ServiceBinder) service;
                // An action the license does not allow is treated as ended, so the campaign goes
                // on with the next one.
                if (!actionBinder.service.isSupported(AppPreferences.getInstance(getApplicationContext()).getLicense())) {
                    Log.d(TAG, "Action " + action.getActionId() + " not executed: "
                            + StatusCode.ERROR_ACTION_NOT_SUPPORTED_IN_LICENSE_TYPE.getValue());
                    onActionEnded();
                    return;
                }
                // The callback is set and the action timeout armed before startWaiting, so reports
                // that come at once still reach this service.
                actionBinder.setCallback(TestCampaignExecutorService.this);
                actionTimeout.startTimeout(action);
                actionBinder.startWaiting();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                actionBinder = null;
            }
        };
        // BIND_AUTO_CREATE starts the action service by binding it; releaseAction unbinds it
        // again.
        bindService(intent, actionConnection, BIND_AUTO_CREATE);
    }

    private static Class<? extends AbstractWaitService> serviceFor(TestCampaignActionConfiguration action) {
        // MediaAction is tested first and chosen by provider; an unknown provider gives null, and
        // runAction skips that action.
        if (action instanceof MediaAction) {
            switch (((MediaAction) action).getProvider()) {
                case "youtube": return YoutubeService.class;
                case "youtube_iframe": return YoutubeIframeService.class;
                case "youtube_native": return YoutubeNativeService.class;
                case "facebook": return FacebookService.class;
                case "youku": return YoukuService.class;
                case "iqiyi": return IqiyiService.class;
                case "ericsson": return EricssonVideoService.class;
                case "netflix": return NetflixService.class;
                default: return null;
            }
        }
        if (action instanceof WebAction) return WebService.class;
        if (action instanceof OoklaAction) return OoklaSpeedtestService.class;
        if (action instanceof NetworkAction) return NetworkTestService.class;
        if (action instanceof TracerouteAction) return TracerouteService.class;
        if (action instanceof CallAction) return CallService.class;
        return null;
    }

    /** The current action's service reported its end (finished, aborted or skipped). */
    private void onActionEnded() {
        // services may report from their own threads, and some report twice
        handler.post(() -> {
            // Drops second reports of the same action and reports that come after the execution
            // ended.
            if (actionEnded || !running) {
                return;
            }
            actionEnded = true;
            actionTimeout.cancelTimeout();
            releaseAction();
            if (!campaign.isLoopMode()) {
                // The count shown is the number of finished actions: the end of action 0 shows 1.
                TestCampaignNotifier.updateNotification(this, CampaignLoopMode.TYPE_TEST_CAMPAIGN_LOOP_MODE_OFF, actionIndex + 1);
            }
            nextAction();
        });
    }

    /** Waits the campaign's time between actions in WaitService, then runs the next action. */
    private void nextAction() {
        // Moving past the last action wraps in loop mode or ends the execution.
        actionIndex++;
        if (!atAnAction()) {
            return;
        }
        // the screens name the action that runs next
        for (ItemListener listener : new ArrayList<>(itemListeners)) {
            listener.onItemChanged(actionIndex);
        }
        waitConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                WaitService.WaitBinder waitBinder = (WaitService.WaitBinder) service;
                waitBinder.setListener(TestCampaignExecutorService.this);
                // WaitService waits the campaign's wait time and then calls onRetry.
                waitBinder.startWait(campaign.getWaitTimeout());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, WaitService.class), waitConnection, BIND_AUTO_CREATE);
    }

    private void releaseAction() {
        if (actionBinder != null) {
            // The callback is cleared first, so reports from the unbound service no longer reach
            // this one.
            actionBinder.clearCallback();
            actionBinder = null;
        }
        if (actionConnection != null) {
            unbindService(actionConnection);
            actionConnection = null;
        }
    }

    private void releaseWait() {
        if (waitConnection != null) {
            unbindService(waitConnection);
            waitConnection = null;
        }
    }

    /** Ends the current action as skipped and with it this execution. */
    private void skip() {
        if (actionBinder != null) {
            // Skip gives the running action the skip code and then ends the whole execution, not
            // only that action.
            actionBinder.onWaitStatus(StatusCode.TEST_CAMPAIGN_OCCURRENCE_SKIPPED_BY_USER);
        }
        finishCampaign();
    }

    private void finishCampaign() {
        // Guard for repeated calls, for example onDestroy after stopSelf.
        if (!running) {
            return;
        }
        actionTimeout.cancelTimeout();
        campaignTimeout.stop();
        if (loopRunnable != null) {
            handler.removeCallbacks(loopRunnable);
        }
        releaseAction();
        releaseWait();
        TestCampaignNotifier.cancelNotification();
        if (campaign != null) {
            int campaignId = campaign.getTestCampaignId();
            // The last run time is written on an io thread; a failure is only logged.
            Single.fromCallable(() -> {
                database.updateCampaignTime(campaignId, System.currentTimeMillis());
                return campaignId;
            }).subscribeOn(Schedulers.io()).subscribe(id -> { }, throwable -> Log.d(TAG, "Last run time not saved"));
            for (ItemListener listener : new ArrayList<>(itemListeners)) {
                listener.onItemRemoved(campaignId);
            }
        }
        // Cleared after the listeners were told, so earlier steps still see a running execution.
        running = false;
        // The wake lock is released only while held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        SkipButtonReceiver.removeListener(this);
        finishCampaign();
        super.onDestroy();
    }

    // The services' reports, under the names of MeasurementListener's mapping: started or
    // progress go on; finished, aborted or skipped end the action.

    @Override
    public void onMeasurementCompleted(Object result) {
    }

    @Override
    public void onMeasurementUpdated(Object result) {
    }

    @Override
    public void onMeasurementStarted() {
        onActionEnded();
    }

    @Override
    public void onMeasurementFailed(Object result) {
        onActionEnded();
    }

    @Override
    public void onMeasurementReset() {
        onActionEnded();
    }

    @Override
    public void onNetworkInfo(BaseMeasurement networkInfo) {
        onActionEnded();
    }

    @Override
    public void onVideoSelected(StatusCode code) {
        onActionEnded();
    }

    @Override
    public void onTestFinished(ActivationException e, TestSession session) {
        onActionEnded();
    }

    @Override
    public void onStateChanged(ThroughputResult throughputResult, ThroughputResult targetResult) {
    }

    @Override
    public void onResultAvailable(ActivationException result) {
        onActionEnded();
    }

    /** WaitService's time between actions is over. */
    @Override
    public void onRetry() {
        releaseWait();
        // When the execution ended during the wait, no further action is started.
        if (running) {
            runAction();
        }
    }

    /** The action's timeout fired. */
    @Override
    public void onClick() {
        if (actionBinder != null) {
            // The action gets the timeout code; the campaign goes on when the action service
            // reports its end.
            actionBinder.cancelTimeout(StatusCode.ERROR_TEST_CAMPAIGN_ACTION_TIMEOUT);
        }
    }

    /** The execution's end time came. */
    @Override
    public void onDismissed() {
        // The running action gets the campaign timeout code before the execution ends.
        if (actionBinder != null) {
            actionBinder.cancelTimeout(StatusCode.TEST_CAMPAIGN_TIMEOUT);
        }
        finishCampaign();
    }

    /** The notification's skip button, or the loop's end. */
    @Override
    public void onModel(CampaignLoopMode model) {
        // Both the skip button and the end of the loop end the execution through skip.
        skip();
    }
}
