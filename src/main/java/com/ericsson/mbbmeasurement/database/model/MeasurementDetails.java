/*
 * Holds one measurement's start and end time, timezone offset, call duration and call end type,
 * together with lists of location and radio samples and a second pair of lists for automotive
 * samples. The class is a plain bean with a getter and setter for each field. measurementId and
 * kind have no Expose or SerializedName and are skipped by Avro, so they stay local. The remaining
 * fields are serialized under the snake_case names in their annotations.
 */
package com.ericsson.mbbmeasurement.database.model;

import androidx.room.Ignore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.avro.reflect.AvroIgnore;
import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

/**
 * This POJO is used to store Radio Information and Location Information
 * as well as information regarding phone call.
 */
public class MeasurementDetails {

    /* Setters and Getters */

    public Integer getTimezone() {
        return timezone;
    }

    public void setTimezone(Integer timezone) {
        this.timezone = timezone;
    }

    public Long getMeasurementId() {
        return measurementId;
    }

    public void setMeasurementId(Long measurementId) {
        this.measurementId = measurementId;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this object's data.
     * setLocations likewise keeps the caller's list rather than a copy.
     */
    public List<LocationSample> getLocations() {
        return locations;
    }

    public List<RadioSample> getRadio() {
        return radio;
    }

    public void setRadio(List<RadioSample> radio) {
        this.radio = radio;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(Long callDuration) {
        this.callDuration = callDuration;
    }

    public String getCallEndType() {
        return callEndType;
    }

    public void setCallEndType(String callEndType) {
        this.callEndType = callEndType;
    }

    public void setLocations(List<LocationSample> locations) {
        this.locations = locations;
    }

    public List<LocationSample> getLocationsAutomotive() {
        return locationsAutomotive;
    }

    public void setLocationsAutomotive(List<LocationSample> locationsAutomotive) {
        this.locationsAutomotive = locationsAutomotive;
    }

    public List<RadioSample> getRadioAutomotive() {
        return radioAutomotive;
    }

    public void setRadioAutomotive(List<RadioSample> radioAutomotive) {
        this.radioAutomotive = radioAutomotive;
    }

    /**
     * Without Expose, Gson instances that include only exposed fields leave this out, and
     * AvroIgnore drops it from the Avro record. kind below is treated the same way.
     */
    @AvroIgnore
    @Nullable
    private Long measurementId;

    @AvroIgnore
    @Nullable
    private String kind;

    @Expose
    @SerializedName("start_time")
    @AvroName("start_time")
    @Nullable
    private Long startTime;

    @Expose
    @SerializedName("end_time")
    @AvroName("end_time")
    @Nullable
    private Long endTime;

    /**
     * A boxed Integer, so a missing offset stays null, and unboxing it into an int would throw.
     */
    @Expose
    @SerializedName("tz")
    @AvroName("tz")
    @Nullable
    private Integer timezone;

    @Expose
    @SerializedName("call_duration")
    @AvroName("call_duration")
    @Nullable
    private Long callDuration;

    @Expose
    @SerializedName("call_end_type")
    @AvroName("call_end_type")
    @Nullable
    private String callEndType;

    /**
     * Room's Ignore keeps locations and radio out of any Room mapping of this class, but both are
     * still exposed to Gson and Avro. The two automotive lists below carry no Ignore.
     */
    @Expose
    @SerializedName("locations")
    @AvroName("locations")
    @Nullable
    @Ignore
    private List<LocationSample> locations;

    @Expose
    @SerializedName("radio")
    @AvroName("radio")
    @Nullable
    @Ignore
    private List<RadioSample> radio;

    /**
     * A separate list serialized under its own key, so automotive fixes and ordinary fixes are
     * written as two series rather than one.
     */
    @Expose
    @SerializedName("locations_automotive")
    @AvroName("locations_automotive")
    @Nullable
    private List<LocationSample> locationsAutomotive;

    @Expose
    @SerializedName("radio_automotive")
    @AvroName("radio_automotive")
    @Nullable
    private List<RadioSample> radioAutomotive;

}
