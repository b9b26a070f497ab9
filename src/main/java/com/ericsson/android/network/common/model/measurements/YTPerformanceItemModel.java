/*
 * Records one player event sample: event name and type, player state code and name, playback
 * quality and rate, position, loaded fraction, a long timestamp and the video's duration.
 * YTResultModel keeps a list of these samples and takes the video duration from the first one
 * whose VideoDuration is above zero.
 */
package com.ericsson.android.network.common.model.measurements;

public class YTPerformanceItemModel {
    private int ChangeEventType;
    /**
     * Stored as a float, but setCurrentVideoTime accepts only a long, so values written through
     * the setter are whole numbers.
     */
    private float CurrentVideoTime;
    private String EventName;
    private float LoadedFraciton;
    private String PlaybackQuality;
    private String PlaybackRate;
    private int PlayerState;
    private String PlayerStateName;
    /**
     * Kept as a long, unlike the float positions, so it is not cast on the way in.
     */
    private long Time;
    private float VideoDuration;

    public int getChangeEventType() {
        return this.ChangeEventType;
    }

    public float getCurrentVideoTime() {
        return this.CurrentVideoTime;
    }

    public String getEventName() {
        return this.EventName;
    }

    public float getLoadedFraciton() {
        return this.LoadedFraciton;
    }

    public String getPlaybackQuality() {
        return this.PlaybackQuality;
    }

    public String getPlaybackRate() {
        return this.PlaybackRate;
    }

    public int getPlayerState() {
        return this.PlayerState;
    }

    public String getPlayerStateName() {
        return this.PlayerStateName;
    }

    public long getTime() {
        return this.Time;
    }

    public float getVideoDuration() {
        return this.VideoDuration;
    }

    public void setChangeEventType(int changeEventType) {
        this.ChangeEventType = changeEventType;
    }

    /**
     * The long argument is widened to float, so 4 becomes 4.0f, and values past 16777216 may round
     * to a neighbouring float.
     */
    public void setCurrentVideoTime(long currentVideoTime) {
        this.CurrentVideoTime = (float) currentVideoTime;
    }

    public void setEventName(String eventName) {
        this.EventName = eventName;
    }

    public void setLoadedFraciton(float loadedFraciton) {
        this.LoadedFraciton = loadedFraciton;
    }

    public void setPlaybackQuality(String playbackQuality) {
        this.PlaybackQuality = playbackQuality;
    }

    public void setPlaybackRate(String playbackRate) {
        this.PlaybackRate = playbackRate;
    }

    public void setPlayerState(int playerState) {
        this.PlayerState = playerState;
    }

    public void setPlayerStateName(String playerStateName) {
        this.PlayerStateName = playerStateName;
    }

    public void setTime(long time) {
        this.Time = time;
    }

    public void setVideoDuration(float videoDuration) {
        this.VideoDuration = videoDuration;
    }
}
