/*
 * Gathers the scalar fields of a VideoEventLog through chained setters, and build() hands them to
 * the VideoEventLog constructor. Fields never set pass through as Java defaults: null for event,
 * quality and transportProtocol, and zero for the numbers. Each build() call makes a new log from
 * the current values, so one builder can produce several logs that share settings. locationData
 * and radios are not covered here and must be set on the result.
 */
package com.ericsson.newcommon.model;

/**
 * Builds VideoEventLog instances.
 */
public class VideoEventLogBuilder {
    /**
     * These fields mirror the VideoEventLog constructor parameters; no setter validates its value.
     */
    private VideoEvent event;
    private String quality;
    private int bitrate;
    private long currentPlaybackTime;
    private float currentPlaybackPercentage;
    private double latitude;
    private double longitude;
    private double altitude;
    private long timestamp;
    private String transportProtocol;
    private int audioBitrate;
    private int videoBitrate;

    public VideoEventLogBuilder setAltitude(double altitude) {
        this.altitude = altitude;
        return this;
    }

    public VideoEventLogBuilder setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
        return this;
    }

    public VideoEventLogBuilder setCurrentPlaybackPercentage(float currentPlaybackPercentage) {
        this.currentPlaybackPercentage = currentPlaybackPercentage;
        return this;
    }

    public VideoEventLogBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }


    public VideoEventLogBuilder setEvent(VideoEvent event) {
        this.event = event;
        return this;
    }

    public VideoEventLogBuilder setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public VideoEventLogBuilder setCurrentPlaybackTime(long currentPlaybackTime) {
        this.currentPlaybackTime = currentPlaybackTime;
        return this;
    }

    public VideoEventLogBuilder setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public VideoEventLogBuilder setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public VideoEventLogBuilder setQuality(String quality) {
        this.quality = quality;
        return this;
    }

    /**
     * Arguments must follow the constructor order, where audioBitrate precedes videoBitrate; after
     * setAudioBitrate(128) and setVideoBitrate(2000), the log reports getAudioBitrate() as 128.
     */
    public VideoEventLog build() {
        return new VideoEventLog(
                event, quality, bitrate,
                currentPlaybackTime, currentPlaybackPercentage,
                latitude, longitude, altitude, timestamp,
                transportProtocol, audioBitrate, videoBitrate);
    }

    public VideoEventLogBuilder setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
        return this;
    }

    public VideoEventLogBuilder setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
        return this;
    }
}
