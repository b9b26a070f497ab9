package com.ericsson.mbbmeasurement.database.model;

import c.c.b.z.a_2;
import c.c.b.z.c_2;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

/**
 * Represents a geographic location.
 */
public class LocationSample {

    /**
     * Each field is boxed and nullable, so fields never set are written as null.
     */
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
     * Altitude, pressure, temperature, speed and bearing have setters only; they are read only
     * when serialized.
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
     * Latitude and longitude are written under the short keys "lat" and "lon".
     */
    @a_2
    @c_2("lat")
    @AvroName("lat")
    @Nullable
    private Double latitude;

    @a_2
    @c_2("lon")
    @AvroName("lon")
    @Nullable
    private Double longitude;

    @a_2
    @c_2("alt")
    @AvroName("alt")
    @Nullable
    private Double altitude;

    @a_2
    @c_2("pressure")
    @AvroName("pressure")
    @Nullable
    private Float pressure;

    @a_2
    @c_2("temperature")
    @AvroName("temperature")
    @Nullable
    private Float temperature;

    @a_2
    @c_2("accuracy")
    @AvroName("accuracy")
    @Nullable
    private Float accuracy;

    @a_2
    @c_2("speed")
    @AvroName("speed")
    @Nullable
    private Float speed;

    @a_2
    @c_2("bearing")
    @AvroName("bearing")
    @Nullable
    private Float bearing;

    /**
     * The provider is serialized as "loc_provider".
     */
    @a_2
    @c_2("loc_provider")
    @AvroName("loc_provider")
    @Nullable
    private String locationProvider;

    @a_2
    @c_2("time")
    @AvroName("time")
    @Nullable
    private Long time;
}
