/*
 * Runs one Youku video playback measurement as a bound service inside a test campaign. onBind
 * reads the campaign action, derives the video id and page URL, binds to AutomotiveService for
 * location data, and returns a binder that gives the service its views and callback. startWaiting
 * begins packet capture and an asynchronous load task; once a video is selected, a handler polls
 * once a second for a location fix before starting PlaybackMeasurement. Playback ends through
 * onStop, cancelTimeout or onWaitStatus, which write results into the shared networkInfo record,
 * store it through MeasurementDatabase and report to the binder's callback. The finished flag
 * stops cancelTimeout from saving and reporting again after one of those paths has run.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import app.playback.metrics.UrlParser;
import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.streaminfo.MediaInfo;
import com.ericsson.mbbmeasurement.streaming.YoukuProfile;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignViewBinder;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.video.PlaybackMeasurement;
import com.ericsson.mbbmeasurement.video.UiCallbacks;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.mbbmeasurement.video.YoukuVideoLoadTask;
import com.ericsson.newcommon.model.LocationReport;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YoukuService extends AbstractWaitService implements VideoCallback, UiCallbacks.LifecycleCallback {

    /**
     * Created in onVideoSelected to run the location poll; cancelTimeout and onDestroy remove
     * every pending callback on it.
     */
    private Handler handler;

    /**
     * Counts one-second location retries for the current selection; reset to 0 in onVideoSelected
     * and capped at 9.
     */
    private int retryCount;

    /**
     * Exists only between startPlayback and stopPlayback; savePlayback does nothing while it is
     * null.
     */
    private PlaybackMeasurement playbackMeasurement;
    /**
     * Static, so the URL and id are shared by all instances of this service and hold the values
     * from the latest onBind.
     */
    private static String videoUrl;
    private static String videoId;
    private YoukuVideoLoadTask fetchTask;
    private TestCampaignViewBinder campaignBinder;

    /**
     * Set by onStop, onWaitStatus and cancelTimeout; while true, cancelTimeout skips its
     * save-and-notify block.
     */
    private boolean finished;
    /**
     * True only when the bind intent carried TEST_CAMPAIGN_ID; decides whether the action id is
     * written to the record.
     */
    private boolean background;

    private MediaAction mediaAction;

    private int initialIndex = -1;

    private MeasurementDatabase resultStore;

    private MediaInfo playbackConfig;

    /**
     * Created once and reused on later binds, so each bind reuses the same connection object.
     */
    private AutomotiveConnection automotiveConnection;

    @Override
    public IBinder onBind(Intent intent) {

        if (intent != null) {
            if (intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
                mediaAction = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
                // The extracted id is appended to the fixed show-page prefix; an id X gives a
                // video URL ending in id_X.
                videoId = UrlParser.extractYoukuId(mediaAction.getVideoIdUrl());
                videoUrl= "http://v.youku.com/v_show/id_" + videoId;
            }
        }

        // Reset on every bind so a plain bind after a campaign bind is not reported as background.
        background = false;

        if (intent != null) {
            if (intent.hasExtra("TEST_CAMPAIGN_ID")) {
                // Defaults to -1 when the extra is present but holds no int.
                actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
                background = true;
            }
        }

        if (intent.hasExtra("TEST_CAMPAIGN_NAME")) {
            statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
        }

        // The stored preference is the default; an AUTOMOTIVE_CONFIGURATION extra on the intent
        // overrides it.
        AutomotiveConfiguration serviceConfig = AppPreferences.getInstance(getApplicationContext()).getMeasurementConfig();

        if (intent != null) {
            if (intent.hasExtra("AUTOMOTIVE_CONFIGURATION")) {
                serviceConfig = intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION");
            }
        }

        Intent startIntent = new Intent(getApplicationContext(), AutomotiveService.class);
        startIntent.putExtra("AUTOMOTIVE_CONFIGURATION", serviceConfig);

        if (this.automotiveConnection == null) {
            automotiveConnection = new AutomotiveConnection();
        }

        // Bound on the application context, which is why onDestroy unbinds through the same
        // context; BIND_AUTO_CREATE starts AutomotiveService if it is not running.
        getApplicationContext().bindService(startIntent, this.automotiveConnection, Context.BIND_AUTO_CREATE);

        resultStore = new MeasurementDatabase(this.getApplication());

        campaignBinder = new TestCampaignViewBinder(this);
        return campaignBinder;
    }

    @Override
    public void onCreate() {
        // Every later cast of networkInfo to TestRecord relies on this object being a TestRecord.
        networkInfo = new TestRecord();
    }

    @Override
    public void onDestroy() {

        if(fetchTask != null) {
            // Passing true lets the running load be interrupted, so onVideoSelected may not be
            // reached.
            fetchTask.cancel(true);
        }

        if (handler != null) {
            // Removing pending polls here keeps startPlayback from running after the service has
            // been torn down.
            handler.removeCallbacksAndMessages(null);
        }

        TcpDumpUtil.stopTcpdump();

        if (this.automotiveConnection != null) {
            getApplicationContext().unbindService(this.automotiveConnection);
        }

        // Releases the player after the location connection is unbound.
        stopPlayback();

        super.onDestroy();
    }

    @Override
    public void onError(Exception e) {
        // NOT_IMPLEMENTED acts as a sentinel in cancelTimeout meaning leave the current status
        // code unchanged.
        cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    @Override
    public void onStop() {

        // A status still at the sentinel value when playback stops is reported as OK.
        if (networkInfo.getStatusCode() == StatusCode.STATUS_CODE_NOT_IMPLEMENTED.getValue()) {
            networkInfo.setStatusCode(StatusCode.OK.getValue());
        }

        ((TestRecord) networkInfo).setEndTime(System.currentTimeMillis());
        // Saved before the views are bound, so the stored record carries the end time set just
        // above.
        savePlayback();

        playbackMeasurement.bindViews(campaignBinder.getTitleView(), campaignBinder.getDateView(),
                campaignBinder.getEndTimeView(), campaignBinder.getResultView(), campaignBinder.getDurationView(), campaignBinder.getTypeView(), campaignBinder.getNameView(), campaignBinder.getStateView(),
                 campaignBinder.getValueView(), campaignBinder.getUnitView(), campaignBinder.getCountView(),
                campaignBinder.getSizeView());

        // Set after saving so a later cancelTimeout neither saves a second time nor reports again.
        finished = true;

        if (campaignBinder != null && campaignBinder.getCallback() != null) {
            campaignBinder.getCallback().onMeasurementFailed(networkInfo);
        }
    }

    @Override
    protected void startWaiting() {
        TcpDumpUtil.startCapture(this.getApplicationContext(), getString(R.string.youku_item_title));
        ((TestRecord) networkInfo).setStartTime(System.currentTimeMillis());

        // Passes this service as the VideoCallback, so the task's results arrive in onVideosLoaded
        // and onVideoSelected.
        fetchTask = new YoukuVideoLoadTask(this.getApplicationContext(),
                this, videoId, mediaAction.getVideoTrack());
        // Runs on the shared thread pool rather than the default serial executor, so other
        // AsyncTasks do not queue it.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public MediaInfo getPlaybackConfig() {
        return playbackConfig;
    }

    @Override
    public void onStart() {
        if (campaignBinder != null && campaignBinder.getCallback() != null) {
            campaignBinder.getCallback().onMeasurementCompleted(networkInfo);
        }
    }

    @Override
    protected boolean isSupported(LicenseInfo info) {
        return info.isMediaYoukuExoplayerFlag();
    }

    @Override
    public void onVideosLoaded(final ArrayList videos) {
    }

    @Override
    public void onVideoSelected(final MediaItem selectedVideo) {
        // Assumes the selected item is a MediaInfo; any other MediaItem subtype throws
        // ClassCastException here.
        setPlaybackConfig((MediaInfo)selectedVideo);

        retryCount = 0;
        // Poll once a second for location data; start playback once it arrives or after the retries run out.
        final Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                if (automotiveConnection != null &&
                        automotiveConnection.getLocationData() != null &&
                        automotiveConnection.getLocationData().getLocation() != null) {
                    startPlayback();
                } else {
                    // Timing: the first run is at 1 s and each miss posts another run, so without
                    // a fix playback starts on the tenth run, about 10 s after selection.
                    if (retryCount < 9) {
                        retryCount++;
                        handler.postDelayed(this, 1000);
                    } else {
                        startPlayback();
                    }
                }
            }
        };

        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // looper thread.
        handler = new Handler();
        handler.postDelayed(runnableCode, 1000);
    }

    @Override
    protected void onWaitStatus(StatusCode statusCode) {
        // Records an outcome without any playback: the status comes from the wait, the DataSet is
        // new and content-accessed is false.
        finished = true;
        networkInfo.setStatusCode(statusCode.getValue());
        TestRecord record = (TestRecord) networkInfo;
        record.setDataSet(new DataSet(this));
        record.getDataSet().setMeasType("Media/Youku");
        record.getDataSet().setProvider("Youku");
        record.setStartTime(System.currentTimeMillis());
        record.getDataSet().setVideoUrl(videoUrl);
        record.getDataSet().setContentAccessedValue(false);
        networkInfo.setBackground(background);
        // When background is true, mediaAction must be set, or unboxing its action id fails;
        // otherwise the id is null.
        networkInfo.setActionId(background ? (long) mediaAction.actionId : null);
        networkInfo.setTestCampaignName(statusText);
        networkInfo.setTestCampaignId(String.valueOf(actionCount));

        // Once the asynchronous save delivers its row id, the session task is restarted.
        resultStore.saveResultAsync(networkInfo).subscribe((Consumer<Long>) result -> {
            resultStore.restartSessionTask();
        });



        if (campaignBinder != null && campaignBinder.getCallback() != null) {
            campaignBinder.getCallback().onMeasurementReset();
        }

    }

    @Override
    public void setValue(final String value) {
        // Any value ends the wait without changing the status code, through the same sentinel as
        // onError.
        cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    private void startDeviceLocation() {

        if (automotiveConnection != null) {
            // Calls release on the connection before each playback start; the same object is still
            // handed to PlaybackMeasurement below.
            automotiveConnection.release();
        }
    }

    public void setPlaybackConfig(MediaInfo playbackConfig) {
        this.playbackConfig = playbackConfig;
    }

    private void startPlayback() {
        startDeviceLocation();

        playbackMeasurement = new PlaybackMeasurement(getApplicationContext(),
                new YoukuProfile(), campaignBinder.getPlayerView(), campaignBinder.getCampaignModel(), campaignBinder.getChartView(),
                campaignBinder.getInfoView(), campaignBinder.getErrorView(), campaignBinder.getSummaryView(), campaignBinder.getFooterView(), campaignBinder.getHeaderView(), campaignBinder.getDetailView(),
                automotiveConnection);
        // Registers this service so the player's lifecycle events reach onStart, onStop and
        // onError.
        playbackMeasurement.setLifecycleCallback(this);

        // The 3 passed here is a fixed argument of play(); the last two arguments are always null
        // here.
        playbackMeasurement.play(getPlaybackConfig(), videoUrl, videoId, 3, mediaAction.isAdaptivePlayback(), background, null, null );
    }

    private void stopPlayback() {
        if (playbackMeasurement != null) {
            playbackMeasurement.release();
            playbackMeasurement = null;
        }
    }

    @Override
    protected void cancelTimeout(StatusCode statusCode) {
        // Cancels any pending location poll so startPlayback cannot run after the timeout.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Any code other than the sentinel overwrites the record's status.
        if (statusCode != StatusCode.STATUS_CODE_NOT_IMPLEMENTED) {
            networkInfo.setStatusCode(statusCode.getValue());
        }

        if (!finished && campaignBinder != null && campaignBinder.getCallback() != null) {
            // If playback never started, the record is not saved here, though the flag and
            // callbacks below still run.
            if (playbackMeasurement != null) {
                playbackMeasurement.stop();
                ((TestRecord) networkInfo).setEndTime(System.currentTimeMillis());
                savePlayback();

                playbackMeasurement.bindViews(campaignBinder.getTitleView(), campaignBinder.getDateView(), campaignBinder.getEndTimeView(),
                        campaignBinder.getResultView(), campaignBinder.getDurationView(), campaignBinder.getTypeView(),
                        campaignBinder.getNameView(), campaignBinder.getStateView(),
                        campaignBinder.getValueView(), campaignBinder.getUnitView(), campaignBinder.getCountView(), 
                        campaignBinder.getSizeView());
            }
            // Marked before notifying so a callback that re-enters cancelTimeout skips this block.
            finished = true;
            campaignBinder.getCallback().onMeasurementUpdated(networkInfo);
            campaignBinder.getCallback().onMeasurementStarted();
        }
    }

    private void savePlayback() {
        if (playbackMeasurement != null) {
            // Supplies an empty DataSet so the event scan and field setters below always have an
            // object to write to.
            if (playbackMeasurement.getDataSet() == null) {
                playbackMeasurement.setDataSet(new DataSet(this));
            }

            DataSet dataSet = playbackMeasurement.getDataSet();

            String selectedBitrate = null;
            // The last VIDEO_TRACK_CHANGE wins: events with quality 360p then 720p give 720p; with
            // none, quality stays null.
            for (VideoEventLog log : dataSet.getVideoEvents()) {
                if (log.getEvent().equals(VideoEvent.VIDEO_TRACK_CHANGE)) {
                    selectedBitrate = log.getQuality();
                }
            }
            dataSet.setQuality(selectedBitrate);
            // Events are cleared only after quality is derived, so the selected bitrate survives
            // even when event-level info is off.
            if (!AppSetupHelper.isEventLevelInfoEnabled(this)) {
                dataSet.setVideoEvents(new ArrayList<VideoEventLog>());
            }
            dataSet.setProvider("Youku");
            dataSet.setMeasType("Media/Youku");
            ((TestRecord) networkInfo).setDataSet(dataSet);
            networkInfo.setTestCampaignName(statusText);
            networkInfo.setBackground(background);
            networkInfo.setTestCampaignId("" + actionCount);
            networkInfo.setActionId(background ? (long) mediaAction.actionId : null);

            // Locations are attached before the asynchronous save so they are part of the stored
            // record.
            addLastLocation();

            if (resultStore != null) {
                // As in onWaitStatus, the session task restarts once the save emits its row id.
                resultStore.saveResultAsync(networkInfo).subscribe((Consumer<Long>) result -> {
                    resultStore.restartSessionTask();
                });
            }
        }
    }

    private void addLastLocation() {
        List<LocationReport> lastLocationReport = null;

        if (automotiveConnection != null) {
            // Every report is appended to the automotive location and radio lists; the first
            // report then becomes the record's main location and radio.
            lastLocationReport = automotiveConnection.getLocations();

            if (automotiveConnection.hasLocations()) {
                for (LocationReport report : lastLocationReport) {
                    networkInfo.addAutomotiveLocation(report.getLocation());
                    networkInfo.addAutomotiveRadio(report.getRadio());
                }
            }
        }

        // Returns early when there is no connection, no list, or an empty list, leaving the main
        // location unset.
        if (lastLocationReport == null || lastLocationReport.isEmpty()) {
            return;
        }
        ((TestRecord)networkInfo).setLocationData(lastLocationReport.get(0).getLocation());
        ((TestRecord)networkInfo).setRadios(Collections.singletonList(lastLocationReport.get(0).getRadio()));
    }
}
