/*
 * Holds one location fix: coordinates, altitude, pressure, temperature, accuracy, speed, bearing,
 * provider and time. Each is a boxed type, so a reading the source did not supply can stay null.
 * The object is filled through setters and written out by Gson and Avro under the short keys in
 * the annotations, such as lat, lon and loc_provider.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

/**
 * Represents a geographic location.
 */
public class LocationSample {

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Altitude, pressure, temperature, speed and bearing have setters but no getters, so their
     * values leave the object only through field-based serialization.
     */
    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setPressure(Float pressure) {
        this.pressure = pressure;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public String getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    /**
     * Latitude and longitude are Doubles, while pressure, temperature, accuracy, speed and bearing
     * are Floats. These Java types set the numeric width each value gets when serialized.
     */
    @Expose
    @SerializedName("lat")
    @AvroName("lat")
    @Nullable
    private Double latitude;

    @Expose
    @SerializedName("lon")
    @AvroName("lon")
    @Nullable
    private Double longitude;

    @Expose
    @SerializedName("alt")
    @AvroName("alt")
    @Nullable
    private Double altitude;

    @Expose
    @SerializedName("pressure")
    @AvroName("pressure")
    @Nullable
    private Float pressure;

    @Expose
    @SerializedName("temperature")
    @AvroName("temperature")
    @Nullable
    private Float temperature;

    @Expose
    @SerializedName("accuracy")
    @AvroName("accuracy")
    @Nullable
    private Float accuracy;

    @Expose
    @SerializedName("speed")
    @AvroName("speed")
    @Nullable
    private Float speed;

    @Expose
    @SerializedName("bearing")
    @AvroName("bearing")
    @Nullable
    private Float bearing;

    @Expose
    @SerializedName("loc_provider")
    @AvroName("loc_provider")
    @Nullable
    private String locationProvider;

    /**
     * A boxed Long, so an absent timestamp stays null instead of 0. getTime returns it as is, and
     * unboxing a null into a long throws NullPointerException.
     */
    @Expose
    @SerializedName("time")
    @AvroName("time")
    @Nullable
    private Long time;
}
