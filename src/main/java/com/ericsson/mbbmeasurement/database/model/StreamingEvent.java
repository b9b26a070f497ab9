/*
 * Holds one playback event from a streaming measurement: the playback position as a percentage and
 * as a time, the event name, quality, transport protocol, a timestamp, and the location and radio
 * samples attached to that moment. Each exposed field uses the same snake_case key for Gson and
 * for Avro reflection, so JSON and Avro records share one set of names. The two ratio fields are
 * marked AvroIgnore, so reflected Avro schemas leave them out. Gson skips them only when it is
 * configured to require Expose. ResultMapper.mapStreamingEvents fills instances through the
 * setters.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.avro.reflect.AvroIgnore;
import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class StreamingEvent {

    /**
     * Boxed Float, so an unset value stays null, and Nullable lets Avro write it as a union with
     * null.
     */
    @Expose
    @SerializedName("current_playback_percentage")
    @AvroName("current_playback_percentage")
    @Nullable
    private Float currentPlaybackPercentage;
    @Expose
    @SerializedName("current_playback_time")
    @AvroName("current_playback_time")
    @Nullable
    private Long currentPlaybackTime;
    @Expose
    @SerializedName("event")
    @AvroName("event")
    @Nullable
    private String event;
    @Expose
    @SerializedName("quality")
    @AvroName("quality")
    @Nullable
    private String quality;
    @Expose
    @SerializedName("transport_protocol")
    @AvroName("transport_protocol")
    @Nullable
    private String transportProtocol;
    @Expose
    @SerializedName("time")
    @AvroName("time")
    @Nullable
    private Long time;
    @Expose
    @SerializedName("locations")
    @AvroName("locations")
    @Nullable
    private List<LocationSample> locations;
    @Expose
    @SerializedName("radio")
    @AvroName("radio")
    @Nullable
    private List<RadioSample> radio;
    /**
     * Primitive float: it reads as 0.0 until set and can never be null, unlike the boxed fields
     * above.
     */
    @AvroIgnore
    @Nullable
    private float rebufferRatio;
    @AvroIgnore
    @Nullable
    private float playbackRatio;

    public void setCurrentPlaybackPercentage(Float currentPlaybackPercentage) {
        this.currentPlaybackPercentage = currentPlaybackPercentage;
    }

    public String getEvent() {
        return event;
    }

    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public String getQuality() {
        return quality;
    }

    public List<RadioSample> getRadio() {
        return radio;
    }

    public Long getTime() {
        return time;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    public void setCurrentPlaybackTime(Long currentPlaybackTime) {
        this.currentPlaybackTime = currentPlaybackTime;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public List<LocationSample> getLocations() {
        return locations;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setLocations(List<LocationSample> locations) {
        this.locations = locations;
    }

    public void setRadio(List<RadioSample> radio) {
        this.radio = radio;
    }

    public float getPlaybackRatio() {
        return playbackRatio;
    }

    public void setRebufferRatio(float rebufferRatio) {
        this.rebufferRatio = rebufferRatio;
    }

    public void setPlaybackRatio(float playbackRatio) {
        this.playbackRatio = playbackRatio;
    }
}
