/*
 * Mutable record that Gson writes with the keys reason, timestamp, radio and location. The
 * location key holds an EnvironmentReading rather than a raw Location. Every field starts as null
 * or zero and is filled through its setter.
 */
package com.ericsson.newcommon.model;

import net.lanberio.radio.RadioInfo;
import com.google.gson.annotations.SerializedName;

/**
 * A location log entry with radio data, a timestamp and the reason it was recorded
 */
public class LocationReport {
    @SerializedName(value = "reason")
    private ReportReason reason;

    @SerializedName(value = "timestamp")
    private long timestamp;

    @SerializedName(value = "radio")
    private RadioInfo radio;

    @SerializedName(value = "location")
    private EnvironmentReading location;


    public void setReason(ReportReason reason) {
        this.reason = reason;
    }

    public RadioInfo getRadio() {
        return radio;
    }

    public ReportReason getReason() {
        return reason;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public EnvironmentReading getLocation() {
        return location;
    }

    public void setLocation(EnvironmentReading location) {
        this.location = location;
    }

    public void setRadio(RadioInfo radio) {
        this.radio = radio;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The constants carry no SerializedName, so Gson writes their constant names (such as TIMER),
     * not the lowercase strings that getValue returns.
     */
    public enum ReportReason {
        LOCATION("location"),
        TIMER("timer");

        String value;

        ReportReason(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
