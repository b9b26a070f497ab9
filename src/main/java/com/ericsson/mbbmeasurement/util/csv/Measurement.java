/*
 * Holds one named measurement, with its value as a string plus start time, end time, interval and
 * id as longs. It converts to and from a flat JSON object with the keys name, value, startTime,
 * endTime, interval and id. fromJson and toJson return null instead of throwing when org.json
 * raises JSONException. equals and hashCode cover all six fields, so mutating an instance while a
 * hash-based collection holds it changes its hash.
 */
package com.ericsson.mbbmeasurement.util.csv;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named measurement value with start, end, interval and id, convertible to and from json
 */
public class Measurement {
    protected String name;
    protected String value;
    protected long startTime;
    protected long endTime;
    protected long interval;
    protected long id;

    public Measurement(String name, String value, long startTime, long endTime, long interval, long id) {
        this.name = name;
        this.value = value;
        this.startTime = startTime;
        this.endTime = endTime;
        this.interval = interval;
        this.id = id;
    }

    /**
     * Missing keys fall back to optString's "" and optLong's 0, so {"name":"rx"} yields value ""
     * and all four numbers 0; only text that does not parse as a JSON object gives null.
     */
    static public Measurement fromJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String name1 = json.optString("name");
            String value1 = json.optString("value");
            Long startTime1 = json.optLong("startTime");
            Long endTime1 = json.optLong("endTime");
            Long interval1 = json.optLong("interval");
            Long id1 = json.optLong("id");
            return new Measurement(name1, value1, startTime1, endTime1, interval1, id1);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // Measurement, even when all fields match.
        if (obj == null || Measurement.class != obj.getClass()) {
            return false;
        }
        Measurement that = (Measurement) obj;
        return startTime == that.startTime && endTime == that.endTime && interval == that.interval && id == that.id && Objects.equals(name, that.name) && Objects.equals(value, that.value);
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null name or value is left
            // out and reads back through fromJson as "".
            json.put("name", name);
            json.put("value", value);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("interval", interval);
            json.put("id", id);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares; both need updating together when a
        // field is added.
        return Objects.hash(name, value, startTime, endTime, interval, id);
    }

    public long getEndTime() {
        return endTime;
    }

    public long getId() {
        return id;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
