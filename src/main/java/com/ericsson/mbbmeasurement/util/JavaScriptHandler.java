/*
 * Collects video playback reports sent from JavaScript, along with location, radio and sensor
 * readings, and builds a YTResultModel that is handed to MeasurementCallbacks.
 * startRadioLocationListeners must run first: it creates the result model, starts location
 * tracking and signal listening, and registers sensor readers that are given that model. Each
 * sendRezYT call parses one JSON report, adds a performance item, maps the event and player state
 * to a VideoEvent stamped with location and radio data, and sends the state to callbacks. A report
 * that carries video info ends the video: the session is scored, the result is delivered, the
 * listeners are stopped and the per-video state is reset.
 */
package com.ericsson.mbbmeasurement.util;

import android.content.Context;
import android.location.Location;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.activation.ActivationException;
import app.location.LocationTracker;
import app.location.TrackerCallback;
import app.playback.metrics.PlaybackUtils;
import app.playback.metrics.ScreenUtils;
import app.telephony.model.CellInfoBase;
import app.tree.FrameStats;
import app.tree.ProfileParams;
import app.tree.QualityEstimator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import net.lanberio.util.RadioUtils;
import radio.signal.CellSignalMonitor;
import radio.signal.SignalListener;

import com.ericsson.android.network.common.model.measurements.TempYTResult;
import com.ericsson.android.network.common.model.measurements.VideoInfoModel;
import com.ericsson.android.network.common.model.measurements.YTPerformanceItemModel;
import com.ericsson.android.network.common.model.measurements.YTResultModel;
import com.ericsson.mbbmeasurement.sensor.AmbientTemperatureSensorReader;
import com.ericsson.mbbmeasurement.sensor.HumiditySensorReader;
import com.ericsson.mbbmeasurement.sensor.LightSensorReader;
import com.ericsson.mbbmeasurement.sensor.PressureSensorReader;
import com.ericsson.mbbmeasurement.sensor.SensorHub;
import com.ericsson.mbbmeasurement.sensor.SensorReader;
import com.ericsson.mbbmeasurement.service.callback.MeasurementCallback;
import com.ericsson.mbbmeasurement.streaming.YoutubeIframeProfile;
import com.ericsson.mbbmeasurement.util.gson.LocationDeserializer;
import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;
import com.ericsson.newcommon.model.VideoEventLogBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JavaScriptHandler implements TrackerCallback, SignalListener {
    private final static String TAG = "JavaScriptHandler";
    /**
     * Built by configureSensorObservers, with each reader given the resultModel current at that
     * moment. Attach and detach both act on this same list.
     */
    protected List<SensorReader> sensorObservers;
    private List<YTPerformanceItemModel> performanceItems = new ArrayList<>();
    private List<MeasurementCallback> callbacks;
    private long startTime = 0;
    private long lastEventTime = 0;
    private Context context;
    private Location lastLocation;
    private SignalStrength signalStrength;
    private CellInfoBase radioState = null;
    private CellSignalMonitor phoneStateListener;
    private YTResultModel resultModel;
    private VideoInfoModel videoInfo;
    private ArrayList<VideoEventLog> videoEvents;
    /**
     * Per-video flags read by sendRezYT. initialEventAdded stops the initial event from being
     * added twice. prebufferingReported makes only the first quality change a PREBUFFERING event.
     * playbackStarted and rebuffering choose between the rebuffering, start and resume events.
     * resetValues clears all four.
     */
    private boolean initialEventAdded, prebufferingReported, rebuffering, playbackStarted;
    private TelephonyManager telephonyManager;
    LocationTracker locationTracker;
    private long radioTime;
    private SignalUpdater positionListener;
    /**
     * Length used for scoring: the final playback time if it is positive, otherwise the video
     * duration.
     */
    private float playbackTime;

    /**
     * Starts with an empty callback list and no listeners. startRadioLocationListeners must run
     * before any completion or radio update, because those paths use the tracker, the telephony
     * objects and the result model it creates.
     */
    public JavaScriptHandler(Context context) {
        this.videoEvents = new ArrayList<>();
        this.callbacks = new LinkedList<>();
        this.context = context;
    }

    /**
     * Each of the four readers is given the current resultModel, so this must run after that model
     * is created.
     */
    private void configureSensorObservers() {
        this.sensorObservers = new ArrayList<>();
        sensorObservers.add(new AmbientTemperatureSensorReader(resultModel));
        sensorObservers.add(new LightSensorReader(resultModel));
        sensorObservers.add(new PressureSensorReader(resultModel));
        sensorObservers.add(new HumiditySensorReader(resultModel));
        attachSensorObservers();
    }

    /**
     * Tracking and signal listening are stopped before callbacks are notified in list order.
     */
    private void measurementCompleted(Object... result) {
        locationTracker.stopTracking();
        phoneStateListener.removeSignalListener(positionListener);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        for (int k = 0; k < callbacks.size(); k++)
            callbacks.get(k).onCompleted(result);

    }

    private void measurementFailed(final ActivationException e, final Object result) {
        for (int k = 0; k < callbacks.size(); k++)
            callbacks.get(k).onFailed(e, result);
    }

    /**
     * Sends the result to each callback in list order; sendRezYT passes the player state.
     */
    private void measurementUpdated(Object result) {
        for (int k = 0; k < callbacks.size(); k++)
            callbacks.get(k).onUpdated(result);
    }

    /**
     * Percentage is 100 times position divided by duration. For example, position 30000 and
     * duration 120000 give 25.0, and a non-positive duration gives 0. Without a location fix,
     * altitude, latitude and longitude are all 0.
     */
    private void reportNewVideoEvent(VideoEvent videoEvent, long timestamp, long currentPlaybackTime, long duration, String quality) {
        VideoEventLogBuilder videoEventBuilder = new VideoEventLogBuilder().setEvent(videoEvent).setCurrentPlaybackTime(currentPlaybackTime)
                .setCurrentPlaybackPercentage(duration > 0 ? (100 * currentPlaybackTime) / (float) duration : (float) 0)
                .setAltitude(lastLocation != null ? lastLocation.getAltitude() : 0).setLatitude(lastLocation != null ? lastLocation.getLatitude() : 0).
                setLongitude(lastLocation != null ? lastLocation.getLongitude() : 0).setQuality(PlaybackUtils.toPixelHeight(quality)).setTimestamp(timestamp).
                        setTransportProtocol("TCP");
        VideoEventLog videoEventLog = videoEventBuilder.build();

        // Uses the latest location, the model's temperature and pressure values, and the radio
        // state and time last stored by update.
        videoEventLog.setLocationData(new EnvironmentReading(lastLocation, resultModel.getTemperatureValue(), resultModel.getPressureValue()));
        videoEventLog.addRadio(RadioUtils.collectRadioInfo(context, radioState,radioTime));
        videoEvents.add(videoEventLog);
    }

    /**
     * Registers all readers with the SensorHub dispatcher in one call. A null or empty list is
     * skipped, so calling this before configureSensorObservers does nothing.
     */
    protected void attachSensorObservers() {
        if (this.sensorObservers != null && !this.sensorObservers.isEmpty()) {
            SensorHub.SensorDispatcher tmpSensorHub = SensorHub.getInstance(this.context);
            tmpSensorHub.addListeners(this.sensorObservers.toArray(new SensorReader[this.sensorObservers.size()]));
        }
    }

    /**
     * Removes the same readers that attachSensorObservers added; resetValues calls this after each
     * completed video.
     */
    protected void detachSensorObservers() {
        if (this.sensorObservers != null && !this.sensorObservers.isEmpty()) {
            SensorHub.SensorDispatcher tmpSensorHub = SensorHub.getInstance(this.context);
            tmpSensorHub.removeListeners(this.sensorObservers.toArray(new SensorReader[this.sensorObservers.size()]));
        }
    }

    // location tracker observer
    @Override
    public void locationChanged(Location location) {
        // Only the latest fix is kept; later events and the final result read it.
        this.lastLocation = location;

    }


    /**
     * Swaps in new event, performance and result objects instead of clearing the old ones, so a
     * result already given to callbacks keeps its own lists.
     */
    public void resetValues() {
        initialEventAdded = false;
        prebufferingReported = false;
        rebuffering = false;
        playbackStarted = false;
        videoEvents = new ArrayList<>();
        performanceItems = new ArrayList<>();
        resultModel = new YTResultModel();
        detachSensorObservers();
    }

    /**
     * Does nothing. If no fix ever arrives, lastLocation stays null and events use zero
     * coordinates.
     */
    @Override
    public void locationPermissionNotGranted() {

    }


    /**
     * Called from JavaScript with one JSON report, the JSON of an initial event and the aspect
     * ratio. A new Gson with a Location deserializer is built on each call.
     */
    @JavascriptInterface
    public void sendRezYT(String response, String initialEvent, String aspectRatio) {

        TempYTResult parsedResponse = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Location.class, new LocationDeserializer());
        Gson gson = gsonBuilder.create();

        // The initial event is added once per video, ahead of any mapped events. If it parses to
        // null, the flag stays false and the next call tries again. startTime is taken from the
        // first such event and stays until completion zeroes it.
        if (!initialEventAdded) {
            VideoEventLog initialEvent1 = gson.fromJson(initialEvent, VideoEventLog.class);
            if (initialEvent1 != null) {
                videoEvents.add(initialEvent1);
                if (startTime == 0) startTime = initialEvent1.getTimestamp();
                initialEventAdded = true;
            }
        }

        try {
            parsedResponse = gson.fromJson(response, TempYTResult.class);
            System.out.println("***JS result: " + response);
            // The performance item of every report is added, even when the report maps to no video
            // event.
            performanceItems.add(parsedResponse.getPerformanceItem());
            videoInfo = parsedResponse.getVideoInfo();
            // Both values are scaled by 1000 and truncated; for example, 12.3456 becomes 12345.
            long duration = (long) (parsedResponse.getPerformanceItem().getVideoDuration() * 1000f);
            long playbackTime = (long) (parsedResponse.getPerformanceItem().getCurrentVideoTime() * 1000f);
            if (parsedResponse.getPerformanceItem().getEventName().equalsIgnoreCase("onPlayerStateChange")) {
                // State 3 gives a REBUFFERING event only after playback has started. Before that
                // it is ignored and the rebuffering flag stays false.
                if (parsedResponse.getPerformanceItem().getPlayerState() == 3) {
                    if (playbackStarted) {
                        reportNewVideoEvent(VideoEvent.REBUFFERING, parsedResponse.getPerformanceItem().getTime(), playbackTime, duration, parsedResponse.getPerformanceItem().getPlaybackQuality());
                        rebuffering = true;
                    }
                } else if (parsedResponse.getPerformanceItem().getPlayerState() == 0) {
                    reportNewVideoEvent(VideoEvent.PLAYBACK_END, parsedResponse.getPerformanceItem().getTime(), playbackTime, duration, parsedResponse.getPerformanceItem().getPlaybackQuality());
                    lastEventTime = parsedResponse.getPerformanceItem().getTime();
                } else if (parsedResponse.getPerformanceItem().getPlayerState() == -1) {
                    // For state -1, the position, duration and quality come from the report's
                    // video info, not from the performance item.
                    reportNewVideoEvent(VideoEvent.PLAYBACK_ABORTED, parsedResponse.getPerformanceItem().getTime(), (long) (videoInfo.getFinalPlaybackTime() * 1000f), (long) (videoInfo.getFinalDuration() * 1000f), videoInfo.getFinalQuality());
                    lastEventTime = parsedResponse.getPerformanceItem().getTime();
                } else if (parsedResponse.getPerformanceItem().getPlayerState() == 1) {
                    // State 1 gives PLAYBACK_RESUME after a rebuffering event and PLAYBACK_START
                    // otherwise; in both cases the rebuffering flag is cleared.
                    if (!rebuffering) {
                        reportNewVideoEvent(VideoEvent.PLAYBACK_START, parsedResponse.getPerformanceItem().getTime(), playbackTime, duration, parsedResponse.getPerformanceItem().getPlaybackQuality());
                        playbackStarted = true;
                    } else
                        reportNewVideoEvent(VideoEvent.PLAYBACK_RESUME, parsedResponse.getPerformanceItem().getTime(), playbackTime, duration, parsedResponse.getPerformanceItem().getPlaybackQuality());
                    rebuffering = false;
                }
            } else if (parsedResponse.getPerformanceItem().getEventName().equalsIgnoreCase("onPlaybackQualityChange")) {
                // The first quality change of a video is recorded as PREBUFFERING, and each later
                // one as VIDEO_TRACK_CHANGE.
                if (!prebufferingReported) {
                    reportNewVideoEvent(VideoEvent.PREBUFFERING, parsedResponse.getPerformanceItem().getTime(), playbackTime, duration, parsedResponse.getPerformanceItem().getPlaybackQuality());
                    prebufferingReported = true;
                } else
                    reportNewVideoEvent(VideoEvent.VIDEO_TRACK_CHANGE, parsedResponse.getPerformanceItem().getTime(), playbackTime, duration, parsedResponse.getPerformanceItem().getPlaybackQuality());
            } else if (parsedResponse.getPerformanceItem().getEventName().equalsIgnoreCase("onError")) {
                reportNewVideoEvent(VideoEvent.ERROR, parsedResponse.getPerformanceItem().getTime(), playbackTime, duration, parsedResponse.getPerformanceItem().getPlaybackQuality());
                lastEventTime = parsedResponse.getPerformanceItem().getTime();
            }

            if (videoInfo != null) {
                // For example, a final playback time of 0 with a duration of 95.5 gives 95.5,
                // while a final time of 40.2 gives 40.2.
                this.playbackTime = parsedResponse.getVideoInfo().getFinalPlaybackTime() > 0f ? parsedResponse.getVideoInfo().getFinalPlaybackTime() : parsedResponse.getVideoInfo().getDuration();

                QualityEstimator qualityEstimator;
                ProfileParams params;

                // Stays at -1 if building the session or estimating the quality throws, and that
                // -1 is still stored as the VMOS.
                double videoMos = -1;
                try {
                    YoutubeIframeProfile profile = new YoutubeIframeProfile();
                    params = FrameStats.buildSession(this.playbackTime, this.videoEvents, null, ScreenUtils.getScreenWidth() * ScreenUtils.getScreenHeight(), profile.getProvider());
                    params.setBitrate(profile.getBitrate());
                    params.setCodec(profile.getAudioCodec());
                    params.setSampleRate(profile.getSegmentDuration());
                    qualityEstimator = new QualityEstimator();
                    videoMos = qualityEstimator.estimateQuality(params);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Video MOS", "Error in MOS. VideoMOS= " + videoMos);
                }
                videoInfo.setVMOS((float) videoMos);
                Log.d("Video MOS", "videoMOS= " + videoMos);
                videoInfo.setResolutionTimes(PlaybackUtils.buildResolutionTimes(this.videoEvents));
                videoInfo.setContentAccessed(PlaybackUtils.hasPlaybackStart(this.videoEvents));
                videoInfo.setPlaybackAborted(PlaybackUtils.isPlaybackNotEnded(this.videoEvents));
                videoInfo.setTransportProtocol("TCP");
                videoInfo.setAverageVideoResolution(PlaybackUtils.averageResolution(this.videoEvents));
                videoInfo.setAspectRatio(aspectRatio);
                resultModel.setVideoInfoModel(videoInfo);
                resultModel.setYtPerformanceItemModelList(performanceItems);
                resultModel.setVideoEvents(this.videoEvents);
                resultModel.setLocationData(new EnvironmentReading(lastLocation, resultModel.getTemperatureValue(), resultModel.getPressureValue()));
                resultModel.addRadio(RadioUtils.collectRadioInfo(context, radioState, radioTime));

                // The listeners are stopped before callbacks receive the filled model.
                measurementCompleted(resultModel);
                System.out.println("***JS duration: " + this.playbackTime);

               // Zeroing startTime lets the next video's initial event set it again. resetValues
               // swaps in new lists, so the result just delivered keeps the current ones.
               startTime = 0; resetValues(); lastEventTime = 0;
            }

        } catch (Exception e) {
            // An exception from parsing or mapping is printed and the rest of this block is
            // skipped; the update below still runs.
            e.printStackTrace();
        }

        try {
            // Callbacks receive the player state as an Integer for every state except 5, even
            // after a completion. If the report did not parse, the exception is caught and nothing
            // is sent.
            int playerState = parsedResponse.getPerformanceItem().getPlayerState();
            if (playerState != 5) measurementUpdated(new Integer(playerState));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The given list is stored as it is, replacing the default empty list, so later changes to it
     * change who gets notified.
     */
    public void setCallbackList(List<MeasurementCallback> callbacks) {
        this.callbacks = callbacks;
    }

    // registers the location, signal strength and sensor listeners for a measurement
    public void startRadioLocationListeners() {
        this.locationTracker = new LocationTracker(this.context);
        this.locationTracker.setListener(this);
        this.locationTracker.startTracking();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new CellSignalMonitor(context, telephonyManager);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);


        positionListener = new SignalUpdater(context, this);
        phoneStateListener.addSignalListener(positionListener);
        // The model is created before configureSensorObservers so that the readers receive this
        // model, and so that update has a model to add radio info to.
        resultModel = new YTResultModel();

        configureSensorObservers();
    }

    /**
     * Stores the latest cell info, the signal strength and the first argument for use by later
     * video events, then adds radio info to the current result model, which must already exist.
     */
    @Override
    public void update(long tmpCellId, Context context, CellInfoBase cellInfoBase, SignalStrength signalStrength) {
        this.radioState = cellInfoBase;
        this.signalStrength = signalStrength;
        radioTime = tmpCellId;
        resultModel.addRadio(RadioUtils.collectRadioInfo(this.context, cellInfoBase, tmpCellId));
    }
}
