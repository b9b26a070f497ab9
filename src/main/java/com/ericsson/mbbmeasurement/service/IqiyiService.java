/*
 * Runs one iQIYI video playback measurement as a bound service and records it as a TestRecord.
 * onBind reads the campaign action, builds the video URL, binds the location service and returns
 * the view binder; startWaiting starts packet capture and a VideoLoadTask. The task's
 * onVideoSelected callback stores the chosen FormatProfile and schedules playback after polling up
 * to about ten seconds for a location fix. onStop or cancelTimeout writes the player's data set,
 * including the last video track change quality, adds location reports and saves the record;
 * onWaitStatus only marks the run finished.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.streaminfo.FormatProfile;
import com.ericsson.mbbmeasurement.streaming.IqiyiProfile;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignViewBinder;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.video.PlaybackMeasurement;
import com.ericsson.mbbmeasurement.video.UiCallbacks;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.mbbmeasurement.video.VideoLoadTask;
import com.ericsson.newcommon.model.LocationReport;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;

import app.playback.metrics.UrlParser;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Video playback measurement for iQIYI.
 */
public class IqiyiService extends AbstractWaitService implements VideoCallback, UiCallbacks.LifecycleCallback {

    private FormatProfile listener;
    /**
     * Static, so the id and URL are shared by every instance of this service, and each onBind with
     * an action overwrites them.
     */
    private static String videoId;
    private static String videoUrl;
    private PlaybackMeasurement player;
    /**
     * Created in onCreate and filled by reportResult and updateAutomotiveInfo.
     */
    private BaseMeasurement measurement;
    private VideoLoadTask loadTask;
    private MeasurementDatabase repository;
    /**
     * Once true, cancelTimeout does nothing more.
     */
    private boolean finished;
    private TestCampaignViewBinder session;
    private MediaAction mediaAction;
    private AutomotiveConnection serviceConnection;
    private int retryCount;
    private Handler handler;
    private boolean background;

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
            mediaAction = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
            // The URL is built from the extracted id; with no action extra, the static values from
            // an earlier bind remain.
            videoId = UrlParser.extractIqiyiId(mediaAction.getVideoIdUrl());
            videoUrl = "http://www.iqiyi.com/" + videoId;
        }
        background = false;
        // A campaign id extra marks a background run; the -1 default is never read because
        // hasExtra is checked first.
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) {
            actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
            background = true;
        }
        if (intent.hasExtra("TEST_CAMPAIGN_NAME")) {
            statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
        }
        AutomotiveConfiguration defaultAutomotive = AppPreferences.getInstance(getApplicationContext()).getMeasurementConfig();
        // A configuration in the intent takes precedence over the stored preference.
        AutomotiveConfiguration automotive = intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION") ? intent
                .getParcelableExtra("AUTOMOTIVE_CONFIGURATION") : defaultAutomotive;

        // start location service
        Intent serviceIntent = new Intent(getApplicationContext(), AutomotiveService.class);
        serviceIntent.putExtra("AUTOMOTIVE_CONFIGURATION", automotive);
        // The connection is created once and reused so onDestroy unbinds the same object.
        if (serviceConnection == null) {
            serviceConnection = new AutomotiveConnection();
        }
        getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        repository = new MeasurementDatabase(getApplication());
        session = new TestCampaignViewBinder(this);
        return session;
    }

    @Override
    public void onCreate() {
        measurement = new TestRecord();
    }

    @Override
    public void onDestroy() {
        // Pending start runnables are dropped so startPlayer cannot run after teardown.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        TcpDumpUtil.stopTcpdump();
        if (serviceConnection != null) {
            getApplicationContext().unbindService(serviceConnection);
        }
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onError(Exception exception) {
        cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    @Override
    public void onStop() {
        ((TestRecord) measurement).setEndTime(System.currentTimeMillis());
        reportResult();
        // Uses player and session without checks, so onStop requires a started player; the status
        // code is left as it is.
        player.bindViews(session.getTitleView(), session.getDateView(), session.getEndTimeView(),
                session.getResultView(), session.getDurationView(), session.getTypeView(), session.getNameView(),
                session.getStateView(), session.getValueView(), session.getUnitView(), session.getCountView(),
                session.getSizeView());
        // Stops a later cancelTimeout from reporting a second time.
        finished = true;
        if (session != null && session.getCallback() != null) {
            session.getCallback().onMeasurementFailed(measurement);
        }
    }

    @Override
    protected boolean isSupported(LicenseInfo licenseInfo) {
        // Always false, for every license.
        return false;
    }

    @Override
    protected void startWaiting() {
        TcpDumpUtil.startCapture(getApplicationContext(), getString(R.string.iqiyi_item_title));
        if (serviceConnection != null) {
            serviceConnection.release();
        }
        ((TestRecord) measurement).setStartTime(System.currentTimeMillis());
        // The action's video track string is handed to the load task, which answers through
        // onVideoSelected.
        loadTask = new VideoLoadTask(getApplicationContext(), this, videoId, mediaAction.getVideoTrack());
        // THREAD_POOL_EXECUTOR runs the task in parallel rather than on AsyncTask's serial default
        // executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onVideosLoaded(ArrayList data) {
    }

    public FormatProfile getListener() {
        return listener;
    }

    @Override
    public void onStart() {
        // Skipped when no session or callback is registered, e.g. a background campaign run.
        if (session != null && session.getCallback() != null) {
            session.getCallback().onMeasurementCompleted(measurement);
        }
    }

    @Override
    public void onVideoSelected(MediaItem mediaItem) {
        // The item must be a FormatProfile, or the cast throws ClassCastException.
        setListener((FormatProfile) mediaItem);
        scheduleStart();
    }

    @Override
    public void setValue(String value) {
        // Ends the measurement the same way as onError.
        cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    public void setListener(final FormatProfile listener) {
        this.listener = listener;
    }

    @Override
    protected void cancelTimeout(StatusCode statusCode) {
        // The status code argument is never stored here; it only triggers the stop path.
        if (!finished && session != null && session.getCallback() != null) {
            // With no player yet, only the finished flag and the started callback happen.
            if (player != null) {
                player.stop();
                ((TestRecord) measurement).setEndTime(System.currentTimeMillis());
                reportResult();
                player.bindViews(session.getTitleView(), session.getDateView(), session.getEndTimeView(),
                        session.getResultView(), session.getDurationView(), session.getTypeView(),
                        session.getNameView(), session.getStateView(), session.getValueView(), session.getUnitView(),
                        session.getCountView(), session.getSizeView());
            }
            finished = true;
            session.getCallback().onMeasurementStarted();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onWaitStatus(StatusCode statusCode) {
        // Marks the run finished without writing a status or saving a record.
        finished = true;
        if (session != null && session.getCallback() != null) {
            session.getCallback().onMeasurementReset();
        }
    }

    private void startPlayer() {
        // Every call builds a new player; nothing checks for an existing one.
        this.player = new PlaybackMeasurement(getApplicationContext(), new IqiyiProfile(), session.getPlayerView(),
                session.getCampaignModel(), session.getChartView(), session.getInfoView(), session.getErrorView(),
                session.getSummaryView(), session.getFooterView(), session.getHeaderView(), session.getDetailView(), serviceConnection);
        player.setLifecycleCallback(this);
        // Always passes 3 and the action's adaptive flag, with no explicit audio or video track.
        player.play(getListener(), videoUrl, videoId, 3, mediaAction.isAdaptivePlayback(), background, null, null);
    }

    private void scheduleStart() {
        // Trace: the first run is at 1 s; with no location each run increments the counter and
        // reposts, so the run at 10 s sees 9 and starts playback anyway.
        retryCount = 0;
        // wait until the first location event is available before starting test
        final Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                if (serviceConnection != null && serviceConnection.getLocationData() != null
                        && serviceConnection.getLocationData().getLocation() != null) {
                    startPlayer();
                } else if (retryCount < 9) {
                    retryCount++;
                    handler.postDelayed(this, 1000);
                } else {
                    startPlayer();
                }
            }
        };
        // The handler is bound to the calling thread's Looper and is the one onDestroy clears.
        handler = new Handler();
        handler.postDelayed(startRunnable, 1000);
    }

    private void updateAutomotiveInfo() {
        if (serviceConnection != null) {
            List<LocationReport> locationEvents = serviceConnection.getLocations();
            // All reports are appended; the first one also becomes the record's single location
            // and radio list.
            if (serviceConnection.hasLocations()) {
                for (LocationReport location : locationEvents) {
                    measurement.addAutomotiveLocation(location.getLocation());
                    measurement.addAutomotiveRadio(location.getRadio());
                }
            }
            if (locationEvents != null && !locationEvents.isEmpty()) {
                ((TestRecord) measurement).setLocationData(locationEvents.get(0).getLocation());
                ((TestRecord) measurement).setRadios(Collections.singletonList(locationEvents.get(0).getRadio()));
            }
        }
    }

    private void reportResult() {
        if (player != null) {
            // A missing data set is created so the fields below can be set.
            if (player.getDataSet() == null) {
                DataSet data = new DataSet(this);
                player.setDataSet(data);
            }
            DataSet data = player.getDataSet();
            String quality = null;
            // The quality of the last VIDEO_TRACK_CHANGE event wins; with no such event the
            // quality is stored as null.
            for (VideoEventLog event : data.getVideoEvents()) {
                if (event.getEvent().equals(VideoEvent.VIDEO_TRACK_CHANGE)) {
                    quality = event.getQuality();
                }
            }
            data.setQuality(quality);
            // Quality is read before this clears the event list, so it survives even when
            // event-level info is off.
            if (!AppSetupHelper.isEventLevelInfoEnabled(this)) { // clear events from dataSet parameter
                data.setVideoEvents(new ArrayList<VideoEventLog>());
            }

            data.setProvider("iQIYI");
            data.setMeasType("Media/iQIYI");
            ((TestRecord) measurement).setDataSet(data);
            measurement.setTestCampaignName(statusText);
            measurement.setBackground(background);
            measurement.setTestCampaignId(String.valueOf(actionCount));
            // The action id is stored only for background runs; foreground runs store null.
            measurement.setActionId(background ? (long) mediaAction.actionId : null);
            updateAutomotiveInfo();
            // store result in database
            if (repository != null) {
                // restartSessionTask runs only after the save emits its row id.
                repository.saveResultAsync(measurement).subscribe((Consumer<Long>) result -> {
                    repository.restartSessionTask();
                });
            }
        }
    }
}
