package com.ericsson.mbbmeasurement.accessibility;

import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import net.lanberio.radio.RadioInfo;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.service.NetflixService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;
import com.ericsson.mbbmeasurement.util.NetflixScreenInfo;
import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;
import com.ericsson.newcommon.model.VideoEventLogBuilder;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Provides tracking of playback state for Netflix application.
 */
public class NetflixAccessibilityTracker {
    private static final String TAG = "NETFLIX_ACCESSIBILITY";

    /**
     * Events are added only in processNodeInfo, and only when a state change produced one. The
     * reset method does not clear this list.
     */
    private List<VideoEventLog> events;
    private String timeText, remainingTimeText;
    private Calendar startTime, elapsedTime;
    private PlaybackState state;
    private int rebufferingTime;
    private long rebufferStartTime;
    private ServiceCallback errorReporter;
    private boolean playerDetected = false;
    private Context context;
    private boolean titleReported = false;

    /**
     * SimpleDateFormat is not thread safe, so these instances need calls confined to one thread.
     */
    SimpleDateFormat fullTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    SimpleDateFormat shortTimeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

    /**
     * Playback state
     */
    public enum PlaybackState {
        /** Initial state, waiting for the video to start loading */
        STREAMING_REQUEST,
        /** Playback is in progress */
        PLAYBACK,
        /** Video is buffering while in *STREAMING_REQUEST* state */
        PREBUFFERING,
        /** Video is buffering after the playback has started */
        REBUFFERING,
        /** Playback has finished */
        END
    }

    public NetflixAccessibilityTracker(ServiceCallback errorReporter, Context context) {
        reset();
        events = new ArrayList<VideoEventLog>();
        this.errorReporter = errorReporter;
        this.context = context;
    }

    public PlaybackState getState() {
        return state;
    }

    public int getRebufferingTime() {
        return rebufferingTime;
    }

    public List<VideoEventLog> getEvents() {
        return events;
    }

    /**
     * Resets the state of the tracker to the initial values.
     */
    public void reset() {
        // Epoch 0 marks an unknown start time. buildEvent then clamps the derived video length to
        // 0.
        startTime = Calendar.getInstance();
        startTime.setTimeInMillis(0);
        state = PlaybackState.STREAMING_REQUEST;
    }

    public boolean isPlayerDetected() {
        return playerDetected;
    }

    /**
     * Builds a snapshot of information obtained from the {@link AccessibilityNodeInfo screen information}.
     *
     * @param info       screen info
     * @param radioInfo  radio info
     * @param locationData location data
     * @return           screen info data
     */
    private NetflixScreenInfo buildSnapshot(AccessibilityNodeInfo info, RadioInfo radioInfo, EnvironmentReading locationData) {
        List<AccessibilityNodeInfo> nodes;
        NetflixScreenInfo netflixScreenInfo = new NetflixScreenInfo();
        netflixScreenInfo.setTimestamp(System.currentTimeMillis());

        // view ID: com.netflix.mediaclient:id/player_title_label
        nodes = info.findAccessibilityNodeInfosByViewId("com.netflix.mediaclient:id/player_title_label");
        if (nodes != null) {
            if (!nodes.isEmpty()) {
                // getText can return null, so a matching node with no text would throw here.
                netflixScreenInfo.setVideoName(nodes.get(0).getText().toString());
                playerDetected = true;
            }
        }

        // view ID: com.netflix.mediaclient:id/label_time_remaining
        nodes = info.findAccessibilityNodeInfosByViewId("com.netflix.mediaclient:id/label_time_remaining");
        if (nodes != null) {
            if (!nodes.isEmpty()) {
                netflixScreenInfo.setRemainingTime(nodes.get(0).getText().toString());
                playerDetected = true;
                remainingTimeText = netflixScreenInfo.getRemainingTime();
            }
        }

        // view ID: com.netflix.mediaclient:id/player_pause_btn
        nodes = info.findAccessibilityNodeInfosByViewId("com.netflix.mediaclient:id/player_pause_btn");
        if (nodes != null) {
            if (!nodes.isEmpty()) {
                netflixScreenInfo.setPlayPauseVisible(true);
                playerDetected = true;
            }
        }

        // view ID: com.netflix.mediaclient:id/loading_spinner
        nodes = info.findAccessibilityNodeInfosByViewId("com.netflix.mediaclient:id/loading_spinner");
        if (nodes != null) {
            if (!nodes.isEmpty()) {
                netflixScreenInfo.setLoadingViewVisible(true);
                playerDetected = true;
            }
        }

        // view ID: com.netflix.mediaclient:id/loading_label
        nodes = info.findAccessibilityNodeInfosByViewId("com.netflix.mediaclient:id/loading_label");
        if (nodes != null) {
            if (!nodes.isEmpty()) {
                netflixScreenInfo.setLoadingMessageVisible(true);
                playerDetected = true;
            }
        }

        // view ID: com.netflix.mediaclient:id/postplay
        nodes = info.findAccessibilityNodeInfosByViewId("com.netflix.mediaclient:id/postplay");
        if (nodes != null) {
            if (!nodes.isEmpty()) {
                netflixScreenInfo.setPostplayVisible(true);
                playerDetected = true;
            }
        }

        // The dialog handlers run on every snapshot, so a dialog that stays on screen is clicked
        // and reported again on each call.
        dismissUpdateDialog(info);
        dismissSlowConnectionDialog(info);
        checkStreamLimit(info);
        checkSessionNotInitiated(info);
        netflixScreenInfo.setLocationData(locationData);
        netflixScreenInfo.setRadioInformation(radioInfo);

        return netflixScreenInfo;
    }

    /**
     * The title is reported to the service at most once for each tracker instance. The reset
     * method does not clear this flag.
     */
    private void reportTitleOnce(NetflixScreenInfo netflixScreenInfo){
        if (!titleReported && netflixScreenInfo.getVideoName() != null){
            NetflixService.onMeasurementCompleted(netflixScreenInfo.getVideoName());
            titleReported = true;
        }
    }

    public void setPlayerDetected(boolean playerDetected) {
        this.playerDetected = playerDetected;
    }

    /**
     * Obtains information from the {@link AccessibilityNodeInfo screen information}, updates the
     * {@link #state playback state} and generates {@link VideoEventLog} on state change.
     *
     * @param info       screen info
     * @param radioInfo  radio info
     * @param locationData location data
     * @return           screen info data, null if the screen node info is null
     */
    public NetflixScreenInfo processNodeInfo(AccessibilityNodeInfo info, RadioInfo radioInfo, EnvironmentReading locationData) {
        // A null root node produces no snapshot and leaves the state unchanged.
        if (info != null) {
            NetflixScreenInfo netflixScreenInfo = buildSnapshot(info, radioInfo, locationData);
            VideoEventLog event = updateState(netflixScreenInfo);
            if (event != null) {
                events.add(event);

            }
            return netflixScreenInfo;
        }
        return null;
    }

    private void dismissUpdateDialog(AccessibilityNodeInfo info) {
        // If there is a dialog asking to update the application, press the cancel button
        List<AccessibilityNodeInfo> nodes = info.findAccessibilityNodeInfosByViewId("android:id/message");
        // Any dialog with the standard message view is checked, and only an exact, trimmed match
        // with the localized update text triggers the cancel click.
        if (nodes != null && !nodes.isEmpty()) {
            String messageText = nodes.get(0).getText().toString().trim();
            String expectedText = context.getString(R.string.netflix_dialog_message_update_version);
            if (messageText.equals(expectedText)) {
                List<AccessibilityNodeInfo> cancelButtonNodes = info.findAccessibilityNodeInfosByText("CANCEL");
                if (cancelButtonNodes != null && !cancelButtonNodes.isEmpty()) {
                    AccessibilityFunctions.clickClickableAncestor(cancelButtonNodes.get(0));
                }
            }
        }
    }

    private void dismissSlowConnectionDialog(AccessibilityNodeInfo info) {
        // If there is a dialog stating that the Internet connection is not fast enough, report the error and press the OK button
        List<AccessibilityNodeInfo> messageNodes = info.findAccessibilityNodeInfosByViewId("android:id/message");
        List<AccessibilityNodeInfo> textNodes = info.findAccessibilityNodeInfosByText("Your internet connection is not fast enough");
        // Both the standard message view and the text must be present, so this text appearing
        // outside a dialog is ignored.
        if (messageNodes != null && !messageNodes.isEmpty() && textNodes != null && !textNodes.isEmpty()) {
            List<AccessibilityNodeInfo> nodes = info.findAccessibilityNodeInfosByText("OK");
            if (nodes != null && !nodes.isEmpty()) {
                AccessibilityFunctions.clickClickableAncestor(nodes.get(0));
                // The error is reported only when an OK button was found and clicked.
                errorReporter.onVideoSelected(StatusCode.INTERNET_CONNECTION_NOT_FAST_ENOUGH);
            }
        }
    }

    /**
     * Analyses information from {@link NetflixScreenInfo} and updates the {@link PlaybackState}.
     *
     * @param screenInfo A previously built {@link NetflixScreenInfo snapshot} of the screen information
     * @return The {@link VideoEventLog} of the state change, null if no event was generated
     */
    public VideoEventLog updateState(NetflixScreenInfo screenInfo) {
        VideoEventLog event = null;
        long timestamp = screenInfo.getTimestamp();

        // END and any other state fall to default, so once the video has ended no more events are
        // produced until reset.
        switch (state) {
            case STREAMING_REQUEST:
                // The loading label, not the spinner, marks the start of prebuffering. The spinner
                // is what signals rebuffering later.
                if (screenInfo.isLoadingMessageVisible()) {
                    state = PlaybackState.PREBUFFERING;
                    event = buildEvent(VideoEvent.PREBUFFERING, timestamp, screenInfo);
                }
                break;
            case PREBUFFERING:
                if (screenInfo.isPlayPauseVisible()) {
                    if (screenInfo.getRemainingTime() != null) {
                        timeText = screenInfo.getRemainingTime();
                        // The first remaining time seen at playback start is kept as the reference
                        // for all later elapsed-time values.
                        startTime = parseTime(timeText);
                        remainingTimeText = timeText;
                    }
                    state = PlaybackState.PLAYBACK;
                    event = buildEvent(VideoEvent.PLAYBACK_START, timestamp, screenInfo);
                    reportTitleOnce(screenInfo);
                }
                break;
            case PLAYBACK:
                // The title is reported on every PLAYBACK pass because it may not have been on
                // screen when playback started. The titleReported flag keeps it to a single
                // report.
                reportTitleOnce(screenInfo);
                if (screenInfo.isLoadingViewVisible()) {
                    rebufferStartTime = screenInfo.getTimestamp();
                    state = PlaybackState.REBUFFERING;
                    event = buildEvent(VideoEvent.REBUFFERING, timestamp, screenInfo);
                }
                // The end check runs after any switch to REBUFFERING, so a snapshot showing both
                // the spinner and the end sees the new state.
                updatePlaybackEnd(screenInfo);
                if (screenInfo.getRemainingTime() != null) {
                    remainingTimeText = screenInfo.getRemainingTime();
                }
                break;
            case REBUFFERING:
                if (screenInfo.isPlayPauseVisible()) {
                    // Both timestamps come from System.currentTimeMillis in buildSnapshot, so diff
                    // is in milliseconds. The total is an int, so very long stalls can overflow
                    // it.
                    long diff = timestamp - rebufferStartTime;
                    rebufferingTime += diff;
                    state = PlaybackState.PLAYBACK;
                    // This copies the value even when it is null. A null remaining time later
                    // parses to epoch 0.
                    remainingTimeText = screenInfo.getRemainingTime();
                    event = buildEvent(VideoEvent.PLAYBACK_RESUME, timestamp, screenInfo);
                }
                updatePlaybackEnd(screenInfo);
                break;
            default:
                break;
        }
        return event;
    }

    private void checkStreamLimit(AccessibilityNodeInfo info) {
        List<AccessibilityNodeInfo> nodes = info.findAccessibilityNodeInfosByViewId(
                "com.netflix.mediaclient:id/devices_streaming");
        if (nodes != null && !nodes.isEmpty()) {
            // This is reported on every snapshot that shows the view, not just once.
            errorReporter.onVideoSelected(StatusCode.NUMBER_SCREENS_EXCEEDED);
        }
    }

    private void updatePlaybackEnd(NetflixScreenInfo screenInfo) {
        //see if any condition indicates that the video has finished
        if (screenInfo.isPostplayVisible() || "00:01".equals(remainingTimeText)) {
            // Rebuffering that is still open when the video ends is added to the total before the
            // state becomes END. Without this step the last stall would never be counted.
            if (state == PlaybackState.REBUFFERING) {
                long diff = screenInfo.getTimestamp() - rebufferStartTime;
                rebufferingTime += diff;
            }
            state = PlaybackState.END;
        }
    }

    /**
     * Builds an {@link VideoEventLog} with the passed {@link VideoEvent}, the passed timestamp
     * and the currently tracked elapsed time.
     *
     * @param event The event to be represented in the quality of experience data
     * @param timestamp The timestamp of the event in milliseconds since 1970 UTC
     * @param screenInfo The screen information snapshot providing location and radio data
     * @return The {@link VideoEventLog} object with the provided information, null if screen information is null
     */
    public VideoEventLog buildEvent(VideoEvent event, long timestamp, NetflixScreenInfo screenInfo) {
        if (screenInfo != null) {
            Log.d(TAG, "event: " + event.toString());

            Calendar elapsedTime = Calendar.getInstance();
            this.elapsedTime = Calendar.getInstance();
            this.elapsedTime.setTimeInMillis(0);
            elapsedTime.setTimeInMillis(0);
            Calendar playTime = parseTime(remainingTimeText);

            // Elapsed time is the remaining time shown when playback started minus the remaining
            // time shown now. Example: "45:00" at start and "40:00" now give 300000 ms played.
            this.elapsedTime.setTimeInMillis(startTime.getTimeInMillis() - playTime.getTimeInMillis());
            // The format parsers use the default time zone, so a parsed "mm:ss" value is offset by
            // the zone's raw offset. Adding the raw offset back turns the start time into the
            // plain video length, 2700000 ms for "45:00".
            long videoLength = startTime.getTimeInMillis() == 0 ? 0
                    : startTime.getTimeInMillis() + startTime.getTimeZone().getRawOffset();
            long currentPlayTime = this.elapsedTime.getTimeInMillis();
            // When no remaining time has been parsed, startTime stays at epoch 0 and the length is
            // taken as 0. Clamping a negative length to 0 makes the progress fall back to 0.0
            // instead of dividing by a bogus length.
            if (videoLength < 0) {
                videoLength = 0;
            }
            float playbackProgress = videoLength > 0 ?
                    ((float) (currentPlayTime * 100) / videoLength) : 0.0f;

            VideoEventLog videoEventLog =  new VideoEventLogBuilder()
                    .setEvent(event)
                    .setCurrentPlaybackTime(currentPlayTime)
                    .setCurrentPlaybackPercentage(playbackProgress)
                    .setTransportProtocol("N/A")
                    .setTimestamp(timestamp)
                    .build();

            if (screenInfo.getLocationData() != null && screenInfo.getLocationData().getLocation() != null) {
                videoEventLog.setAltitude(screenInfo.getLocationData().getLocation().getAltitude());
                videoEventLog.setLatitude(screenInfo.getLocationData().getLocation().getLatitude());
                videoEventLog.setLongitude(screenInfo.getLocationData().getLocation().getLongitude());
            }
            videoEventLog.setLocationData(screenInfo.getLocationData());
            videoEventLog.addRadio(screenInfo.getRadioInformation());

            return videoEventLog;
        } else {
            return null;
        }
    }

    private void checkSessionNotInitiated(AccessibilityNodeInfo info) {
        // This match on "SIGN IN" text is taken to mean the user is not logged in, and it is
        // reported on every snapshot where it appears.
        List<AccessibilityNodeInfo> nodes = info.findAccessibilityNodeInfosByText("SIGN IN");
        if (nodes != null && !nodes.isEmpty()) {
            errorReporter.onVideoSelected(StatusCode.SESSION_NOT_INITIATED);
        }
    }

    /**
     * Parses timestamp
     * @param timeString timestamp to parse
     * @return a given timestamp as a parsed {@link Calendar}
     */
    private Calendar parseTime(String timeString) {
        Calendar timeCalendar = Calendar.getInstance();
        // Epoch 0 is the value returned for null or unparseable input, and callers treat it as an
        // unknown time.
        timeCalendar.setTimeInMillis(0);
        if (timeString != null) {
            try {
                // The "HH:mm:ss" format is tried first because longer titles show hours. A short
                // "mm:ss" label fails to parse with it and falls through to the short format.
                Date time = new Date(fullTimeFormat.parse(timeString).getTime());
                timeCalendar.setTime(time);
            } catch (ParseException e) {
                try {
                    Date time = new Date(shortTimeFormat.parse(timeString).getTime());
                    timeCalendar.setTime(time);
                } catch (ParseException e1) {
                    // If neither format parses, the calendar stays at epoch 0, the same result as
                    // a null string.
                    Log.w(TAG, e1.getMessage());
                }
            }
        }
        return timeCalendar;
    }
}
