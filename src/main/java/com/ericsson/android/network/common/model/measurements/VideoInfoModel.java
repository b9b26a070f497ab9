/*
 * Holds summary values for one played video: identifiers, quality strings, timing floats, flags
 * and a resolution-times object. Setters fill the fields one at a time and getters read them back
 * unchanged, except ready time, which is converted from long to float on the way in. YTResultModel
 * reads FinalPlaybackTime to derive its playback time.
 */
package com.ericsson.android.network.common.model.measurements;

import com.ericsson.newcommon.model.ResolutionTimes;

public class VideoInfoModel {
    /**
     * Quality levels are kept as one string, not a list, so any splitting is left to the reader.
     */
    private String AvailableQualityLevels;
    private float Duration;
    private float FinalDuration;
    /**
     * YTResultModel.getPlaybackTime multiplies this by 1000 when it is above zero, so 12.5 yields
     * 12500. A value of zero or less makes that method fall back to the performance items'
     * duration.
     */
    private float FinalPlaybackTime;
    private String FinalQuality;
    private float ReadyTime;
    private float VMOS;
    private String VideoId;
    private String VideoUrl;
    private String aspectRatio;
    private int averageVideoResolution;
    /**
     * Boolean and numeric fields default to false and zero until their setters run; String and
     * object fields default to null.
     */
    private boolean contentAccessed;
    private boolean playbackAborted;
    /**
     * Stored by reference, so later changes to the passed ResolutionTimes object show up here.
     */
    private ResolutionTimes resolutionTimes;
    private String transportProtocol;

    public String getAspectRatio() {
        return this.aspectRatio;
    }

    public String getAvailableQualityLevels() {
        return this.AvailableQualityLevels;
    }

    public int getAverageVideoResolution() {
        return this.averageVideoResolution;
    }

    public float getDuration() {
        return this.Duration;
    }

    public float getFinalDuration() {
        return this.FinalDuration;
    }

    public float getFinalPlaybackTime() {
        return this.FinalPlaybackTime;
    }

    public String getFinalQuality() {
        return this.FinalQuality;
    }

    public float getReadyTime() {
        return this.ReadyTime;
    }

    public ResolutionTimes getResolutionTimes() {
        return this.resolutionTimes;
    }

    public String getTransportProtocol() {
        return this.transportProtocol;
    }

    public float getVMOS() {
        return this.VMOS;
    }

    public String getVideoId() {
        return this.VideoId;
    }

    public String getVideoUrl() {
        return this.VideoUrl;
    }

    public boolean isContentAccessed() {
        return this.contentAccessed;
    }

    public boolean isPlaybackAborted() {
        return this.playbackAborted;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAvailableQualityLevels(String availableQualityLevels) {
        this.AvailableQualityLevels = availableQualityLevels;
    }

    public void setAverageVideoResolution(int averageVideoResolution) {
        this.averageVideoResolution = averageVideoResolution;
    }

    public void setContentAccessed(boolean contentAccessed) {
        this.contentAccessed = contentAccessed;
    }

    public void setDuration(float duration) {
        this.Duration = duration;
    }

    public void setFinalDuration(float finalDuration) {
        this.FinalDuration = finalDuration;
    }

    public void setFinalPlaybackTime(float finalPlaybackTime) {
        this.FinalPlaybackTime = finalPlaybackTime;
    }

    public void setFinalQuality(String finalQuality) {
        this.FinalQuality = finalQuality;
    }

    public void setPlaybackAborted(boolean playbackAborted) {
        this.playbackAborted = playbackAborted;
    }

    /**
     * Takes a long but stores a float, which represents whole numbers exactly only up to 16777216;
     * an input of 16777217 is stored as 16777216.0f.
     */
    public void setReadyTime(long readyTime) {
        this.ReadyTime = (float) readyTime;
    }

    public void setResolutionTimes(ResolutionTimes resolutionTimes) {
        this.resolutionTimes = resolutionTimes;
    }

    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public void setVMOS(float VMOS) {
        this.VMOS = VMOS;
    }

    public void setVideoId(String videoId) {
        this.VideoId = videoId;
    }

    public void setVideoUrl(String videoUrl) {
        this.VideoUrl = videoUrl;
    }
}
