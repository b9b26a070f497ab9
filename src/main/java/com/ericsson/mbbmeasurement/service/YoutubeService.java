/*
 * Runs one YouTube playback measurement, either standalone or inside a test campaign. onBind reads
 * the action, video id and campaign extras, binds the automotive location service and returns the
 * view binder. startWaiting starts packet capture, calls release on the automotive connection and
 * resolves stream info with UrlFetchTask. Once a video is selected, playback starts after a
 * location fix or after ten one-second polls. The player's lifecycle callbacks then finalise the
 * shared networkInfo record, save it and notify the campaign callback, with the stopped flag
 * keeping cancelTimeout from finalising a run twice.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.manifest.CaptionTrack;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.streaming.StreamProfile;
import com.ericsson.mbbmeasurement.streaming.YoutubeProfile;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignViewBinder;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.video.PlaybackMeasurement;
import com.ericsson.mbbmeasurement.video.UiCallbacks;
import com.ericsson.mbbmeasurement.video.UrlFetchTask;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.mbbmeasurement.media.format.MediaTrack;
import com.ericsson.newcommon.model.LocationReport;
import com.ericsson.newcommon.model.VideoEventLog;

import app.playback.metrics.UrlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YoutubeService extends AbstractWaitService implements UiCallbacks.LifecycleCallback, VideoCallback {

    /**
     * Static, so the URL and id are shared by every instance and persist after the service is
     * destroyed; they change only when a bind intent carries an action.
     */
    private static String youtubeUrl = "";
    private static String videoId = "";
    private int retryCount;

    private PlaybackMeasurement player;
    private UrlFetchTask resolveTask;
    private TestCampaignViewBinder campaignBinder;
    private MediaAction action;
    private MeasurementDatabase dbStore;

    /**
     * Set once the action has been skipped or its result finalised. After that, cancelTimeout
     * neither stores nor notifies again.
     */
    private boolean stopped;
    /**
     * True only when the bind intent carried a campaign id. It decides the background flag, the
     * action id, the campaign id and the track choice.
     */
    private boolean fromCampaign;
    private CaptionTrack streamInfo;

    private AutomotiveConnection automotiveConnection;
    private Handler handler;

    /**
     * Builds a new player wired to the binder's views and the automotive connection, then chooses
     * tracks. Standalone runs use the action's tracks where given, non-adaptive campaign runs use
     * the fixed ids, and adaptive campaign runs pass null tracks.
     */
    private void startPlayback() {
        StreamProfile latencyProfile = new YoutubeProfile();
        latencyProfile.setActive(action.isQuicAsDefaultTransportProtocol());
        player = new PlaybackMeasurement(getApplicationContext(), latencyProfile, campaignBinder.getPlayerView(),
                campaignBinder.getCampaignModel(), campaignBinder.getChartView(), campaignBinder.getInfoView(),
                campaignBinder.getErrorView(), campaignBinder.getSummaryView(), campaignBinder.getFooterView(),
                campaignBinder.getHeaderView(), campaignBinder.getDetailView(), automotiveConnection);
        player.setLifecycleCallback(this);
        MediaTrack videoTrack = null;
        MediaTrack audioTrack = null;

        if (!fromCampaign) {
            if (action.getVideoTrack() != null) {
                videoTrack = new MediaTrack(action.getVideoTrack(), null, null, null, null);
            }
            if (action.getAudioTrack() != null) {
                audioTrack = new MediaTrack(action.getAudioTrack(), null, null, null, null);
            }
        } else if (!action.isAdaptivePlayback()) {
            // Fixed video and audio formats for non-adaptive campaign playback
            videoTrack = new MediaTrack("243", null, null, null, null);
            audioTrack = new MediaTrack("140", null, null, null, null);
        }
        // Without resolved stream info nothing plays, although the player has already been created
        // and its lifecycle callback set.
        if (streamInfo != null) {
            player.play(streamInfo, youtubeUrl, videoId, streamInfo.getTrackId(),
                    action.isAdaptivePlayback(), fromCampaign, videoTrack, audioTrack);
        }
    }

    private void releasePlayer() {
        System.out.println("***YT releasePlayer");
        // Clearing the field after release means a second call, such as the one from onDestroy,
        // does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onVideosLoaded(ArrayList combinedList) {

    }

    @Override
    protected boolean isSupported(LicenseInfo licenseInfo) {
        return licenseInfo.isMediaYoutubeExoplayerFlag();
    }

    /**
     * Records the action as skipped: the data set marks the content as not accessed, the status
     * holds the wait status, then the result is saved and the session task restarted.
     */
    @Override
    protected void onWaitStatus(final StatusCode waitStatus) {
        Log.d("YouTube Service", "Action Skipped: YouTube");
        stopped = true;
        networkInfo.setStatusCode(waitStatus.getValue());
        final TestRecord result = (TestRecord) networkInfo;
        result.setDataSet(new DataSet(this));
        result.getDataSet().setMeasType("Media/YouTube");
        result.getDataSet().setProvider("YouTube");
        result.setStartTime(System.currentTimeMillis());
        result.getDataSet().setNetworkOperatorName(youtubeUrl);
        result.getDataSet().setContentAccessedValue(false);
        networkInfo.setBackground(fromCampaign);
        networkInfo.setActionId(fromCampaign ? (long) action.actionId : null);
        networkInfo.setTestCampaignName(statusText);
        networkInfo.setTestCampaignId(String.valueOf(actionCount));

        if (dbStore != null) {
            // The session task restarts only after the asynchronous save completes, inside the
            // subscriber.
            dbStore.saveResultAsync(networkInfo).subscribe((l) -> {
                dbStore.restartSessionTask();
            });
        }
        if (campaignBinder != null && campaignBinder.getCallback() != null) {
            campaignBinder.getCallback().onMeasurementReset();
        }
    }

    // Waits up to ten seconds for a location before starting playback
    private void scheduleStart() {
        // Reset on every scheduling. The first poll runs one second after the call, and each miss
        // reposts while retryCount is below 9. So the runnable runs at most ten times, from 1 s to
        // 10 s, and the tenth run starts playback even without a location.
        retryCount = 0;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (automotiveConnection == null || automotiveConnection.getLocationData() == null ||
                        automotiveConnection.getLocationData().getLocation() == null) {
                    if (retryCount < 9) {
                        retryCount++;
                        handler.postDelayed(this, 1000);
                    } else {
                        startPlayback();
                    }
                } else {
                    startPlayback();
                }
            }
        };
        // The handler posts to the calling thread's looper, and onDestroy removes its pending
        // callbacks so that a scheduled start cannot run after teardown.
        handler = new Handler();
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
            action = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
            videoId = UrlParser.extractYoutubeQuery(action.getVideoIdUrl());
            youtubeUrl = getString(R.string.youtube_url_prefix) + videoId;
        }
        // A campaign id marks the run as a campaign and is stored in actionCount, falling back to
        // -1 when the extra does not hold an int.
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) {
            fromCampaign = true;
            actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
        }
        if (intent.hasExtra("TEST_CAMPAIGN_NAME")) {
            statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
        }
        final AutomotiveConfiguration defaultValue = AppPreferences.getInstance(
                getApplicationContext()).getMeasurementConfig();
        // An explicit configuration in the intent overrides the stored preference, and whichever
        // one applies is forwarded to the automotive service.
        final AutomotiveConfiguration config = intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION")
                ? (AutomotiveConfiguration) intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION")
                : defaultValue;
        final Intent aIntent = new Intent(getApplicationContext(), AutomotiveService.class);
        aIntent.putExtra("AUTOMOTIVE_CONFIGURATION", config);
        // One connection object is reused across rebinds, so its pending-release state carries
        // over.
        if (automotiveConnection == null) {
            automotiveConnection = new AutomotiveConnection();
        }
        getApplicationContext().bindService(aIntent, automotiveConnection, Context.BIND_AUTO_CREATE);

        // A new database handle and view binder are created on every bind; callbacks are always
        // read from the binder returned here.
        dbStore = new MeasurementDatabase(getApplication());
        campaignBinder = new TestCampaignViewBinder(this);
        return campaignBinder;
    }

    @Override
    public void onCreate() {
        // The shared result record is a TestRecord, which the casts elsewhere in this class rely
        // on.
        networkInfo = new TestRecord();
    }

    @Override
    public void onStart() {
        if (campaignBinder != null && campaignBinder.getCallback() != null) {
            campaignBinder.getCallback().onMeasurementCompleted(networkInfo);
        }
    }

    @Override
    public void onStop() {
        // A status still at not-implemented becomes OK, while a status written earlier, for
        // example by cancelTimeout, is kept.
        if (networkInfo.getStatusCode() == StatusCode.STATUS_CODE_NOT_IMPLEMENTED.getValue()) {
            networkInfo.setStatusCode(StatusCode.OK.getValue());
        }
        ((TestRecord) networkInfo).setEndTime(System.currentTimeMillis());
        // Stored before bindViews; storeData is a no-op when player is null, but bindViews
        // below is not guarded.
        storeData();
        this.player.bindViews(
                campaignBinder.getTitleView(),
                campaignBinder.getDateView(),
                campaignBinder.getEndTimeView(),
                campaignBinder.getResultView(),
                campaignBinder.getDurationView(),
                campaignBinder.getTypeView(),
                campaignBinder.getNameView(),
                campaignBinder.getStateView(),
                campaignBinder.getValueView(),
                campaignBinder.getUnitView(),
                campaignBinder.getCountView(),
                campaignBinder.getSizeView());
        // Marks the run finished so that a later cancelTimeout skips it, then reports the record
        // through onMeasurementFailed.
        stopped = true;
        if (campaignBinder != null && campaignBinder.getCallback() != null) {
            campaignBinder.getCallback().onMeasurementFailed(networkInfo);
        }
    }

    @Override
    public void onError(Exception error) {
        // Player errors and setValue both go through cancelTimeout with the not-implemented
        // status, which finalises the run without overwriting the status code.
        cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    @Override
    public void onVideoSelected(MediaItem streamInfo) {
        this.streamInfo = (CaptionTrack) streamInfo;
        scheduleStart();
    }

    private void storeData() {
        if (player != null) {
            Log.d("***YT ", "storeData");
            // A player without data gets an empty DataSet, so the saved record always carries a
            // data set.
            if (player.getDataSet() == null) {
                player.setDataSet(new DataSet(this));
            }
            final DataSet data = player.getDataSet();
            // When event-level info is disabled, the recorded video events are replaced with an
            // empty list before saving.
            if (!AppSetupHelper.isEventLevelInfoEnabled(this)) {
                data.setVideoEvents(new ArrayList<VideoEventLog>());
            }
            data.setMeasType("Media/YouTube");
            data.setProvider("YouTube");
            ((TestRecord) networkInfo).setDataSet(data);
            networkInfo.setTestCampaignName(statusText);
            networkInfo.setBackground(fromCampaign);
            // Non-campaign runs get an empty campaign id and a null action id.
            networkInfo.setTestCampaignId(fromCampaign ? ("" + actionCount) : "");
            networkInfo.setActionId(fromCampaign ? (long) action.getActionId() : null);
            // Location data is attached before the save so that it is part of the stored record.
            applyAutomotiveData();

            if (dbStore != null) {
                dbStore.saveResultAsync(networkInfo).subscribe((l) -> {
                    dbStore.restartSessionTask();
                });
            }
        }
    }

    @Override
    public void setValue(String value) {
        cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    @Override
    protected void cancelTimeout(StatusCode status) {
        // The not-implemented status means the current code is kept; any other status is written
        // to the record first.
        if (status != StatusCode.STATUS_CODE_NOT_IMPLEMENTED) {
            networkInfo.setStatusCode(status.getValue());
        }
        Log.d("YT", "aborted");
        // Runs at most once per measurement, and only when there is a callback to notify.
        if (!stopped && campaignBinder != null && campaignBinder.getCallback() != null) {
            if (resolveTask != null) {
                resolveTask.cancel(true);
                resolveTask = null;
            }
            if (this.player != null) {
                // Playback is stopped before the end time is stamped and the data saved.
                this.player.stop();
                ((TestRecord) networkInfo).setEndTime(System.currentTimeMillis());
                storeData();

                this.player.bindViews(
                        campaignBinder.getTitleView(),
                        campaignBinder.getDateView(),
                        campaignBinder.getEndTimeView(),
                        campaignBinder.getResultView(),
                        campaignBinder.getDurationView(),
                        campaignBinder.getTypeView(),
                        campaignBinder.getNameView(),
                        campaignBinder.getStateView(),
                        campaignBinder.getValueView(),
                        campaignBinder.getUnitView(),
                        campaignBinder.getCountView(),
                        campaignBinder.getSizeView());
            }
            stopped = true;
            campaignBinder.getCallback().onMeasurementUpdated(networkInfo);
            campaignBinder.getCallback().onMeasurementStarted();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("TEST CAMPAIGN", "YT destroyed.");
        // Teardown stops capture, unbinds the automotive service, cancels the stream lookup and
        // any scheduled start, then releases the player before calling the superclass.
        TcpDumpUtil.stopTcpdump();
        if (automotiveConnection != null) {
            getApplicationContext().unbindService(automotiveConnection);
        }
        if (resolveTask != null) {
            resolveTask.cancel(true);
            resolveTask = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void startWaiting() {
        TcpDumpUtil.startCapture(getApplicationContext(), getString(R.string.youtube_item_title));
        if (automotiveConnection != null) {
            // Called before the new start time is set. If the automotive service is not bound yet,
            // the reset is deferred until it connects.
            automotiveConnection.release();
        }
        ((TestRecord) networkInfo).setStartTime(System.currentTimeMillis());
        // This service acts as both context and callback for the lookup, which receives the
        // current static video id.
        resolveTask = new UrlFetchTask(this, this, videoId);
        resolveTask.execute();
    }

    private void applyAutomotiveData() {
        if (automotiveConnection != null) {
            // getLocations also clears any pending release on the connection. Reports are added
            // one by one only while the service is auto-collecting, and separately the first
            // report supplies the record's single location and radio.
            List<LocationReport> connectionLocationReports = automotiveConnection.getLocations();
            if (automotiveConnection.hasLocations()) {
                for (LocationReport report : connectionLocationReports) {
                    networkInfo.addAutomotiveLocation(report.getLocation());
                    networkInfo.addAutomotiveRadio(report.getRadio());
                }
            }

            // A null or empty list leaves the record's location data unset.
            if (connectionLocationReports != null && !connectionLocationReports.isEmpty()) {
                ((TestRecord) networkInfo).setLocationData(connectionLocationReports.get(0).getLocation());
                ((TestRecord) networkInfo).setRadios(Collections.singletonList(connectionLocationReports.get(0).getRadio()));
            }
        }
    }
}
