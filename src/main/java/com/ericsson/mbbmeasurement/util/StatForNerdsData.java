/*
 * Holds one snapshot of a video player's on-screen statistics as mostly raw text fields plus
 * visibility flags, and offers stateless parsers for those strings. Callers fill an instance
 * through the setters and read it back through the getters or toString. The static helpers turn
 * strings into numbers or labels: the first number, a bitrate in bits per second, an aspect-ratio
 * label, a word by position, or a clock duration in milliseconds. They share no state with each
 * other or with any instance.
 */
package com.ericsson.mbbmeasurement.util;

import android.util.Log;

import app.playback.metrics.PlaybackUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatForNerdsData {
    private String device;
    private String cpn;
    private String videoId;
    private String videoFormat;
    private String audioFormat;
    private String volume;
    private String contentProtection;
    private String bandwidthEstimate;
    private String readahead;
    private String viewport;
    private long timestamp;
    private String droppedFrames;
    private String currentTime;
    private String totalTime;
    /**
     * Only videoName starts as empty text; every other string field stays null until its setter
     * runs, so the getters and toString can yield null.
     */
    private String videoName = "";
    private String playerControlDescription;
    private boolean loadingViewVisible;
    private boolean adProgressVisible;
    private boolean upNextCountdownVisible;
    private boolean shareButtonVisible;
    private boolean captionsVisible;

    /**
     * Returns the first run of digits, optionally followed by a dot and more digits, as a Float,
     * and ignores any sign or text around it: "1920x1080@60" gives 1920.0 and "-3.5 dB" gives 3.5.
     * Text with no digit gives null.
     */
    public static Float extractFloat(String value) {
        Pattern pattern = Pattern.compile("([0-9]+\\.?[0-9]*)");
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            return Float.valueOf(matcher.group(1));
        } else {
            return null;
        }
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setCaptionsVisible(boolean captionsVisible) {
        this.captionsVisible = captionsVisible;
    }

    public String getCpn() {
        return cpn;
    }

    public void setCpn(String cpn) {
        this.cpn = cpn;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDroppedFrames(String droppedFrames) {
        this.droppedFrames = droppedFrames;
    }

    public String getReadahead() {
        return readahead;
    }

    public void setReadahead(String readahead) {
        this.readahead = readahead;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getVideoFormat() {
        return videoFormat;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getViewport() {
        return viewport;
    }

    public String getVolume() {
        return volume;
    }

    public boolean isAdProgressVisible() {
        return adProgressVisible;
    }

    public boolean isLoadingViewVisible() {
        return loadingViewVisible;
    }

    /**
     * Keys are snake_case forms of the field names. Strings are wrapped in single quotes,
     * timestamp and the flags are printed bare, and captionsVisible is not included.
     */
    @Override
    public String toString() {
        return "StatForNerds{" +
                "device='" + device + '\'' +
                ", cpn='" + cpn + '\'' +
                ", video_id='" + videoId + '\'' +
                ", video_format='" + videoFormat + '\'' +
                ", audio_format='" + audioFormat + '\'' +
                ", volume='" + volume + '\'' +
                ", content_protection='" + contentProtection + '\'' +
                ", bandwidth_estimate='" + bandwidthEstimate + '\'' +
                ", readahead='" + readahead + '\'' +
                ", viewport='" + viewport + '\'' +
                ", timestamp=" + timestamp +
                ", dropped_frames='" + droppedFrames + '\'' +
                ", current_time='" + currentTime + '\'' +
                ", total_time='" + totalTime + '\'' +
                ", video_name='" + videoName + '\'' +
                ", player_control_description='" + playerControlDescription + '\'' +
                ", loading_view_visible=" + loadingViewVisible +
                ", ad_progress_visible=" + adProgressVisible +
                ", up_next_countdown_visible=" + upNextCountdownVisible +
                ", share_button_visible=" + shareButtonVisible +
                '}';
    }

    public boolean isCaptionsVisible() {
        return captionsVisible;
    }

    public boolean isShareButtonVisible() {
        return shareButtonVisible;
    }

    public boolean isUpNextCountdownVisible() {
        return upNextCountdownVisible;
    }

    /**
     * Needs the width x height @ rate shape. "1280x720@30" passes width 1280 and height 720 to
     * PlaybackUtils.aspectRatioLabel; the rate must be present for a match but is not passed on.
     * Text without that shape, such as "1280x720", gives an empty string.
     */
    public static String formatResolution(String value) {
        Pattern pattern = Pattern.compile("(\\d+)x(\\d+)@(\\d+)");
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            return PlaybackUtils.aspectRatioLabel(Integer.valueOf(matcher.group(1)), Integer.valueOf(matcher.group(2)));
        } else {
            return "";
        }
    }

    /**
     * The unit must follow the number after exactly one space and be lowercase. "2.5 mbps" gives
     * 2.5 × 1,000,000 = 2,500,000, "640 kbps" gives 640,000 and "12 bps" stays 12. "2.5 Mbps" or
     * "2.5mbps" does not match and gives null.
     */
    public static Float parseBitrate(String value) {
        Pattern pattern = Pattern.compile("([0-9]+\\.?[0-9]*) ([km]?bps)");
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            // Plain bps falls through both tests to a factor of 1.
            int factor = matcher.group(2).equals("mbps") ? 1000000 : matcher.group(2).equals("kbps") ? 1000 : 1;
            return factor * Float.valueOf(matcher.group(1));
        } else {
            return null;
        }
    }

    /**
     * Splits on single spaces, so "1.2 MB / 3 s" gives "MB", and a one-word or empty string gives
     * "". Two spaces in a row make an empty token, so "a  b" gives "".
     */
    public static String getSecondWord(String value) {
        return (value.isEmpty() || value.split(" ").length <= 1) ? "" : value.split(" ")[1];
    }

    /**
     * Only the leading digit run counts, so "12.5 fps" gives "12" and "dropped 3/900" gives "3".
     * Null or digit-free input gives an empty string rather than null.
     */
    public static String extractFirstNumber(String value) {
        if (value != null) {
            Pattern pattern = Pattern.compile("([0-9]+)");
            Matcher matcher = pattern.matcher(value);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return "";
    }

    /**
     * Tries hours:minutes:seconds first and minutes:seconds second: "1:02:03" gives 3,723,000 and
     * "4:05" gives 245,000. Null input, or text that neither pattern accepts, gives 0, and only
     * the first parse error is logged.
     */
    public static long parseTimeToMillis(String value) {
        if (value == null) {
            return 0;
        }
        // The calendar at epoch zero is used only for its default time zone, whose raw offset is
        // added back below.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(0);
        long result = 0;
        try {
            SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Date d = f.parse(value);
            // SimpleDateFormat reads the text as a local time on the epoch day, so adding the
            // zone's raw offset cancels that shift. In a zone at UTC+1, "00:01:05" parses to
            // 65,000 − 3,600,000 and becomes 65,000 again.
            result = d.getTime() + c.getTimeZone().getRawOffset();
        } catch (ParseException e1) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("mm:ss", Locale.getDefault());
                Date d = f.parse(value);
                result = d.getTime() + c.getTimeZone().getRawOffset();
            } catch (ParseException e2) {
                Log.w("StatForNerds", e1.getMessage());
            }
        }
        return result;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getBandwidthEstimate() {
        return bandwidthEstimate;
    }

    public String getContentProtection() {
        return contentProtection;
    }

    public void setContentProtection(String contentProtection) {
        this.contentProtection = contentProtection;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getDroppedFrames() {
        return droppedFrames;
    }

    public String getPlayerControlDescription() {
        return playerControlDescription;
    }

    public void setPlayerControlDescription(String playerControlDescription) {
        this.playerControlDescription = playerControlDescription;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setVideoFormat(String videoFormat) {
        this.videoFormat = videoFormat;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setViewport(String viewport) {
        this.viewport = viewport;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setAdProgressVisible(boolean adProgressVisible) {
        this.adProgressVisible = adProgressVisible;
    }

    public void setLoadingViewVisible(boolean loadingViewVisible) {
        this.loadingViewVisible = loadingViewVisible;
    }

    public void setBandwidthEstimate(String bandwidthEstimate) {
        this.bandwidthEstimate = bandwidthEstimate;
    }

    public void setShareButtonVisible(boolean shareButtonVisible) {
        this.shareButtonVisible = shareButtonVisible;
    }

    public void setUpNextCountdownVisible(boolean upNextCountdownVisible) {
        this.upNextCountdownVisible = upNextCountdownVisible;
    }

    /**
     * Splits the same way as getSecondWord but takes the third token, so "1 / 30" gives "30". It
     * is an instance method yet reads no fields.
     */
    public String getThirdWord(String value) {
        return (value.isEmpty() || value.split(" ").length <= 2) ? "" : value.split(" ")[2];
    }
}
