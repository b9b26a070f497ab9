/*
 * Runs one Facebook video playback measurement as a bound service and records it as a TestRecord
 * in the measurement database. onBind reads the campaign action, builds the video URL and optional
 * track choices, binds the location service and returns the view binder. startWaiting then starts
 * packet capture, a ConfigLoader and a ConfigTask, whose callbacks pick a media item and schedule
 * playback after waiting up to about ten seconds for a location fix. The PlaybackMeasurement
 * reports back through onStop, onError and onStart; onStop or cancelTimeout fills the data set,
 * adds location reports and saves the record asynchronously.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.media.format.MediaTrack;
import com.ericsson.mbbmeasurement.manifest.PlainMediaItem;
import com.ericsson.mbbmeasurement.streaming.FacebookProfile;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignViewBinder;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.video.ConfigLoader;
import com.ericsson.mbbmeasurement.video.ConfigTask;
import com.ericsson.mbbmeasurement.video.PlaybackMeasurement;
import com.ericsson.mbbmeasurement.video.UiCallbacks;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.newcommon.model.LocationReport;
import com.ericsson.newcommon.model.VideoEventLog;

import app.playback.metrics.UrlParser;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facebook video playback measurement service.
 */
public class FacebookService extends AbstractWaitService implements UiCallbacks.LifecycleCallback, VideoCallback, ConfigLoader.TrackListener {

    private AutomotiveConnection serviceConnection;
    private TestCampaignViewBinder session;
    private MediaAction mediaAction;
    private PlaybackMeasurement player;
    private String videoId;
    /**
     * True only when the binding intent carried a campaign id; it decides whether a selected item
     * goes to the loader or straight to playback, and whether the action id is stored.
     */
    private boolean background;
    /**
     * Set by onStop, cancelTimeout and onWaitStatus; once true, cancelTimeout neither reports
     * again nor fires callbacks.
     */
    private boolean finished;
    private Handler handler;
    /**
     * Counts one-second location polls in scheduleStart; reset to zero on each scheduleStart call.
     */
    private int retryCount;
    private ConfigLoader sessionLoader;
    private ConfigTask loadTask;
    /**
     * Media item handed to player.play; set by onVideoSelected or onVideosLoaded before playback
     * is scheduled.
     */
    private PlainMediaItem listener;
    /**
     * Null means no video track was chosen; an itag of "HD" makes onVideosLoaded pick index 0.
     */
    MediaTrack videoTrack = null;
    MediaTrack audioTrack = null;
    private MeasurementDatabase repository;
    private String videoUrl;

    @Override
    public void startPlayback() {
        // Takes the non-timeout path, so the player receives 0 and the action's adaptive-playback
        // flag; onAudioSelected also starts playback through here.
        scheduleStart(false);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
            mediaAction = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
            videoId = UrlParser.extractFacebookVideoId(mediaAction.getVideoIdUrl());
            videoUrl = "https://www.facebook.com/video/video.php?v=" + videoId;
            // Missing or empty track strings leave the field unchanged, which is null on a fresh
            // instance.
            if (mediaAction.getVideoTrack() != null && !mediaAction.getVideoTrack().equals("")) {
                videoTrack = new MediaTrack(mediaAction.getVideoTrack(), null, null, null, null);
            }
            if (mediaAction.getAudioTrack() != null && !mediaAction.getAudioTrack().equals("")) {
                audioTrack = new MediaTrack(mediaAction.getAudioTrack(), null, null, null, null);
            }
        }
        background = false;
        // A campaign id extra marks a background campaign run; the -1 default is never read
        // because hasExtra is checked first.
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) {
            actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
            background = true;
        }
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_NAME")) {
            statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
        }
        AutomotiveConfiguration defaultAutomotive = AppPreferences.getInstance(getApplicationContext()).getMeasurementConfig();
        // A configuration in the intent takes precedence over the stored preference.
        AutomotiveConfiguration automotive = intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION") ? intent
                .getParcelableExtra("AUTOMOTIVE_CONFIGURATION") : defaultAutomotive;

        // start location service
        Intent serviceIntent = new Intent(getApplicationContext(), AutomotiveService.class);
        serviceIntent.putExtra("AUTOMOTIVE_CONFIGURATION", automotive);
        // The same connection object is reused across binds so that onDestroy unbinds the one that
        // was bound.
        if (serviceConnection == null) {
            serviceConnection = new AutomotiveConnection();
        }
        getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The session binder returned here is the source of every view and callback the later
        // methods use.
        repository = new MeasurementDatabase(getApplication());
        session = new TestCampaignViewBinder(this);
        return session;
    }

    @Override
    public void onCreate() {
        // The record exists from creation, so every later callback can write into it.
        networkInfo = new TestRecord();
    }

    @Override
    public void onDestroy() {
        // Pending start runnables are removed so startPlayer cannot run after teardown; capture,
        // location binding and player are released afterwards.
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
        // NOT_IMPLEMENTED tells cancelTimeout to keep whatever status code is already stored.
        cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    @Override
    public void onStop() {
        // A status still equal to NOT_IMPLEMENTED at stop is stored as OK; any other code is kept.
        if (networkInfo.getStatusCode() == StatusCode.STATUS_CODE_NOT_IMPLEMENTED.getValue()) {
            networkInfo.setStatusCode(StatusCode.OK.getValue());
        }
        ((TestRecord) networkInfo).setEndTime(System.currentTimeMillis());
        reportResult();
        // Dereferences player and session directly, so onStop needs a player to exist;
        // reportResult runs first while the player's data set is current.
        player.bindViews(session.getTitleView(), session.getDateView(), session.getEndTimeView(),
            session.getResultView(), session.getDurationView(), session.getTypeView(), session.getNameView(),
            session.getStateView(), session.getValueView(), session.getUnitView(), session.getCountView(),
            session.getSizeView());
        // Prevents a later cancelTimeout from stopping, reporting and saving a second time.
        finished = true;
        if (session != null && session.getCallback() != null) {
            session.getCallback().onMeasurementFailed(networkInfo);
        }
    }

    @Override
    protected void startWaiting() {
        // Capture is labelled with the Facebook title string and stopped in onDestroy.
        TcpDumpUtil.startCapture(getApplicationContext(), getString(R.string.facebook_item_title));
        if (serviceConnection != null) {
            serviceConnection.release();
        }
        ((TestRecord) networkInfo).setStartTime(System.currentTimeMillis());
        // The loader gets this service as its track listener, so onAudioSelected and
        // onVideoTrackSelected come from it.
        sessionLoader = new ConfigLoader(getApplicationContext(), this);
        sessionLoader.startLoading();
        loadTask = new ConfigTask(this, this, videoId);
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of on AsyncTask's serial
        // default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        if (session != null && session.getCallback() != null) {
            session.getCallback().onMeasurementCompleted(networkInfo);
        }
    }

    @Override
    protected boolean isSupported(LicenseInfo licenseInfo) {
        return licenseInfo.isMediaFacebookExoplayerFlag();
    }

    @Override
    public void onVideoSelected(MediaItem mediaItem) {
        setListener((PlainMediaItem) mediaItem);
        // Background runs pass the item's URI to the loader; foreground runs start playback
        // directly.
        if (background) {
            sessionLoader.loadMedia(mediaItem.getUri());
        } else {
            scheduleStart(false);
        }
    }

    @Override
    protected void cancelTimeout(StatusCode statusCode) {
        // NOT_IMPLEMENTED never overwrites the status, so onError and setValue end the run without
        // changing it.
        if (statusCode != StatusCode.STATUS_CODE_NOT_IMPLEMENTED) {
            networkInfo.setStatusCode(statusCode.getValue());
        }
        if (!finished && session != null && session.getCallback() != null) {
            // Without a player the callbacks still fire, but nothing is reported or saved.
            if (player != null) {
                player.stop();
                ((TestRecord) networkInfo).setEndTime(System.currentTimeMillis());
                reportResult();
                player.bindViews(session.getTitleView(), session.getDateView(), session.getEndTimeView(),
                    session.getResultView(), session.getDurationView(), session.getTypeView(), session.getNameView(),
                    session.getStateView(), session.getValueView(), session.getUnitView(), session.getCountView(),
                    session.getSizeView());
            }
            finished = true;
            // The updated record is sent before the started callback.
            session.getCallback().onMeasurementUpdated(networkInfo);
            session.getCallback().onMeasurementStarted();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field lets a later startPlayer create a new player.
            player = null;
        }
    }

    @Override
    protected void onWaitStatus(StatusCode statusCode) {
        // Used when the run ends during the wait stage: no player data exists, so a fresh DataSet
        // with zero rebuffers and the current time as start time is saved directly.
        finished = true;
        networkInfo.setStatusCode(statusCode.getValue());
        TestRecord record = (TestRecord) networkInfo;
        record.setDataSet(new DataSet(this));
        record.getDataSet().setMeasType("Media/Facebook");
        record.getDataSet().setProvider("Facebook");
        record.setStartTime(System.currentTimeMillis());
        record.getDataSet().setVideoUrl(videoUrl);
        record.getDataSet().setNoRebuffer(0);
        networkInfo.setBackground(background);
        // The action id is stored only for background runs; foreground runs store null.
        networkInfo.setActionId(background ? (long) mediaAction.actionId : null);
        networkInfo.setTestCampaignName(statusText);
        networkInfo.setTestCampaignId(String.valueOf(actionCount));
        // restartSessionTask runs only after the save emits its row id.
        repository.saveResultAsync(networkInfo).subscribe((Consumer<Long>) result -> repository.restartSessionTask());
        if (session != null && session.getCallback() != null) {
            session.getCallback().onMeasurementReset();
        }
    }

    @Override
    public void onVideosLoaded(ArrayList data) {
        // The chosen quality's source: HD at index 0, else SD at index 1; the entry must be a
        // PlainMediaItem.
        setListener((PlainMediaItem) data.get(videoTrack != null && "HD".equalsIgnoreCase(videoTrack.getItag()) ? 0 : 1));
        // true here makes startPlayer pass 3 and force the adaptive flag to false.
        scheduleStart(true);
    }

    @Override
    public void setValue(String conf) {
        // Ends the measurement the same way as onError.
        cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    private void startPlayer(final boolean withTimeout) {
        // Only the first call creates a player, so a second scheduled start, for example from
        // onAudioSelected after onVideoSelected, does not replace it.
        if (player == null) {
            FacebookProfile profile = new FacebookProfile();
            player = new PlaybackMeasurement(getApplicationContext(), profile, session.getPlayerView(), session.getCampaignModel(),
                session.getChartView(), session.getInfoView(), session.getErrorView(), session.getSummaryView(),
                session.getFooterView(), session.getHeaderView(), session.getDetailView(), serviceConnection);
            player.setLifecycleCallback(this);
            // Example: with an adaptive action, withTimeout true gives play(..., 3, false, ...)
            // and withTimeout false gives play(..., 0, true, ...).
            boolean timeout = mediaAction != null ? mediaAction.isAdaptivePlayback() : false;
            if (withTimeout) {
                timeout = false;
            }
            player.play(getListener(), videoUrl, videoId, withTimeout ? 3 : 0, timeout, background, videoTrack, audioTrack);
        }
    }

    private void scheduleStart(final boolean withTimeout) {
        // Trace: the first run is at 1 s; with no location each run increments the counter and
        // reposts, so the run at 10 s sees 9 and starts anyway.
        retryCount = 0;
        // wait until the first location event is available before starting test
        final Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                if (serviceConnection != null && serviceConnection.getLocationData() != null
                    && serviceConnection.getLocationData().getLocation() != null) {
                    startPlayer(withTimeout);
                } else if (retryCount < 9) {
                    retryCount++;
                    handler.postDelayed(this, 1000);
                } else {
                    startPlayer(withTimeout);
                }
            }
        };
        // The no-argument Handler uses the calling thread's Looper; the field holds only the most
        // recent handler, which is the one onDestroy clears.
        handler = new Handler();
        handler.postDelayed(startRunnable, 1000);
    }

    public void setListener(final PlainMediaItem listener) {
        this.listener = listener;
    }

    public PlainMediaItem getListener() {
        return listener;
    }

    @Override
    public void onAudioSelected(ArrayList<String> arrayList, ArrayList<String> arrayList1, String s, String s1) {
        // Only the fourth argument is used, as the track id; playback then starts through the
        // non-timeout path.
        audioTrack = new MediaTrack(s1, null, null, null, null);
        startPlayback();
    }

    @Override
    public void onVideoTrackSelected(ArrayList<String> arrayList, ArrayList<String> arrayList1, String s, String s1) {
        // Only stored; it takes effect when the next player is created.
        videoTrack = new MediaTrack(s1, null, null, null, null);
    }

    private void updateAutomotiveInfo() {
        if (serviceConnection != null) {
            List<LocationReport> locationEvents = serviceConnection.getLocations();
            // Every report is appended; the first report also becomes the record's single location
            // and radio list.
            if (serviceConnection.hasLocations()) {
                for (LocationReport location : locationEvents) {
                    networkInfo.addAutomotiveLocation(location.getLocation());
                    networkInfo.addAutomotiveRadio(location.getRadio());
                }
            }
            if (locationEvents != null && !locationEvents.isEmpty()) {
                ((TestRecord)networkInfo).setLocationData(locationEvents.get(0).getLocation());
                ((TestRecord)networkInfo).setRadios(Collections.singletonList(locationEvents.get(0).getRadio()));
            }
        }
    }

    private void reportResult() {
        if (player != null) {
            // A missing data set is created so provider and type can still be written and saved.
            if (player.getDataSet() == null) {
                DataSet data = new DataSet(this);
                player.setDataSet(data);
            }
            DataSet data = player.getDataSet();
            if (!AppSetupHelper.isEventLevelInfoEnabled(this)) { // clear events from dataSet parameter
                data.setVideoEvents(new ArrayList<VideoEventLog>());
            }
            data.setProvider("Facebook");
            data.setMeasType("Media/Facebook");
            ((TestRecord)networkInfo).setDataSet(data);
            networkInfo.setTestCampaignName(statusText);
            networkInfo.setTestCampaignId(actionCount + "");
            // Background runs read mediaAction here, so they rely on onBind having received an
            // action.
            networkInfo.setActionId(background ? (long) mediaAction.actionId : null);
            networkInfo.setBackground(background);
            updateAutomotiveInfo();
            // store result in database
            if (repository != null) {
                repository.saveResultAsync(networkInfo).subscribe((Consumer<Long>) result -> {
                    repository.restartSessionTask();
                });
            }
        }
    }
}
