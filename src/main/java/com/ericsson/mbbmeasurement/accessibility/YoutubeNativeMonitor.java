/*
 * Drives the native YouTube app through accessibility nodes and measures one playback of an
 * expected video. onAccessibilityEvent switches on the static currentState: early states click
 * through menus, settings, the stats panel and fullscreen, while playback states read the
 * stats-for-nerds panel into a StatForNerdsData sample and pass it to updatePlayerInfo. That path
 * appends VideoEventLog entries to the DataSet and collects bitrate and buffer samples. On end,
 * publishStats fills averages, delays, rebuffer figures and a MOS estimate into the report. Errors
 * set a status code and call the ServiceCallback; setExpectedVideoId creates the DataSet and
 * resets per-run state.
 */
package com.ericsson.mbbmeasurement.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import net.lanberio.radio.RadioInfo;

import app.playback.metrics.PlaybackUtils;
import app.playback.metrics.ScreenUtils;
import net.telephony.NetworkUtils;
import app.tree.FrameStats;
import app.tree.ProfileParams;
import app.tree.QualityEstimator;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.manifest.CaptionTrack;
import com.ericsson.mbbmeasurement.streaming.YoutubeNativeProfile;
import com.ericsson.mbbmeasurement.media.format.TrackFormatMapper;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;
import com.ericsson.mbbmeasurement.util.StatForNerdsData;
import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;
import com.ericsson.newcommon.model.VideoEventLogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Watch accessibility events for native YouTube app playback.
 */
public class YoutubeNativeMonitor {
    private static final String TAG = "ACCESSIBILITY";
    /**
     * Static, so every instance of this class reads and writes the same state;
     * onAccessibilityEvent dereferences it, so it must be set (setExpectedVideoId sets INIT)
     * before the first event.
     */
    public static PlayerState currentState;

    private Context context;
    /**
     * Static like currentState; changeState copies the old state here, and handlePause and
     * handlePlaybackEnd consult it to tell an ad or a pending rebuffer from normal playback.
     */
    public static PlayerState previousState;
    private CaptionTrack mpdSource;
    /**
     * Guards handleOverflowMenu against clicking the overflow button again while a menu is open;
     * requestState and handleHelpMenu clear it so the next PRESS_MENU pass may click again.
     */
    public boolean menuOpened = false;
    private boolean fullscreen = false;
    /**
     * When true, an open bottom sheet is treated as the quality menu instead of the nerd-stats
     * menu, and handlePrebuffering does not switch to PREBUFFERING.
     */
    private boolean actionPending = false;
    private boolean playbackStarted = false;
    /**
     * Limits scrollListDown to one forward scroll per run; setExpectedVideoId resets it.
     */
    private boolean scrolled = false;
    /**
     * Set once parseTotalTime has read a duration for the expected video in fullscreen;
     * checkPlaybackEnded runs only after this, so END cannot be declared against the zero default
     * totalTime.
     */
    private boolean totalTimeKnown = false;
    /**
     * These timestamps are wall-clock milliseconds taken from recorded events in finalizeStats;
     * they are not reset by setExpectedVideoId.
     */
    private long prebufferingTime;
    private long rebufferStartTime;
    private long rebufferDuration;
    private long videoStartTime;
    private long playbackStartTime;
    private long playbackEndTime;
    private long streamingRequestTime;
    /**
     * Largest viewport width and height seen so far, grown by checkResolution; setExpectedVideoId
     * does not clear them, so they persist for the life of the object.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Last player time readout used by getEventCalendar when a sample has no current time;
     * checkPlaybackEnded replaces it with the reformatted readout.
     */
    private String playbackTime = "0:00";
    /**
     * Video duration minus one second, stored as a Calendar whose millis are a plain duration
     * (rawOffset already added); updatePlayerInfo and recordEvent add the second back.
     */
    private Calendar totalTime;
    private DataSet videoInfo;
    private boolean prebufferingStarted;
    /**
     * Id of the video to measure; samples whose video_id differs are treated as ads or another
     * video and are kept out of track, buffer and bitrate tracking.
     */
    private String expectedVideoId ="";
    /**
     * Id of the ad seen when AD_PLAYING began; handlePrebuffering ends the ad once the panel shows
     * any other id.
     */
    private String adVideoId ="";
    /**
     * Last non-expected id seen; videoStartTime is stamped when it changes so AD_START can be
     * dated from the first sample of the new id.
     */
    private String currentVideoId ="";
    /**
     * Running sum of closed rebuffer periods in milliseconds, added in handlePause and
     * handlePlaybackEnd and used by finalizeStats for stall ratio and played duration.
     */
    private int totalRebufferMs;
    /**
     * bufferLevels/bufferLevelTimes and bitrates/bitrateTimes are parallel lists appended in pairs
     * by collectBandwidth, so computeStats can index both with the same i.
     */
    private List<Float> bufferLevels;
    private List<Long> bufferLevelTimes;
    private List<Float> bitrates;
    private List<Long> bitrateTimes;
    private boolean adPlaying = false;
    /**
     * Static, so it is shared by every instance; it holds the first title seen for the expected
     * video and is cleared by setExpectedVideoId.
     */
    private static String videoTitle ="";
    private static boolean debugMode = false;
    private BaseMeasurement report;
    /**
     * Raw format strings from the stats panel; the previous values let checkAdStart put back the
     * last main-video format when an ad's format has been picked up.
     */
    private String currentVideoFormat ="";
    private String previousVideoFormat ="";
    private String currentAudioFormat ="";
    private String previousAudioFormat ="";
    private ServiceCallback campaignCallback;
    /**
     * Recomputed on every collectPlayerInfo call: false while the panel shows a different video
     * and no ad is flagged.
     */
    private boolean reportEnabled = true;
    /**
     * True after one near-end buffer sample was stored, so collectBandwidth stores only one sample
     * per run of near-end readings.
     */
    private boolean lastSampleSkipped = false;

    /**
     * mpdSource must be non-null here because setMpdSource logs its URI; context is assigned
     * before setExpectedVideoId so that call can build the DataSet.
     */
    public YoutubeNativeMonitor(Context context, CaptionTrack mpdSource, ServiceCallback campaignCallback, String expectedVideoId) {
        this.context = context;
        this.setMpdSource(mpdSource);
        report = new TestRecord();
        this.campaignCallback = campaignCallback;
        this.setExpectedVideoId(expectedVideoId);
    }

    /**
     * Without an MPD source, recordEvent sets both bitrates to -1; context must be non-null, or
     * videoInfo stays null and updatePlayerInfo cannot write to it.
     */
    public YoutubeNativeMonitor(Context context, ServiceCallback campaignCallback, String expectedVideoId) {
        this.context = context;
        report = new TestRecord();
        this.campaignCallback = campaignCallback;
        this.setExpectedVideoId(expectedVideoId);
    }

    /**
     * Expand Stats for nerds
     */
    private void handleStatsForNerdsMenu(AccessibilityNodeInfo source) {
        AccessibilityNodeInfo statsMenu = AccessibilityFunctions.findNodeByTextAndClass(source, "stats for nerds", "android.widget.TextView");
        if (statsMenu != null) {
            // Enable nerd stats if they are not
            AccessibilityNodeInfo toggleButton = statsMenu.getParent().getParent().getChild(1).getChild(0);
            if(!toggleButton.isChecked()){
                AccessibilityFunctions.clickClickableAncestor(statsMenu);
            }
            // START_AGAIN is handled by dispatchDefaultState, which returns to reading the video
            // page.
            changeState(PlayerState.START_AGAIN);
        }
    }

    /**
     * Find and open settings
     */
    private boolean handleSettingsButton(AccessibilityNodeInfo source) {
        // Clicks the first clickable ancestor of the "Settings" label and moves on to the general
        // settings step; false tells scrollListDown the item is not yet on screen.
        AccessibilityNodeInfo settings = AccessibilityFunctions.findNodeByTextAndClass(source, "Settings", "android.widget.TextView");
        if (settings != null) {
            AccessibilityFunctions.clickClickableAncestor(settings);
            Log.d("YoutubeNativeService", "settings pressed");
            changeState(PlayerState.PRESS_GENERAL_SETTING);
            return true;
        }
        return false;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    private void scrollListDown(AccessibilityNodeInfo source) {
        // The settings item is tried first; the list is scrolled only when it is not visible, and
        // only once per run.
        if (handleSettingsButton(source)) {
            return;
        }
        List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/list");
        if (!scrolled && list != null && !list.isEmpty() && list.get(0).isScrollable()) {
            list.get(0).performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            Log.d("YoutubeNativeService", "scrolled down");
            scrolled = true;
        }
    }

    private boolean handleAvatarButton(AccessibilityNodeInfo source) {
        // A visible privacy footer is taken to mean the account menu is already open, so the next
        // state is entered without another avatar click.
        List<AccessibilityNodeInfo> settings = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/privacy_tos_footer");
        if (settings != null && !settings.isEmpty()) {
            changeState(PlayerState.PRESS_SETTINGS);
            return true;
        } else {
            List<AccessibilityNodeInfo> avatarButton = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/mobile_topbar_avatar");
            if (avatarButton != null && !avatarButton.isEmpty()) {
                boolean result = AccessibilityFunctions.performClick(avatarButton.get(0));
                Log.d("YoutubeNativeService", "avatar pressed "+result);
            }
        }
        return false;
    }

    /**
     * Reads every stats-for-nerds field that has text into a new sample, then adds time bar,
     * title, loading, play control, up-next and share flags; the timestamp is taken after the
     * panel reads and drives all later timing.
     */
    private StatForNerdsData collectPlayerInfo(AccessibilityNodeInfo source) {
        StatForNerdsData statInfo = new StatForNerdsData();
        // May switch the state to SKIP_PROMO before the panel is read; the sample is still built
        // and returned.
        handleSkipPromo(source);
        List<AccessibilityNodeInfo> statsPanel = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/nerd_stats_layout");
        if (statsPanel != null && !statsPanel.isEmpty()) {
            List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/device_info");
            if (!list.isEmpty()) {
                statInfo.setDevice(list.get(0).getText().toString());
            }

            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/cpn");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setCpn(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/video_id");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setVideoId(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/video_format");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setVideoFormat(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/audio_format");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setAudioFormat(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/volume");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setVolume(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/content_protection");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setContentProtection(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/bandwidth_estimate");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setBandwidthEstimate(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/readahead");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setReadahead(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/viewport");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setViewport(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/dropped_frames");
            if (!list.isEmpty() && list.get(0).getText()!=null) {
                statInfo.setDroppedFrames(list.get(0).getText().toString());
            }
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/ad_progress_text");
            if (list != null && !list.isEmpty()) {
                statInfo.setAdProgressVisible(true);
            }
        }
        statInfo.setTimestamp(System.currentTimeMillis());
        // Events from another video than the expected one are not reported
        if (statInfo.getVideoId() != null && !statInfo.getVideoId().isEmpty() && !expectedVideoId.equals(statInfo.getVideoId()) && !adPlaying) {
            setReportEnabled(false);
        } else {
            setReportEnabled(true);
        }
        List<AccessibilityNodeInfo> bottomUiContainer = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/bottom_ui_container");
        if (bottomUiContainer != null && !bottomUiContainer.isEmpty()) {
            List<AccessibilityNodeInfo> nodes = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/time_bar_current_time");
            if (nodes.size() > 0) {
                if (nodes.get(0).getText() != null) {
                    statInfo.setCurrentTime(nodes.get(0).getText().toString());
                }
            }
            nodes = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/time_bar_total_time");
            if (nodes.size() > 0 && nodes.get(0).getText()!=null) {
                // Pulls the duration after " / ", e.g. "1:02 / 3:20" gives "3:20"; text without
                // that form is kept whole.
                Pattern pattern = Pattern.compile(" / (\\d+:\\d+[:\\d]*)");
                Matcher m = pattern.matcher(nodes.get(0).getText().toString());
                if (m.find()) {
                    statInfo.setTotalTime(m.group(1));
                } else {
                    statInfo.setTotalTime(nodes.get(0).getText().toString());
                }
            }
        }
        // Video title
        List<AccessibilityNodeInfo> nodes = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/player_video_title_view");
        if (nodes != null && nodes.size() > 0) {
            statInfo.setVideoName(nodes.get(0).getText() == null ? "" : nodes.get(0).getText().toString());
        }
        // Player loading view
        nodes = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/player_loading_view_thin");
        List<AccessibilityNodeInfo> controlPlayButton = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/player_control_play_pause_replay_button");

        if (nodes != null && nodes.size() > 0) {
            statInfo.setLoadingViewVisible(true);
        }
        if (controlPlayButton != null && controlPlayButton.size() > 0) {
            // The content description is later compared with "Pause video" in handlePause, which
            // marks the player as playing.
            statInfo.setPlayerControlDescription(controlPlayButton.get(0).getContentDescription().toString());
        }

        // Endscreen detection
        List<AccessibilityNodeInfo> upNextCountdown = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/countdown_text");
        if (upNextCountdown != null && !upNextCountdown.isEmpty()) {
            statInfo.setUpNextCountdownVisible(true);
        }

        // Share button detection
        List<AccessibilityNodeInfo> shareBtns = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/button_text");
        if (shareBtns != null && !shareBtns.isEmpty()) {
            for (AccessibilityNodeInfo node : shareBtns) {
                // A "Share" button counts only when no offline download button is on screen;
                // updatePlayerInfo then moves to SKIP_PROMO.
                if (node.getText().toString().equals("Share")) {
                    // check if its an offline download button
                    List<AccessibilityNodeInfo> downloads = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/offline_button");
                    if (downloads == null || downloads.isEmpty()) {
                        statInfo.setShareButtonVisible(true);
                    }
                }
            }
        }

        return statInfo;
    }

    private void skipAd(AccessibilityNodeInfo source) {
        List<AccessibilityNodeInfo> skipAdButton = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/skip_ad_button");

        // Clicks skip only while an ad is flagged, so a stray skip button during main playback is
        // ignored.
        if (adPlaying && skipAdButton != null && !skipAdButton.isEmpty()) {
            AccessibilityFunctions.performClick(skipAdButton.get(0));
        }
    }

    private void dismissMessage(AccessibilityNodeInfo source) {
        List<AccessibilityNodeInfo> promo = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/dismiss_button");
        List<AccessibilityNodeInfo> promo2 = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/dismiss");

        // dismiss_button takes priority; the plain dismiss id is clicked only when the first is
        // absent.
        if (promo != null && !promo.isEmpty()) {
            boolean result = AccessibilityFunctions.performClick(promo.get(0));
            Log.d("YoutubeNativeService", "Message skipped. Result " + result);
        } else if (promo2 != null && !promo2.isEmpty()) {
            boolean result = AccessibilityFunctions.performClick(promo2.get(0));
            Log.d("YoutubeNativeService", "Message skipped. Result " + result);
        }
    }

    /**
     * Dismiss Update popup dialog
     */
    private void dismissUpdate(AccessibilityNodeInfo source) {
        List<AccessibilityNodeInfo> updateButton = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/later_button");

        if (updateButton != null && !updateButton.isEmpty()) {
            boolean result = AccessibilityFunctions.performClick(updateButton.get(0));
            Log.d("YoutubeNativeService", "Update skipped. Result " + result);
        }
    }

    /**
     * The bottom UI container must be showing before the fullscreen button is read; the button's
     * description decides whether to click it or to record that fullscreen is already active.
     */
    private boolean handleFullscreenButton(AccessibilityNodeInfo source) {
        List<AccessibilityNodeInfo> foundPlayPauseBtn =
                source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/bottom_ui_container");

        if (foundPlayPauseBtn != null && !foundPlayPauseBtn.isEmpty()) {
            List<AccessibilityNodeInfo> fullscreenBtn = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/fullscreen_button");
            if (fullscreenBtn != null && !fullscreenBtn.isEmpty() && !fullscreen) {

                // Clicking returns true without changing state, so a later event in SET_FULLSCREEN
                // sees "Exit full" and moves on to VIDEO_REQUEST.
                if (fullscreenBtn.get(0).getContentDescription().toString().contains("Enter full")) {
                    AccessibilityFunctions.performClick(fullscreenBtn.get(0));
                    return true;
                } else if(fullscreenBtn.get(0).getContentDescription().toString().contains("Exit full")) {
                    setFullscreen(true);
                    changeState(PlayerState.VIDEO_REQUEST);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean handleOverflowMenu(AccessibilityNodeInfo source) {
        // An open bottom sheet means the menu is already up; the next state depends on
        // actionPending, otherwise the overflow button is clicked unless a menu is flagged open.
        List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/bottom_sheet_list_view");

        if (list != null && !list.isEmpty()) {
            openMenuForQuality(actionPending);
            return true;
        } else {
            List<AccessibilityNodeInfo> overflowBtn = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/player_overflow_button");
            if (!isMenuOpened() && !overflowBtn.isEmpty()) {
                boolean result = AccessibilityFunctions.performClick(overflowBtn.get(0));
                Log.d("YoutubeNativeService", "menu pressed. Result " + result);
            }
        }
        return false;
    }

    public void setMpdSource(CaptionTrack mpdFile) {
        Log.d(TAG, "mpdwithname changed. URI: "+mpdFile.getUri().toString());
        this.mpdSource = mpdFile;
    }

    public BaseMeasurement getReport() {
        return report;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public PlayerState getCurrentState() {
        return currentState;
    }

    public CaptionTrack getMpdSource() {
        return mpdSource;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isMenuOpened() {
        return menuOpened;
    }

    /**
     * Used when a bottom sheet is already showing: with selectQuality the sheet is treated as the
     * quality menu, otherwise as the stats-for-nerds menu; previousState is saved like changeState
     * does.
     */
    private void openMenuForQuality(boolean selectQuality) {
        setMenuOpened(true);
        previousState = currentState;
        if (selectQuality) {
            currentState = PlayerState.PRESS_QUALITY;
        } else {
            currentState = PlayerState.PRESS_NERD_STATS;
        }
    }

    public static void setDebugMode(boolean debugMode) {
        YoutubeNativeMonitor.debugMode = debugMode;
    }

    private void handleNerdStatsList(AccessibilityNodeInfo source) {
        // Scrolls the system settings list forward on each pass so the stats item can come into
        // view before handleStatsForNerdsMenu searches for it.
        List<AccessibilityNodeInfo> typeList = source.findAccessibilityNodeInfosByViewId("android:id/list");
        if(typeList != null && !typeList.isEmpty() && typeList.get(0).isScrollable()) {
            typeList.get(0).performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
        handleStatsForNerdsMenu(source);
    }

    /**
     * The copy-debug-info button shows the stats panel is open; playback is requested only when
     * the panel's id matches the expected one, which also sets actionPending so the next menu
     * opens quality.
     */
    private void checkCopyDebugInfo(AccessibilityNodeInfo source) {
        List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/copy_debug_info_button");

        if (list != null && !list.isEmpty()) {
            list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/video_id");
            if (list != null && !list.isEmpty() && list.get(0).getText()!=null) {
                if (expectedVideoId.equals(list.get(0).getText().toString())) {
                    requestState(PlayerState.PLAYBACK);
                }
            }
        }
    }

    private void handleGeneralSettings(AccessibilityNodeInfo source) {
        AccessibilityNodeInfo videoQuality = AccessibilityFunctions.findNodeByTextAndClass(source, "General", "android.widget.TextView");
        if (videoQuality != null) {
            AccessibilityFunctions.clickClickableAncestor(videoQuality);
            changeState(PlayerState.ENABLE_NERD_STATS_SETTING);
        }
    }

    public void setMenuOpened(boolean menuOpened) {
        this.menuOpened = menuOpened;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * True only when both the largest width and height seen exceed the given viewport, e.g. max
     * 1920x1080 with "1280x720" gives true, while "1920x720" gives false; values with "-1" or
     * before any maximum is known give false.
     */
    private boolean isScreenSmallerThan(String resolution) {
        if (resolution.contains("x") && maxWidth != 0 && maxHeight != 0 &&
                !resolution.contains("-1")) {
            String[] values = resolution.split("x");
            int width = Integer.parseInt(values[0]);
            int height = Integer.parseInt(values[1]);
            return (maxWidth > width && maxHeight > height);
        }
        return false;
    }

    /**
     * With more than one entry in the sheet, clicks "Quality", moves to SELECT_QUALITY and reads
     * the page once; otherwise handleAutoQuality may back out. False makes onAccessibilityEvent
     * read the video page instead.
     */
    private boolean handleQualityMenu(AccessibilityNodeInfo source, AccessibilityService service, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {

        List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/bottom_sheet_list_view");

        if (list != null && !list.isEmpty()) {
            if (list.get(0).getChildCount() > 1) {
                // Open quality menu
                List<AccessibilityNodeInfo> lists = source.findAccessibilityNodeInfosByText("Quality");
                if (lists != null && !lists.isEmpty()) {
                    AccessibilityNodeInfo qualityListItem = lists.get(0);
                    AccessibilityFunctions.clickClickableAncestor(qualityListItem);
                    changeState(PlayerState.SELECT_QUALITY);
                    handleVideoPage(source, service, currentEnvironment, radioInfo);
                    return true;
                }
            }
            handleAutoQuality(source, service);
            return false;
        }
        return false;
    }

    /**
     * Only a screen that matches hasOverlayPanel moves to SKIP_PROMO; later state changes in the
     * same call can still override it.
     */
    private void handleSkipPromo(AccessibilityNodeInfo source) {
        if (hasOverlayPanel(source)) {
            changeState(PlayerState.SKIP_PROMO);
        }
    }

    public void setStreamingRequestTime(long streamingRequestTime) {
        this.streamingRequestTime = streamingRequestTime;
    }

    public DataSet getVideoInfo() {
        return videoInfo;
    }

    /**
     * Format fields track only the expected video outside ads; "N/A" readouts are ignored. The
     * audio codec comes from TrackFormatMapper by the format's leading number, and the container
     * from the second word or, if empty, from the mapper.
     */
    private void updateVideoIds(StatForNerdsData statInfo) {
        // Video format changes
        if (!adPlaying && statInfo.getVideoFormat() != null && !statInfo.getVideoFormat().equals("N/A") && expectedVideoId.equals(statInfo.getVideoId())) {
            previousVideoFormat = currentVideoFormat;
            currentVideoFormat = statInfo.getVideoFormat();
        }
        if (!adPlaying && statInfo.getAudioFormat() != null && !statInfo.getAudioFormat().equals("N/A") && expectedVideoId.equals(statInfo.getVideoId())) {
            previousAudioFormat = currentAudioFormat;
            currentAudioFormat = statInfo.getAudioFormat();
            if (currentAudioFormat != null && !currentAudioFormat.isEmpty()) {
                videoInfo.setAudioCodec(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat))!=null?TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat)).getAudioCodec().name():"");
                videoInfo.setAudioContainer(StatForNerdsData.getSecondWord(currentAudioFormat));
                if (videoInfo.getAudioContainer().isEmpty() && TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat))!=null) {
                    videoInfo.setAudioContainer(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat)).getContainer().toString());
                }
            }
        }
        // First monitored ad
        if (statInfo.getVideoId() != null && !expectedVideoId.equals(statInfo.getVideoId()) && currentState!=PlayerState.AD_PLAYING) {
            if (!currentVideoId.equals(statInfo.getVideoId())) {
                currentVideoId = statInfo.getVideoId();
                videoStartTime = statInfo.getTimestamp();
                Log.d(TAG, "videoId Changed");
            }
        }
    }

    /**
     * A new rebuffer may start only outside these states, so a loading spinner during the initial
     * request, prebuffering, an ad or menu navigation is not counted.
     */
    private boolean canReportRebuffer() {
        return (currentState != PlayerState.REBUFFERING &&
                currentState != PlayerState.VIDEO_REQUEST &&
                currentState != PlayerState.PREBUFFERING &&
                currentState != PlayerState.AD_PLAYING &&
                currentState != PlayerState.PRESS_MENU);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Check errors in player
     * @param source Event source node
     */
    private void checkPlayerErrors(AccessibilityNodeInfo source) {
        List<AccessibilityNodeInfo> connError = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/slim_status_bar");
        List<AccessibilityNodeInfo> playerError = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/player_error_view");
        List<AccessibilityNodeInfo> errorText = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/error_message_text");

        if (hasServerError(playerError, errorText)) {
            report.setStatusCode(StatusCode.PROBLEM_WITH_YOUTUBE_SERVER.getValue());
            campaignCallback.onVideoSelected(StatusCode.PROBLEM_WITH_YOUTUBE_SERVER);

            return;
        }
        if (hasUnavailableError(playerError)) {
            report.setStatusCode(StatusCode.INVALID_OR_NON_EXISTING_VIDEO_ID.getValue());
            campaignCallback.onVideoSelected(StatusCode.INVALID_OR_NON_EXISTING_VIDEO_ID);

            return;
        }
        if (hasConnectionError(connError, playerError, errorText)) {
            report.setStatusCode(StatusCode.ERROR_INTERNET_CONNECTION_LOST.getValue());
            campaignCallback.onVideoSelected(StatusCode.ERROR_INTERNET_CONNECTION_LOST);
        }
    }

    /**
     * Fires only after prebuffering has started, outside ads, for the expected video, and when the
     * leading number of the format string changes; currentVideoFormat is updated before
     * recordEvent so the event carries the new track's quality.
     */
    private void reportTrackChange(StatForNerdsData statInfo, DataSet videoInfo, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        if (!adPlaying && currentVideoFormat != null && prebufferingStarted && statInfo.getVideoFormat() != null && !statInfo.getVideoFormat().equals("N/A") && !StatForNerdsData.extractFirstNumber(currentVideoFormat).equals(StatForNerdsData.extractFirstNumber(statInfo.getVideoFormat())) && expectedVideoId.equals(statInfo.getVideoId())) {
            Log.d(TAG, "video TRACK changed. " + currentVideoFormat + "->" + statInfo.getVideoFormat());
            previousVideoFormat = currentVideoFormat;
            currentVideoFormat = statInfo.getVideoFormat();
            // Record Video Track Change Event
            recordEvent(VideoEvent.VIDEO_TRACK_CHANGE, statInfo.getTimestamp(), statInfo, videoInfo, currentEnvironment, radioInfo);
            if (currentVideoFormat != null && !currentVideoFormat.isEmpty()) {
                videoInfo.setVideoContainer(StatForNerdsData.getSecondWord(currentVideoFormat));
                if (videoInfo.getVideoContainer().isEmpty() && TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat))!=null) {
                    videoInfo.setVideoContainer(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat)).getContainer().toString());
                }
                videoInfo.setVideoCodec(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat))!=null?TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat)).getVideoCodec().name():"");
                videoInfo.setVideoInitialResolution(StatForNerdsData.formatResolution(currentVideoFormat));
            }
        }
    }

    public void setState(PlayerState state) {
        currentState = state;
    }

    /**
     * Besides setting the id, this resets the per-run flags and sample lists and returns to INIT;
     * the DataSet is rebuilt only when context is known, and its URL is the resource prefix plus
     * the id.
     */
    public void setExpectedVideoId(String expectedVideoId) {
        this.expectedVideoId = expectedVideoId;
        if (context != null) {
            videoInfo = new DataSet(context);
            videoInfo.setVideoUrl(context.getString(R.string.youtube_url_prefix) + this.expectedVideoId);
        }
        currentState = PlayerState.INIT;
        setMenuOpened(false);
        scrolled = false;
        setFullscreen(false);
        actionPending = false;
        totalTimeKnown = false;
        // A zero-millis total keeps checkPlaybackEnded from using a stale duration until
        // parseTotalTime sets a new one.
        totalTime = Calendar.getInstance();
        totalTime.setTimeInMillis(0);
        bufferLevels = new ArrayList<>();
        bufferLevelTimes = new ArrayList<>();
        bitrates = new ArrayList<>();
        bitrateTimes = new ArrayList<>();
        prebufferingStarted = false;
        videoTitle = "";
        adVideoId = "";
        playbackStarted = false;
        Log.d("****Number or rebuffers", "0");
    }

    /**
     * Only these states read the video page; any other state reaching the default branch, such as
     * STOP_PROCESSING, does nothing for this event.
     */
    private void dispatchDefaultState(AccessibilityNodeInfo source, AccessibilityService service, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        switch (currentState) {
            case START_AGAIN:
            case END:
            case PLAYBACK:
            case REBUFFERING:
            case PREBUFFERING:
                handleVideoPage(source, service, currentEnvironment, radioInfo);
                break;
        }
    }

    /**
     * Runs only when the state is END; it closes an open rebuffer using this sample's timestamp,
     * closes an ad if flagged, records PLAYBACK_END, computes statistics and then reports through
     * the callback.
     */
    private void handlePlaybackEnd(StatForNerdsData statInfo, DataSet videoInfo, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        if (currentState == PlayerState.END) {
            long timestamp = statInfo.getTimestamp();
            // Close pending rebuffering if any
            if (previousState == PlayerState.REBUFFERING) {
                rebufferDuration = timestamp - rebufferStartTime;
                totalRebufferMs = (int) (totalRebufferMs+rebufferDuration);
            }

            if (adPlaying) {
                recordEvent(VideoEvent.AD_END, timestamp, statInfo, videoInfo,currentEnvironment,radioInfo);
            }
            // Record Playback End Event
            recordEvent(VideoEvent.PLAYBACK_END, timestamp, statInfo, videoInfo,currentEnvironment,radioInfo);
            // Trig computation of video statistics
            publishStats(videoInfo);
            if( report != null && campaignCallback != null) {
                // A status still at STATUS_CODE_NOT_IMPLEMENTED means no error was set during the
                // run; it becomes OK and the report is passed to onMeasurementFailed, while any
                // other status leads to onMeasurementStarted.
                if (report.getStatusCode() == StatusCode.STATUS_CODE_NOT_IMPLEMENTED.getValue()) {
                    report.setStatusCode(StatusCode.OK.getValue());
                    campaignCallback.onMeasurementFailed(report);
                } else {
                    campaignCallback.onMeasurementStarted();
                }
            }
        }
    }

    /**
     * Every transition through here keeps previousState one step behind; code that assigns
     * currentState directly does not update previousState unless it sets it itself.
     */
    private void changeState(PlayerState state) {
        previousState = currentState;
        currentState = state;
    }

    /**
     * An "Auto" label shows the quality list instead of the menu; back closes it and requestState
     * sets actionPending so the next open menu goes to quality.
     */
    private void handleAutoQuality(AccessibilityNodeInfo source, AccessibilityService service) {
        AccessibilityNodeInfo auto = AccessibilityFunctions.findNodeByTextAndClass(source, "Auto", "android.widget.TextView");
        if (auto != null) {
            // press [back]
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            requestState(PlayerState.PRESS_MENU);
        }
    }

    /**
     * Sets actionPending, clears menuOpened and changes state in one step so the next PRESS_MENU
     * pass clicks the overflow button and treats the sheet as the quality menu.
     */
    private void requestState(PlayerState state) {
        actionPending = true;
        setMenuOpened(false);
        changeState(state);
    }

    /**
     * Grows the largest viewport seen, then ends the run with USER_INTERACTION when the current
     * viewport is smaller in both dimensions, e.g. after leaving fullscreen. True makes
     * updatePlayerInfo stop processing this sample.
     */
    private boolean checkResolution(StatForNerdsData statInfo) {
        String resolution = statInfo.getViewport();
        if (resolution != null && !resolution.isEmpty() && !resolution.contains("-1") && resolution.contains("x")) {
            String[] values = resolution.split("x");
            int width = Integer.parseInt(values[0]);
            int height = Integer.parseInt(values[1]);
            if (maxWidth < width) {
                maxWidth = width;
            }
            if (maxHeight < height) {
                maxHeight = height;
            }
            // Terminate the test
            if (isScreenSmallerThan(resolution)) {
                report.setStatusCode(StatusCode.USER_INTERACTION.getValue());
                campaignCallback.onVideoSelected(StatusCode.USER_INTERACTION);

                return true;
            }
        }
        return false;
    }

    /**
     * The copy-debug-info button means the stats panel is already showing, so the flow moves to
     * fullscreen with actionPending set; otherwise an open sheet is searched for the stats item.
     */
    private boolean handleNerdStatsMenu(AccessibilityNodeInfo source, AccessibilityService service) {
        List<AccessibilityNodeInfo> nerdStatsLayout = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/copy_debug_info_button");
        if (nerdStatsLayout != null && !nerdStatsLayout.isEmpty()) {
            changeState(PlayerState.SET_FULLSCREEN);
            actionPending = true;
            return true;
        } else {
            List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/bottom_sheet_list_view");
            if (list != null && !list.isEmpty()) {
                boolean result = handleHelpMenu(source, service);

                return result;
            }
        }
        return false;
    }

    /**
     * When the sheet lists several options and "Auto" is visible: with isWifiOnly the Auto item is
     * clicked; otherwise getAccountEmail with "p" removed is taken as the target height, e.g.
     * "720p" gives 720, and the nearest listed label is chosen.
     */
    private boolean selectAutoQuality(AccessibilityNodeInfo source, AccessibilityService service, EnvironmentReading currentEnvironment, RadioInfo radioInfo, AppSettings settings) {
        List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/bottom_sheet_list_view");

        // Only a null node list backs out; an empty list or a single entry leaves the state
        // unchanged and the caller reads the video page.
        if (list != null) {
            if (!list.isEmpty()) {
                if (list.get(0).getChildCount() > 1) {
                    // Open quality menu
                    List<AccessibilityNodeInfo> lists = source.findAccessibilityNodeInfosByText("Auto");
                    if (lists != null && !lists.isEmpty()) {
                        if (settings.isWifiOnly()) {
                            AccessibilityNodeInfo auto = lists.get(0);
                            AccessibilityFunctions.clickClickableAncestor(auto);
                            actionPending = false;
                            changeState(PlayerState.PLAYBACK);
                            handleVideoPage(source, service, currentEnvironment, radioInfo);
                            return true;
                        }
                        int qualityLevel = Integer.parseInt(settings.getAccountEmail().replaceAll("p", ""));
                        String closestQualities = findClosestQuality(source, qualityLevel);

                        return selectQualityByLabel(source, service, currentEnvironment, radioInfo, closestQualities);
                    }
                }
            }
        } else {
            // press [back]
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            requestState(PlayerState.PRESS_MENU);
        }
        return false;
    }

    /**
     * findAccessibilityNodeInfosByText can match labels that merely contain the text, so only an
     * exact match is clicked, e.g. "720p" is not taken for "720p60".
     */
    private boolean selectQualityByLabel(AccessibilityNodeInfo source, AccessibilityService service, EnvironmentReading currentEnvironment, RadioInfo radioInfo, String closestQualities) {
        List<AccessibilityNodeInfo> lists = source.findAccessibilityNodeInfosByText(closestQualities);

        if (lists != null && !lists.isEmpty()) {
            for (int i = 0; i < lists.size();i++) {
                if (lists.get(i).getText().toString().equals(closestQualities)) {
                    AccessibilityNodeInfo auto = lists.get(i);
                    AccessibilityFunctions.clickClickableAncestor(auto);
                    actionPending = false;
                    changeState(PlayerState.PLAYBACK);
                    handleVideoPage(source, service, currentEnvironment, radioInfo);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean handleHelpMenu(AccessibilityNodeInfo source, AccessibilityService service) {
        AccessibilityNodeInfo statsForNerds = AccessibilityFunctions.findNodeByTextAndClass(source, "Stats for nerds", "android.widget.TextView");
        AccessibilityNodeInfo helpForNerds = AccessibilityFunctions.findNodeByTextAndClass(source, "Help", "android.widget.TextView");
        if (helpForNerds != null) {
            // Matches a label such as "Help & feedback", which identifies the overflow menu that
            // holds the stats item; without the stats item the menu is closed and the main-screen
            // state is entered.
            Pattern pattern = Pattern.compile("(Help [& a-z]* feedback)");
            Matcher matcher = pattern.matcher(helpForNerds.getText());
            if (matcher.find()) {
                if (statsForNerds != null) {
                    AccessibilityFunctions.clickClickableAncestor(statsForNerds);
                    return true;
                }
            }
            // 1. press [back]
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            changeState(PlayerState.LAUNCH_YOUTUBE_MAIN_SCREEN);
        } else {
            // No Help item means a different sheet is open; the state returns to PRESS_MENU with
            // menuOpened cleared and back closes the sheet.
            Log.d("YoutubeNativeService", "wrong menu option");
            setMenuOpened(false);
            changeState(PlayerState.PRESS_MENU);
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }

        return false;
    }

    /**
     * Scans sheet entries from the second child on, parsing labels like "720p" or "720p60"; the
     * smallest height difference wins and ties keep the earlier entry, e.g. target 720 over
     * "1080p60", "720p60", "480p" gives "720p60". An exact height at 30 fps returns at once.
     */
    private String findClosestQuality(AccessibilityNodeInfo source, int qualityLevel) {
        String result = "";
        int prevDiff = 0;

        Pattern pattern = Pattern.compile("^(\\d+)p(\\d+)?$");
        List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/bottom_sheet_list_view");
        if (list != null && list.size() > 0 && (list.get(0).getChildCount() > 1)) {
            // Detect quality
            for (int i = 1; i < list.get(0).getChildCount(); i++) {
                if (list.get(0).getChild(i).getChild(0).getText()!=null) {
                    String optQualityLabel = list.get(0).getChild(i).getChild(0).getText().toString();
                    Matcher matcher = pattern.matcher(optQualityLabel);
                    if (matcher.find()) {
                        int diff = Math.abs(qualityLevel - Integer.parseInt(matcher.group(1)));
                        if (i == 1 || diff < prevDiff) {
                            result = optQualityLabel;
                            prevDiff = diff;
                        }
                        // Prefer the 30 fps variant of the requested quality
                        if (matcher.group(2) != null) {
                            int deviceFPS = Integer.parseInt(matcher.group(2));
                            if (Integer.valueOf(matcher.group(1)).equals(qualityLevel) && deviceFPS == 30) {
                                result = optQualityLabel;
                                return result;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The sample is processed before the error check, so any state change or event from this
     * sample is recorded before an error status is set.
     */
    private void handleVideoPage(AccessibilityNodeInfo source, AccessibilityService service, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        updatePlayerInfo(collectPlayerInfo(source), service, videoInfo, currentEnvironment, radioInfo);
        checkPlayerErrors(source);
    }

    /**
     * When the slim status bar is present only its text is checked; the error text and player
     * error are consulted only when it is absent.
     */
    private boolean hasConnectionError(List<AccessibilityNodeInfo> connError, List<AccessibilityNodeInfo> playerError, List<AccessibilityNodeInfo> errorText) {
        if (connError != null && !connError.isEmpty()) {
            List<AccessibilityNodeInfo> text = connError.get(0).findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/text");
            if (text != null && !text.isEmpty() && text.get(0).getText().toString().contains("No connection")) {
                return true;
            }
        } else if ((errorText != null && !errorText.isEmpty() && errorText.get(0).getText().toString().contains("Connect to the internet") ) || (playerError != null && !playerError.isEmpty() && playerError.get(0).getText().toString().contains("No connection"))) {
            return true;
        }
        return false;
    }

    private boolean hasUnavailableError(List<AccessibilityNodeInfo> playerError) {
        if (playerError != null && !playerError.isEmpty() && playerError.get(0).getText().toString().contains("This video is unavailable.")) {
            report.setStatusCode(StatusCode.INVALID_OR_NON_EXISTING_VIDEO_ID.getValue());
            campaignCallback.onVideoSelected(StatusCode.INVALID_OR_NON_EXISTING_VIDEO_ID);
            return true;
        }
        return false;
    }

    /**
     * Either the player error view or the error message text may carry the server message or a
     * "[400]" code.
     */
    private boolean hasServerError(List<AccessibilityNodeInfo> playerError, List<AccessibilityNodeInfo> errorText) {
        return (playerError != null && !playerError.isEmpty() && (playerError.get(0).getText().toString().contains("problem with the server") || playerError.get(0).getText().toString().contains("[400]")) ||
                (errorText!=null && !errorText.isEmpty() && (errorText.get(0).getText().toString().contains("problem with the server") || errorText.get(0).getText().toString().contains("[400]"))));
    }

    /**
     * Requires a "YouTube Premium" or "YouTube Music" text plus either panel id or both the action
     * and dismiss buttons, so a lone dismiss button does not count as a promo.
     */
    private boolean hasOverlayPanel(AccessibilityNodeInfo source) {
        List<AccessibilityNodeInfo> overlay = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/custom_panel");
        List<AccessibilityNodeInfo> overlay2 = source.findAccessibilityNodeInfosByViewId("android:id/customPanel");
        List<AccessibilityNodeInfo> promo3 = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/action");
        List<AccessibilityNodeInfo> promo4 = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/dismiss");

        return (checkPremiumAndOverlay(source) && ((overlay != null && !overlay.isEmpty()) ||
                (overlay2 != null && !overlay2.isEmpty()) ||
                (promo3 != null && !promo3.isEmpty() && promo4 != null && !promo4.isEmpty())));
    }

    /**
     * Sets provider fields, then runs the sample through resolution, duration, prebuffering,
     * rebuffering, bandwidth and end checks in that order; an early return on resolution change or
     * END skips the format, ad and metadata steps.
     */
    public void updatePlayerInfo(StatForNerdsData statInfo, AccessibilityService service, DataSet videoInfo, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        videoInfo.setMeasType("Media/YouTube Native");
        videoInfo.setProvider("YouTube Native");
        if (statInfo.isShareButtonVisible()) {
            changeState(PlayerState.SKIP_PROMO);
        }
        if(checkResolution(statInfo)){
            return;
        }
        // Total time
        parseTotalTime(statInfo);
        // Ad indicator, video title and prebuffering
        handlePrebuffering(statInfo, videoInfo, currentEnvironment, radioInfo);
        // Player State REBUFFERING
        handleRebuffering(statInfo, videoInfo, currentEnvironment, radioInfo);
        // Bandwidth
        collectBandwidth(statInfo);
        // Check end of video - After collect bandwidth buffer level sample
        if (checkPlaybackEnded(statInfo, videoInfo, currentEnvironment, radioInfo)) {
            return;
        }

        updateVideoFormat(statInfo, videoInfo);
        // Ad detection
        checkAdStart(statInfo, videoInfo, currentEnvironment, radioInfo);
        // Collect useful info:
        fillVideoMetadata(videoInfo);
        // Adds back the second removed by parseTotalTime, e.g. "3:20" is stored as 199000 ms and
        // written here as 200000.
        videoInfo.setDuration((int) totalTime.getTimeInMillis() + 1000);
        if (videoInfo.getVideoInitialResolution() == null || videoInfo.getVideoInitialResolution().isEmpty()) {
            if (currentVideoFormat != null) {
                videoInfo.setVideoInitialResolution(StatForNerdsData.formatResolution(currentVideoFormat));
            }
        }
        // Set video name
        if (videoInfo.getVideoName() == null || videoInfo.getVideoName().isEmpty()) {
            videoInfo.setVideoName(videoTitle);
        }

        checkVideoMismatch(statInfo);

        // While rebuffering, a lost network connection on the device ends the run with
        // ERROR_INTERNET_CONNECTION_LOST.
        if (currentState == PlayerState.REBUFFERING) {
            if (context != null && !NetworkUtils.isNetworkConnected(context)) {
                report.setStatusCode(StatusCode.ERROR_INTERNET_CONNECTION_LOST.getValue());
                campaignCallback.onVideoSelected(StatusCode.ERROR_INTERNET_CONNECTION_LOST);
            }
        }
    }

    /**
     * A visible loading view after playback started, in a state allowed by canReportRebuffer, for
     * the expected video, opens a rebuffer at the sample time; track changes and the pause check
     * then run for every sample.
     */
    private void handleRebuffering(StatForNerdsData statInfo, DataSet videoInfo, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        if (statInfo.isLoadingViewVisible() && playbackStarted && canReportRebuffer() && expectedVideoId.equals(statInfo.getVideoId())) {
            changeState(PlayerState.REBUFFERING);
            rebufferStartTime = statInfo.getTimestamp();
            // Record Rebuffering Event
            recordEvent(VideoEvent.REBUFFERING, rebufferStartTime, statInfo, videoInfo, currentEnvironment, radioInfo);
        }
        reportTrackChange(statInfo, videoInfo, currentEnvironment, radioInfo);
        handlePause(statInfo, videoInfo, currentEnvironment, radioInfo);
    }

    /**
     * Another video on screen with no ad progress, up-next countdown or loading view ends the run,
     * but only during PLAYBACK or REBUFFERING.
     */
    private void checkVideoMismatch(StatForNerdsData statInfo) {
        if (statInfo.getVideoId() != null && !statInfo.getVideoId().isEmpty() && !expectedVideoId.equals(statInfo.getVideoId()) && !statInfo.isAdProgressVisible() && !statInfo.isUpNextCountdownVisible() && !statInfo.isLoadingViewVisible()) {
            // Report event: Video not playing
            if (currentState == PlayerState.PLAYBACK || currentState == PlayerState.REBUFFERING) {
                report.setStatusCode(StatusCode.ERROR_PLAYED_VIDEO_DOES_NOT_MATCH_THE_EXPECTED_ONE.getValue());
                campaignCallback.onVideoSelected(StatusCode.ERROR_PLAYED_VIDEO_DOES_NOT_MATCH_THE_EXPECTED_ONE);
            }
        }
    }

    /**
     * Fills only empty codec and container fields, so values set by track changes are kept; a
     * container taken from the second word of the format falls back to TrackFormatMapper when that
     * word is empty.
     */
    private void fillVideoMetadata(DataSet videoInfo) {
        if (videoInfo.getVideoContainer() == null || videoInfo.getVideoContainer().isEmpty()) {
            if (currentVideoFormat != null) {
                videoInfo.setVideoContainer(StatForNerdsData.getSecondWord(currentVideoFormat));
                if (videoInfo.getVideoContainer().isEmpty() && TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat))!=null) {
                    videoInfo.setVideoContainer(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat)).getContainer().toString());
                }
                Log.d(TAG, "video container changed: " + videoInfo.getVideoContainer());

            }
        }
        if (videoInfo.getVideoCodec() == null || videoInfo.getVideoCodec().isEmpty()) {
            videoInfo.setVideoCodec(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat))!=null? TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat)).getVideoCodec().name():"");
            Log.d(TAG, "video codec changed: " + videoInfo.getVideoCodec());
        }
        if (videoInfo.getAudioContainer() == null || videoInfo.getAudioContainer().isEmpty()) {
            if (currentAudioFormat != null) {
                videoInfo.setAudioContainer(StatForNerdsData.getSecondWord(currentAudioFormat));
                if (videoInfo.getAudioContainer().isEmpty() && TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat))!=null) {
                    videoInfo.setAudioContainer(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat)).getContainer().toString());
                }
            }
        }
        if (videoInfo.getAudioCodec() == null || videoInfo.getAudioCodec().isEmpty()) {
            videoInfo.setAudioCodec(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat))!=null?TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat)).getAudioCodec().name():"");
        }
    }

    /**
     * Walks the event log several times: the first pass takes the last timestamps per event type
     * and counts rebuffers, the second drops rebuffers that directly precede an AD_START, the
     * third sums mid-roll ad time and moves the request time past pre-roll ads. It then derives
     * delays, ratios, MOS and averages.
     */
    private void finalizeStats(DataSet videoInfo) {
        //Collect necessary info for statistics
        int rebuffers = 0;
        for (VideoEventLog log : videoInfo.getVideoEvents()) {
            switch (log.getEvent()) {
                case PLAYBACK_START:
                    playbackStartTime = log.getTimestamp();
                    break;
                case STREAMING_REQUEST:
                    streamingRequestTime = log.getTimestamp();
                    break;
                case PREBUFFERING:
                    prebufferingTime = log.getTimestamp();
                    break;
                case PLAYBACK_END:
                case PLAYBACK_ABORTED:
                    if (playbackStartTime > 0) {
                        playbackEndTime = log.getTimestamp();
                    }
                    break;
                case REBUFFERING:
                    rebuffers++;
                    break;
            }
        }
        // Discard falsely detected rebuffer events
        List<VideoEventLog> removedEvents = new ArrayList<>();
        VideoEventLog prev = null;
        for (VideoEventLog event : videoInfo.getVideoEvents()) {
            // A REBUFFERING immediately followed by AD_START is treated as the ad's loading
            // spinner; it is removed and uncounted. An abort right after a rebuffer adds that open
            // stall to the total.
            if (event.getEvent().equals(VideoEvent.AD_START) && prev != null && prev.getEvent().equals(VideoEvent.REBUFFERING)) {
                removedEvents.add(prev);
                rebuffers--;
            } else if (event.getEvent().equals(VideoEvent.PLAYBACK_ABORTED) && prev != null && prev.getEvent().equals(VideoEvent.REBUFFERING)) {
                totalRebufferMs += (event.getTimestamp() - prev.getTimestamp());
            }
            prev = event;
        }
        if (!removedEvents.isEmpty()) {
            videoInfo.removeVideoEvents(removedEvents);
        }

        // Indicate start of discarding period due to ad
        int adPlayed = 0;
        long waitingForAdStart = 0;
        for (VideoEventLog event : videoInfo.getVideoEvents()) {
            // sum all the ad Playback duration
            if (event.getEvent().equals(VideoEvent.AD_START)) {
                // Ignore preroll
                if (event.getTimestamp()>playbackStartTime) {
                    waitingForAdStart = event.getTimestamp();
                }
            }
            if (event.getEvent().equals(VideoEvent.AD_END)) {
                if (waitingForAdStart > 0) {
                    adPlayed += (event.getTimestamp() - waitingForAdStart);
                    waitingForAdStart = 0;
                }
                // Dont consider pre-roll ads on initial delay measurement
                if (event.getTimestamp() <= prebufferingTime) {
                    streamingRequestTime = (event.getTimestamp());
                }
            }
        }

        AppSettings settings;
        if (context != null) {
            settings = ((MyApplication) context.getApplicationContext()).getAppConfig();
            videoInfo.setAdaptivePlayback(settings.isWifiOnly() ? 1 : 0);
            videoInfo.setQuality(settings.getAccountEmail());
        }
        // Initial delay
        if (playbackStartTime > 0) {
            videoInfo.setStartTime((int) (playbackStartTime - streamingRequestTime));
            videoInfo.setPrebufferTime((int) (playbackStartTime - prebufferingTime));
        }
        // Rebuffering delay
        videoInfo.setTotalRebufferTime((int) (totalRebufferMs));
        // Number of rebuffers
        videoInfo.setNoRebuffer(rebuffers);
        // Playback time
        videoInfo.setPlayedDuration((int) ((playbackEndTime - playbackStartTime) - totalRebufferMs - adPlayed));
        // Video name from the manifest
        if (getMpdSource() != null) {
            videoInfo.setVideoName(getMpdSource().getTitle());
        }
        // Rebuffering ratio
        if (playbackStartTime > 0) {
            long playbackTime = playbackEndTime - playbackStartTime - adPlayed;
            if (playbackTime > 0) {
                // Stall percentage over non-ad time, e.g. 3000 ms of rebuffer over 60000 ms gives
                // 5.
                videoInfo.setVideoStallTimeRatio(Math.abs((float) totalRebufferMs / (float) playbackTime) * 100);
            }
            // Rebuffer events per minute
            if (playbackEndTime - playbackStartTime > 60000 && playbackTime > 0) {
                videoInfo.setVideoFreezeEventRate((float) rebuffers / (((float) playbackTime) / 60000f));
            } else {
                videoInfo.setVideoFreezeEventRate((float) rebuffers);
            }
        }
        // Compute Video MOS
        double videoMOS = -1;
        QualityEstimator estimator;
        ProfileParams profile;
        if (context != null && playbackStartTime > 0) {
            try {
                YoutubeNativeProfile youtubeNativeProfile = new YoutubeNativeProfile();
                profile = FrameStats.buildSession(videoInfo.getDuration() / 1000, videoInfo.getVideoEvents(), null, ScreenUtils.getScreenWidth() * ScreenUtils.getScreenHeight(), youtubeNativeProfile.getProvider());
                profile.setBitrate(youtubeNativeProfile.getBitrate());
                profile.setCodec(youtubeNativeProfile.getAudioCodec());
                profile.setSampleRate(youtubeNativeProfile.getSegmentDuration());
                estimator = new QualityEstimator();
                videoMOS = estimator.estimateQuality(profile);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        }
        Log.d("Video MOS", "VideoMOS= "+videoMOS);
        videoInfo.setVmos((float) videoMOS);
        videoInfo.setResolutionChangesCount(PlaybackUtils.countQualitySwitches(videoInfo.getVideoEvents()));
        videoInfo.setAverageVideoResolution(PlaybackUtils.averageResolution(videoInfo.getVideoEvents()));
        // Startup success
        videoInfo.setContentAccessedValue(PlaybackUtils.hasPlaybackStart(videoInfo.getVideoEvents()));
        // Audio bitrate
        videoInfo.setAverageAudioBitrate(PlaybackUtils.averageWeightedLevel(videoInfo.getVideoEvents(), false));
        // Video bitrate
        videoInfo.setAverageVideoBitrate(PlaybackUtils.averageWeightedLevel(videoInfo.getVideoEvents(), true));
        if (report != null) {
            ((TestRecord) report).setDataSet(videoInfo);
        }
    }

    /**
     * Parses the current readout, or playbackTime when absent or "null", first as "HH:mm:ss" and
     * then as "mm:ss" in the local time zone; the millis stay offset by that zone, and recordEvent
     * adds the raw offset back.
     */
    private Calendar getEventCalendar(StatForNerdsData statInfo) {
        SimpleDateFormat minuteSecondFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        SimpleDateFormat secondFormatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
        Calendar eventTime = Calendar.getInstance();
        eventTime.setTimeInMillis(0);

        String source = playbackTime;
        if (statInfo != null && statInfo.getCurrentTime() != null && !statInfo.getCurrentTime().equals("null")) {
            source = statInfo.getCurrentTime();
        }
        try {
            eventTime.setTime(new java.sql.Date(minuteSecondFormatter.parse(source).getTime()));
        } catch (ParseException e1) {
            try {
                eventTime.setTime(new java.sql.Date(secondFormatter.parse(source).getTime()));
            } catch (ParseException e2) {
                Log.w(TAG, e2.getMessage());
            }
        }
        return eventTime;
    }

    /**
     * "Pause video" on the control means the player is playing; it closes an open rebuffer,
     * discounts a rebuffer that turned out to be an ad start, or records the first playback start.
     */
    private void handlePause(StatForNerdsData statInfo, DataSet videoInfo, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        if (statInfo.getPlayerControlDescription() != null && statInfo.getPlayerControlDescription().equals("Pause video")) {
            //Ad detection
            updateVideoIds(statInfo);
            if (currentState == PlayerState.REBUFFERING && expectedVideoId.equals(statInfo.getVideoId())) {
                changeState(PlayerState.PLAYBACK);
                long timestamp = statInfo.getTimestamp();
                rebufferDuration = timestamp - rebufferStartTime;
                // Rebuffer length is the gap from the REBUFFERING sample to this one, e.g. 41000 -
                // 38500 adds 2500 ms.
                totalRebufferMs = (int) (totalRebufferMs + rebufferDuration);
                // Record Playback Resume Event
                recordEvent(VideoEvent.PLAYBACK_RESUME, timestamp, statInfo, videoInfo, currentEnvironment, radioInfo);
            } else if (currentState == PlayerState.AD_PLAYING && previousState == PlayerState.REBUFFERING) {
                //Ad START detected as rebuffering event
                totalRebufferMs = (int) (totalRebufferMs - rebufferDuration);
                rebufferDuration = 0;
            } else if ((currentState == PlayerState.PLAYBACK || currentState == PlayerState.PREBUFFERING || currentState == PlayerState.VIDEO_REQUEST||
                    currentState == PlayerState.PRESS_MENU || currentState == PlayerState.PRESS_QUALITY) &&
                    !playbackStarted && expectedVideoId.equals(statInfo.getVideoId())) {
                previousState = currentState;
                setMenuOpened(false);
                // Fastforward to video quality
                AppSettings settings = ((MyApplication) context.getApplicationContext()).getAppConfig();
                if (!settings.isWifiOnly()) {
                    currentState = PlayerState.PRESS_MENU;
                } else {
                    currentState = PlayerState.PLAYBACK;
                }
                playbackStarted = true;
                // Record Playback Start Event
                recordEvent(VideoEvent.PLAYBACK_START, statInfo.getTimestamp(), statInfo, videoInfo, currentEnvironment, radioInfo);
            }
        }
    }

    /**
     * Runs only in fullscreen for the expected video and a readout with a colon; it tries
     * "HH:mm:ss" then "mm:ss", subtracts one second and adds the raw zone offset so the millis are
     * a plain duration, e.g. "3:20" gives 199000.
     */
    private void parseTotalTime(StatForNerdsData statInfo) {
        if (fullscreen && statInfo.getTotalTime() != null && !statInfo.getTotalTime().isEmpty() && !statInfo.getTotalTime().equals("") && (statInfo.getTotalTime().contains(":")) && statInfo.getVideoId() != null && expectedVideoId.equals(statInfo.getVideoId())) {
            totalTimeKnown = true;
            SimpleDateFormat minuteSecondFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            SimpleDateFormat secondFormatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
            Calendar totalCal = Calendar.getInstance();
            totalCal.setTimeInMillis(0);
            try {
                totalCal.setTime(new java.sql.Date(minuteSecondFormatter.parse(statInfo.getTotalTime()).getTime() - 1000 + totalCal.getTimeZone().getRawOffset()));
            } catch (ParseException e1) {
                try {
                    totalCal.setTime(new java.sql.Date(secondFormatter.parse(statInfo.getTotalTime()).getTime() - 1000 + totalCal.getTimeZone().getRawOffset()));
                } catch (ParseException e2) {
                    Log.w(TAG, e2.getMessage());
                }
            }
            totalTime = totalCal;
            Log.d(TAG, "total time: " + totalTime);
        }
    }

    /**
     * Skip-promo is checked first, but a visible overflow button or upgrade panel in the same pass
     * replaces that state.
     */
    private void handleMainScreen(AccessibilityNodeInfo source) {
        handleSkipPromo(source);
        List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/player_overflow_button");
        List<AccessibilityNodeInfo> upgrade = source.findAccessibilityNodeInfosByViewId("com.google.android.youtube:id/upgrade_details");
        if (list != null && !list.isEmpty()) {
            changeState(PlayerState.PRESS_MENU);
        } else if (upgrade != null && !upgrade.isEmpty()) {
            changeState(PlayerState.UPDATE_VERSION);
        }
    }

    /**
     * Flags an ad when ad progress is visible, ends a pre-roll once the panel shows an id other
     * than adVideoId, captures the title once, and records PREBUFFERING once for the expected
     * video outside ads.
     */
    private void handlePrebuffering(StatForNerdsData statInfo, DataSet videoInfo, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        if (statInfo.isAdProgressVisible() && !adPlaying) {
            adPlaying = true;
        }
        // First monitored pre-roll
        if (currentState == PlayerState.AD_PLAYING && adPlaying && statInfo.getVideoId() != null && !statInfo.getVideoId().equals(adVideoId)) {
            adPlaying = false;
            adVideoId = "";
            currentVideoId = "";
            recordEvent(VideoEvent.AD_END, statInfo.getTimestamp(), statInfo, videoInfo, currentEnvironment, radioInfo);
            // Assigned directly, so previousState is set by hand to AD_PLAYING for handlePause's
            // ad-versus-rebuffer check.
            currentState = PlayerState.PLAYBACK;
            previousState = PlayerState.AD_PLAYING;
        }
        // Detect Video title
        if (videoTitle.equals("") && expectedVideoId.equals(statInfo.getVideoId()) && !statInfo.getVideoName().equals("")) {
            videoTitle = statInfo.getVideoName();
        }

        if (!adPlaying && !prebufferingStarted && statInfo.getVideoId() != null && expectedVideoId.equals(statInfo.getVideoId())) {
            prebufferingStarted = true;
            // The state moves to PREBUFFERING only in fullscreen with no pending menu action; the
            // event is recorded regardless.
            if (isFullscreen() && !actionPending) {
                currentState = PlayerState.PREBUFFERING;
            }
            // Record Prebuffering Event
            recordEvent(VideoEvent.PREBUFFERING, statInfo.getTimestamp(), statInfo, videoInfo, currentEnvironment, radioInfo);
        }
    }

    /**
     * Computes time-weighted averages: each sample's value is weighted by the time until the next
     * sample, so the last value counts only toward the maximum. Returns without writing when any
     * list is empty.
     */
    private void computeStats(DataSet videoInfo) {
        if (bitrates.isEmpty() || bufferLevels.isEmpty() || bitrateTimes.isEmpty()) {
            return;
        }

        Long previousTimestamp = null;
        Float previous = null;
        int numberofSamples = 0;
        float strucuredData = 0;
        float totalDiff = 0;
        float max = 0f;
        for (int i = 0;i < bitrateTimes.size();i++) {
            if (bitrates.get(i) > max) {
                max = bitrates.get(i);
            }
            // Zero bitrates are skipped as weights while zero buffer levels are kept; e.g.
            // bitrates 2, 4, 6 at 0, 1000, 3000 ms give (2·1000 + 4·2000) / 3000 ≈ 3.33.
            if (previous != null && previous > 0) {
                numberofSamples++;
                long difference = bitrateTimes.get(i) - previousTimestamp;
                strucuredData = strucuredData + previous*difference;
                totalDiff = totalDiff + difference;
            }
            previousTimestamp = bitrateTimes.get(i);
            previous = bitrates.get(i);
        }
        // Compute average from structured data
        if (numberofSamples > 1 && totalDiff != 0) {
            videoInfo.setAverageBitrateBandwidth(strucuredData / totalDiff);
        } else {
            videoInfo.setAverageBitrateBandwidth(max);
        }

        previousTimestamp = null;
        previous = null;
        numberofSamples = 0;
        strucuredData = 0;
        totalDiff = 0;
        max = 0f;
        for (int i = 0;i < bufferLevelTimes.size();i++) {
            if (bufferLevels.get(i) > max) {
                max = bufferLevels.get(i);
            }
            if (previous != null && previous >= 0) {
                numberofSamples++;
                long difference = bufferLevelTimes.get(i) - previousTimestamp;
                strucuredData = strucuredData + previous*difference;
                totalDiff = totalDiff + difference;
            }
            previousTimestamp = bufferLevelTimes.get(i);
            previous = bufferLevels.get(i);
        }
        if (numberofSamples > 1 && totalDiff > 0) {
            // Buffer levels are scaled by 1000 for the millisecond fields, e.g. an average of 12.5
            // is written as 12500.
            videoInfo.setAverageBufferInMilliseconds((strucuredData/totalDiff)*1000);
        } else {
            videoInfo.setAverageBufferInMilliseconds(max*1000);
        }
        //max value for fullying buffered timer
        videoInfo.setMaxBuffer(max*1000);
    }

    /**
     * Compares the player time with totalTime (duration minus one second) and declares END when
     * the readout is not before it; the sample's time and timestamp are pushed to the duration and
     * one second later so PLAYBACK_END lands at the end.
     */
    private boolean checkPlaybackEnded(StatForNerdsData statInfo, DataSet videoInfo, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        // Poor man's END detection
        if (!adPlaying && fullscreen && statInfo.getCurrentTime()!=null && !statInfo.getCurrentTime().equals("null") && totalTimeKnown) {
            playbackTime = statInfo.getCurrentTime();

            // Check if the playback has finished
            SimpleDateFormat minuteSecondFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            SimpleDateFormat secondFormatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
            Calendar eventTime = Calendar.getInstance();
            eventTime.setTimeInMillis(0);

            try {
                // Adding the raw offset makes the parsed readout a plain duration comparable with
                // totalTime, e.g. "3:19" gives 199000, equal to totalTime for "3:20", so END is
                // declared.
                eventTime.setTime(new java.sql.Date(minuteSecondFormatter.parse(statInfo.getCurrentTime()).getTime() + eventTime.getTimeZone().getRawOffset()));
                playbackTime = minuteSecondFormatter.format(eventTime.getTime());
            } catch (ParseException e1) {
                try {
                    eventTime.setTime(new java.sql.Date(secondFormatter.parse(statInfo.getCurrentTime()).getTime() + eventTime.getTimeZone().getRawOffset()));
                    playbackTime = secondFormatter.format(eventTime.getTime());
                } catch (ParseException e2) {
                    Log.w(TAG, e2.getMessage());
                }
            }

            Log.d(TAG, "playbacktime: " + eventTime);
            // END requires playbackTime to differ from the literal "0:00" and the readout not to
            // be before totalTime.
            if (!playbackTime.equals("0:00") && !eventTime.before(totalTime)) {
                Log.d(TAG, "ended. Time: " + statInfo.getCurrentTime());
                changeState(PlayerState.END);
                statInfo.setCurrentTime(statInfo.getTotalTime());
                statInfo.setTimestamp(statInfo.getTimestamp() + 1000);
                playbackTime = statInfo.getCurrentTime();
                handlePlaybackEnd(statInfo, videoInfo, currentEnvironment, radioInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point for each accessibility event; it reads the app settings, then runs the step for
     * the current state, and each step may change the state for the next event.
     */
    public void onAccessibilityEvent(AccessibilityNodeInfo source, Context context, AccessibilityService service, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {

        Log.d(TAG,currentState.toString());
        AppSettings settings = ((MyApplication) context.getApplicationContext()).getAppConfig();

        switch (currentState) {
            case INIT:
                handleMainScreen(source);
                break;
            case UPDATE_VERSION:
                dismissUpdate(source);
                // UPDATE_VERSION and SKIP_PROMO try one dismiss click and always return to INIT,
                // which looks for the player again.
                currentState = PlayerState.INIT;
                break;
            case SKIP_PROMO:
                dismissMessage(source);
                currentState = PlayerState.INIT;
                break;
            case PRESS_MENU:
                handleSkipPromo(source);
                handleOverflowMenu(source);
                break;
            case PRESS_NERD_STATS:
                handleSkipPromo(source);
                handleNerdStatsMenu(source,service);
                break;
            case PRESS_QUALITY:
                // A false result means no quality entry was clicked, so the video page is read to
                // keep sampling.
                if (!handleQualityMenu(source, service, currentEnvironment, radioInfo)) {
                    handleVideoPage(source, service, currentEnvironment, radioInfo);
                }
                break;
            case SELECT_QUALITY:
                if (!selectAutoQuality(source, service, currentEnvironment, radioInfo, settings)) {
                    handleVideoPage(source, service, currentEnvironment, radioInfo);
                }
                break;
            case LAUNCH_YOUTUBE_MAIN_SCREEN:
                handleSkipPromo(source);
                break;
            case PRESS_AVATAR:
                handleSkipPromo(source);
                handleAvatarButton(source);
                break;
            case PRESS_SETTINGS:
                handleSkipPromo(source);
                scrollListDown(source);
                break;
            case PRESS_GENERAL_SETTING:
                handleSkipPromo(source);
                handleGeneralSettings(source);
                break;
            case ENABLE_NERD_STATS_SETTING:
                handleSkipPromo(source);
                handleNerdStatsList(source);
                break;
            case SET_FULLSCREEN:
                // Send a click on Fullscreen button
                handleSkipPromo(source);
                handleFullscreenButton(source);
                break;
            case VIDEO_REQUEST:
                checkCopyDebugInfo(source);
                handleVideoPage(source, service, currentEnvironment, radioInfo);
                break;
            case AD_PLAYING:
                skipAd(source);
                handleVideoPage(source, service, currentEnvironment, radioInfo);
                break;
            case PLAYBACK:
            case PREBUFFERING:
            case REBUFFERING:
            case START_AGAIN:
            default:
                dispatchDefaultState(source, service, currentEnvironment, radioInfo);
                break;
        }
    }

    /**
     * Tracks any audio format change outside ads, without the expected-id check of updateVideoIds,
     * and refreshes audio codec and container.
     */
    private void updateVideoFormat(StatForNerdsData statInfo, DataSet videoInfo) {
        if (!adPlaying && currentAudioFormat != null && !currentAudioFormat.equals(statInfo.getAudioFormat()) ) {
            previousAudioFormat = currentAudioFormat;
            currentAudioFormat = statInfo.getAudioFormat();
            if (currentAudioFormat != null && !currentAudioFormat.isEmpty()) {
                videoInfo.setAudioCodec(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat))!=null?TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat)).getAudioCodec().name():"");
                videoInfo.setAudioContainer(StatForNerdsData.getSecondWord(currentAudioFormat));
                if (videoInfo.getAudioContainer().isEmpty() && TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat))!=null) {
                    videoInfo.setAudioContainer(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentAudioFormat)).getContainer().toString());
                }
            }
        }
    }

    /**
     * Outside AD_PLAYING, a new non-expected id stamps videoStartTime; when an ad is flagged,
     * AD_PLAYING starts, the ad id is stored, the previous format values are put back, and
     * AD_START is recorded at that stamped time.
     */
    private void checkAdStart(StatForNerdsData statInfo, DataSet videoInfo, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        if (statInfo.getVideoId() != null && !expectedVideoId.equals(statInfo.getVideoId()) && currentState != PlayerState.AD_PLAYING) {
            if (!currentVideoId.equals(statInfo.getVideoId())) {
                currentVideoId = statInfo.getVideoId();
                videoStartTime = statInfo.getTimestamp();
                Log.d(TAG, "videoId Changed");
            }
        }
        if (statInfo.getVideoId() != null && adPlaying && !expectedVideoId.equals(statInfo.getVideoId())) {
            if (currentState != PlayerState.AD_PLAYING) {
                changeState(PlayerState.AD_PLAYING);
                adVideoId = statInfo.getVideoId();
                if (previousVideoFormat != null && !previousVideoFormat.equals("")) {
                    currentVideoFormat = previousVideoFormat;
                }
                if (currentAudioFormat != null && !currentAudioFormat.equals("")) {
                    currentAudioFormat = previousAudioFormat;
                }
                recordEvent(VideoEvent.AD_START, videoStartTime, statInfo, videoInfo, currentEnvironment, radioInfo);
            }
        }
    }

    /**
     * Samples only the expected video; buffer samples stop once readahead reaches within half a
     * second of the end, except one sample per near-end run, e.g. total 200 s, current 180 s,
     * readahead 19.8 s leaves 0.2 and is stored once.
     */
    private void collectBandwidth(StatForNerdsData statInfo) {
        // collect only from valid video
        if (statInfo.getVideoId() != null && expectedVideoId.equals(statInfo.getVideoId())) {
            if (statInfo.getReadahead() != null) {
                float buffer = (statInfo.getReadahead() != null) ? StatForNerdsData.extractFloat(statInfo.getReadahead()):0;
                // Both times are cut to whole seconds, so the remaining-time check has one-second
                // resolution on those two readings.
                long currentPlayback = StatForNerdsData.parseTimeToMillis(statInfo.getCurrentTime())/1000L;
                long totalTime = StatForNerdsData.parseTimeToMillis(statInfo.getTotalTime())/1000L;
                if (totalTime - (currentPlayback + buffer) > 0.5) {
                    bufferLevels.add(StatForNerdsData.extractFloat(statInfo.getReadahead()));
                    bufferLevelTimes.add(statInfo.getTimestamp());
                    lastSampleSkipped = false;
                } else if (!lastSampleSkipped){
                    // Indicate end
                    bufferLevels.add(StatForNerdsData.extractFloat(statInfo.getReadahead()));
                    bufferLevelTimes.add(statInfo.getTimestamp());
                    lastSampleSkipped = true;
                }
            }
            if (statInfo.getBandwidthEstimate() != null) {
                bitrates.add(StatForNerdsData.parseBitrate(statInfo.getBandwidthEstimate()));
                bitrateTimes.add(statInfo.getTimestamp());
            }
        }
    }

    /**
     * Averages from computeStats are written before finalizeStats attaches the DataSet to the
     * report.
     */
    public void publishStats(DataSet videoInfo) {
        computeStats(videoInfo);
        finalizeStats(videoInfo);
    }

    /**
     * Builds one log entry at the given timestamp: playback position from the readout, percentage
     * of totalTime plus one second, location, quality from the current format, and MPD bandwidths;
     * it then adds environment and radio data and appends to the DataSet.
     */
    public void recordEvent(VideoEvent event, long timestamp, StatForNerdsData statInfo, DataSet videoInfo, EnvironmentReading currentEnvironment, RadioInfo radioInfo) {
        Log.d(TAG, "event: " + event.toString());

        Calendar eventTime = getEventCalendar(statInfo);
        // Adding the raw zone offset turns the parsed readout into plain milliseconds, e.g. "0:50"
        // gives 50000, which over a 200000 ms total is 25 percent.
        long elapsedTime = eventTime.getTimeInMillis() + eventTime.getTimeZone().getRawOffset();
        long totalTimeValue = totalTime.getTimeInMillis() + 1000;
        totalTimeValue = totalTimeValue>=0?totalTimeValue:0;

        String videoQuality = "N/A";
        String audioQuality = "N/A";

        int audioBitrate;
        int videoBitrate;
        // Each bitrate is looked up in the MPD by the format's leading number; without a sample,
        // format or MPD source it is -1, and the combined bitrate counts -1 as 0.
        if (statInfo != null && statInfo.getVideoFormat() != null && getMpdSource() != null) {
            videoBitrate = findBandwidthFromMpd(context, getMpdSource(), StatForNerdsData.extractFirstNumber(statInfo.getVideoFormat()));
        } else {
            videoBitrate = -1;
        }
        if (statInfo != null && statInfo.getAudioFormat() != null && getMpdSource() != null) {
            audioBitrate = findBandwidthFromMpd(context, getMpdSource(), StatForNerdsData.extractFirstNumber(statInfo.getAudioFormat()));
        } else {
            audioBitrate = -1;
        }
        if (currentVideoFormat!= null &&!currentVideoFormat.isEmpty() &&  StatForNerdsData.extractFirstNumber(currentVideoFormat)!=null && TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat))!=null && Objects.requireNonNull(TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat))).getQuality()!=null) {
            videoQuality = TrackFormatMapper.findByItag(StatForNerdsData.extractFirstNumber(currentVideoFormat)).getQuality().getQuality();
        }
        Location location = null;
        VideoEventLog eventLog;

        if (currentEnvironment != null) {
            location = currentEnvironment.getLocation();
        }
        eventLog = new VideoEventLogBuilder()
                .setEvent(event)
                .setCurrentPlaybackTime(elapsedTime)
                .setCurrentPlaybackPercentage(totalTimeValue>0?((float) (elapsedTime*100L))/totalTimeValue:0)
                .setAltitude(location!=null?location.getAltitude():0)
                .setLatitude(location!=null?currentEnvironment.getLocation().getLatitude():0)
                .setLongitude(location!=null?currentEnvironment.getLocation().getLongitude():0)
                .setQuality(videoQuality)
                .setBitrate(Math.max(videoBitrate, 0) + Math.max(audioBitrate, 0))
                .setTimestamp(timestamp)
                .setVideoBitrate(videoBitrate)
                .setAudioBitrate(audioBitrate)
                .build();

        // The PREBUFFERING event always carries "N/A" quality, even when a format is already
        // known.
        if (event.equals(VideoEvent.PREBUFFERING)) {
            eventLog.setQuality("N/A");
        }
        eventLog.setLocationData(currentEnvironment);
        // Collect radio parameters at given time
        eventLog.addRadio(radioInfo);
        videoInfo.getVideoEvents().add(eventLog);
    }

    /**
     * Parses the MPD from the content resolver on each call and returns the bandwidth attribute of
     * the Representation whose id equals the given string; parse or read failures and no match
     * return -1.
     */
    private int findBandwidthFromMpd(Context instance, CaptionTrack mpdSource, String bitrates) {
        InputStream input;
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Refuse DTDs so that external entities are never resolved
        try {
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            dbFactory.setExpandEntityReferences(false);
        }
        DocumentBuilder dBuilder;
        Document doc = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            input = instance.getContentResolver().openInputStream(mpdSource.getUri());
            doc = dBuilder.parse(input);
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Log.w(TAG, e.getMessage());
            return -1;
        }
        NodeList repList = doc.getElementsByTagName("Representation");
        for (int loopCounter = 0; loopCounter < repList.getLength(); loopCounter++) {
            Element rep;
            if(repList.item(0).getNodeType()==Node.ELEMENT_NODE) {
                rep = (Element) repList.item(loopCounter);

                if (rep.getAttribute("id").equals(bitrates)) {
                    return Integer.valueOf(rep.getAttribute("bandwidth"));
                }
            }
        }
        return -1;
    }

    private boolean checkPremiumAndOverlay(AccessibilityNodeInfo source) {
        AccessibilityNodeInfo result = AccessibilityFunctions.findNodeByTextAndClass(source, "YouTube Premium", "android.widget.TextView");
        AccessibilityNodeInfo premium = AccessibilityFunctions.findNodeByTextAndClass(source, "YouTube Music", "android.widget.TextView");
        return (result !=null || premium != null);
    }

    /**
     * States for the accessibility-driven flow; onAccessibilityEvent selects the action for each,
     * and dispatchDefaultState handles playback-related states that have no case of their own.
     */
    public enum PlayerState {
        INIT,
        UPDATE_VERSION,
        SKIP_PROMO,
        PRESS_MENU,
        PRESS_NERD_STATS,
        LAUNCH_YOUTUBE_MAIN_SCREEN,
        PRESS_AVATAR,
        PRESS_SETTINGS,
        PRESS_GENERAL_SETTING,
        ENABLE_NERD_STATS_SETTING,
        START_AGAIN,
        CHECK_NERD_STATS_ENABLED,
        PRESS_PAUSE,
        SET_FULLSCREEN,
        VIDEO_REQUEST,
        PRESS_QUALITY,
        SELECT_QUALITY,
        PLAYBACK,
        PREBUFFERING,
        REBUFFERING,
        END,
        AD_PLAYING,
        STOP_PROCESSING
    }
}
