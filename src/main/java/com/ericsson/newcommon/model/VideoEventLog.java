/*
 * Gson-serialized record of one playback event: the event type, quality and bitrates, playback
 * position, coordinates, transport protocol, an optional environment reading and a list of radio
 * snapshots. The constructor takes every scalar field, usually through VideoEventLogBuilder.
 * locationData and radios are attached afterwards through setLocationData, setRadios and addRadio.
 * JSON keys come from SerializedName, so some differ from the field names.
 */
package com.ericsson.newcommon.model;

import net.lanberio.radio.RadioInfo;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class VideoEventLog {
    @SerializedName(value = "timestamp")
    private long timestamp;

    /**
     * Gson writes this enum by constant name (for example PLAYBACK_START), not by the label that
     * VideoEvent.toString returns.
     */
    @SerializedName(value = "event")
    private VideoEvent event;

    @SerializedName(value = "quality")
    private String quality;

    /**
     * bitrate, videoBitrate and audioBitrate are stored separately; nothing here derives any one
     * of them from the others.
     */
    @SerializedName(value = "bitrate")
    private int bitrate;

    @SerializedName(value = "currentPlaybackTime")
    private long currentPlaybackTime;

    @SerializedName(value = "currentPlaybackPercentage")
    private float currentPlaybackPercentage;

    @SerializedName(value = "latitude")
    private double latitude;

    @SerializedName(value = "longitude")
    private double longitude;

    @SerializedName(value = "altitude")
    private double altitude;

    @SerializedName(value = "transportProtocol")
    private String transportProtocol;

    @SerializedName(value = "locationData")
    private EnvironmentReading locationData;

    /**
     * This field appears in JSON as radiosForEvents, not radios.
     */
    @SerializedName(value = "radiosForEvents")
    private ArrayList<RadioInfo> radios;

    /**
     * videoBitrate and audioBitrate have getters but no setters, so their values are fixed at
     * construction.
     */
    @SerializedName(value = "videoBitrate")
    private int videoBitrate;

    @SerializedName(value = "audioBitrate")
    private int audioBitrate;



    /**
     * audioBitrate comes before videoBitrate in this list; both are int, so passing them in the
     * wrong order compiles and silently swaps them.
     */
    public VideoEventLog(
            VideoEvent videoEvent,
            String quality,
            int bitrate,
            long currentPlaybackTime,
            float currentPlaybackPercentage,
            double latitude,
            double longitude,
            double altitude,
            long timestamp,
            String transportProtocol,
            int audioBitrate,
            int videoBitrate
    ) {
        this.event = videoEvent;
        this.quality = quality;
        this.bitrate = bitrate;
        this.currentPlaybackTime = currentPlaybackTime;
        this.currentPlaybackPercentage = currentPlaybackPercentage;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.timestamp = timestamp;
        // radios starts as an empty list rather than null, so addRadio works right after
        // construction; locationData stays null until setLocationData is called.
        this.radios = new ArrayList<>();
        this.setTransportProtocol(transportProtocol);
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
    }

    public void setEvent(VideoEvent event) {
        this.event = event;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getBitrate() {
        return bitrate;
    }

    public float getCurrentPlaybackPercentage() {
        return currentPlaybackPercentage;
    }

    public long getCurrentPlaybackTime() {
        return currentPlaybackTime;
    }

    public VideoEvent getEvent() {
        return event;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Builds a new one-element list on each call. When locationData is null, the list still has
     * size 1 and holds that null.
     */
    public ArrayList<EnvironmentReading> getLocationList() {
        ArrayList<EnvironmentReading> l = new ArrayList<>();
        l.add(locationData);
        return l;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getQuality() {
        return quality;
    }

    /**
     * Returns the list held by this object, not a copy, so a caller that adds to it changes this
     * log.
     */
    public ArrayList<RadioInfo> getRadios() {
        return radios;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    /**
     * locationData and radios are rendered through their own toString, so the output changes with
     * those types.
     */
    @Override
    public String toString() {
        return "VideoEventLog{" +
                "timestamp=" + timestamp +
                ", event=" + event +
                ", quality='" + quality + '\'' +
                ", bitrate=" + bitrate +
                ", currentPlaybackTime=" + currentPlaybackTime +
                ", currentPlaybackPercentage=" + currentPlaybackPercentage +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", transportProtocol='" + transportProtocol + '\'' +
                ", locationData=" + locationData +
                ", radios=" + radios +
                ", videoBitrate=" + videoBitrate +
                ", audioBitrate=" + audioBitrate +
                '}';
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public void setCurrentPlaybackTime(long currentPlaybackTime) {
        this.currentPlaybackTime = currentPlaybackTime;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setCurrentPlaybackPercentage(float currentPlaybackPercentage) {
        this.currentPlaybackPercentage = currentPlaybackPercentage;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setLocationData(EnvironmentReading locationData) {
        this.locationData = locationData;
    }

    /**
     * Stores the caller's list as given; later changes to that list, including addRadio calls
     * here, are visible on both sides.
     */
    public void setRadios(ArrayList<RadioInfo> radios) {
        this.radios = radios;
    }

    /**
     * Appends to whatever list radios currently points at, which needs a non-null list.
     */
    public void addRadio(RadioInfo radio) {
        this.radios.add(radio);
    }
}
