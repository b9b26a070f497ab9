/*
 * Holds one snapshot of what the Netflix player screen shows, as a Gson model. It carries the
 * video name, remaining time and duration as text, flags for which player views are visible, the
 * playback state, and the location and radio readings taken at the same timestamp. Callers fill it
 * through setters and then read it back or serialize it; nothing here checks or derives values.
 */
package com.ericsson.mbbmeasurement.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.ericsson.mbbmeasurement.accessibility.NetflixAccessibilityTracker.PlaybackState;
import com.ericsson.newcommon.model.EnvironmentReading;

import net.lanberio.radio.RadioInfo;

public class NetflixScreenInfo {
    // information from Netflix-App
    @Expose(deserialize = true, serialize = true)
    @SerializedName("timestamp")
    private long timestamp;
    @Expose(deserialize = true, serialize = true)
    @SerializedName("videoName")
    private String videoName;
    /**
     * Stored as the text given to the setter; nothing here parses it into a number.
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName("remainingTime")
    private String remainingTime;
    /**
     * The four visibility flags default to false until set, so an unset snapshot reads as no view
     * shown.
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName("postplayVisible")
    private boolean postplayVisible;
    @Expose(deserialize = true, serialize = true)
    @SerializedName("loadingViewVisible")
    private boolean loadingViewVisible;
    @Expose(deserialize = true, serialize = true)
    @SerializedName("loadingMessageVisible")
    private boolean loadingMessageVisible;
    @Expose(deserialize = true, serialize = true)
    @SerializedName("playPauseVisible")
    private boolean playPauseVisible;
    /**
     * Location reading stored as given; it is null if never set.
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName("locationData")
    private EnvironmentReading locationData;
    /**
     * Radio details recorded alongside the screen state; the getter returns the same object the
     * setter received.
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName("radioInformation")
    private RadioInfo radioInformation;

    /**
     * Serialized under the upper-case key STATE, unlike the camel-case keys of the other fields,
     * so readers of the JSON must use that spelling.
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName("STATE")
    private PlaybackState state;

    /**
     * Like remainingTime, kept as text.
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName("duration")
    private String duration;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLoadingViewVisible(boolean loadingViewVisible) {
        this.loadingViewVisible = loadingViewVisible;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setPostplayVisible(boolean postplayVisible) {
        this.postplayVisible = postplayVisible;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDuration() {
        return duration;
    }

    public String getVideoName() {
        return videoName;
    }

    public boolean isLoadingMessageVisible() {
        return loadingMessageVisible;
    }

    public boolean isLoadingViewVisible() {
        return loadingViewVisible;
    }

    public boolean isPlayPauseVisible() {
        return playPauseVisible;
    }

    public boolean isPostplayVisible() {
        return postplayVisible;
    }

    /**
     * Leaves out state and duration, so log lines show neither.
     */
    @Override
    public String toString() {
        return "NetflixScreenInfo{" +
                "timestamp=" + timestamp +
                ", videoName='" + videoName + '\'' +
                ", remainingTime='" + remainingTime + '\'' +
                ", postplayVisible=" + postplayVisible +
                ", loadingViewVisible=" + loadingViewVisible +
                ", loadingMessageVisible=" + loadingMessageVisible +
                ", playPauseVisible=" + playPauseVisible +
                ", locationData=" + locationData +
                ", radioInformation=" + radioInformation +
                '}';
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public RadioInfo getRadioInformation() {
        return radioInformation;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public PlaybackState getState() {
        return state;
    }

    public void setLoadingMessageVisible(boolean loadingMessageVisible) {
        this.loadingMessageVisible = loadingMessageVisible;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPlayPauseVisible(boolean playPauseVisible) {
        this.playPauseVisible = playPauseVisible;
    }

    public EnvironmentReading getLocationData() {
        return locationData;
    }

    public void setLocationData(EnvironmentReading locationData) {
        this.locationData = locationData;
    }

    public void setRadioInformation(RadioInfo radioInformation) {
        this.radioInformation = radioInformation;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }
}
