/*
 * Holds one set of non-radio values for reporting, such as sensor readings, timing, radio type,
 * cell id, signal strength and carrier. Each value is a boxed type that stays null until its
 * setter is called. The device name is not stored: it is read from NetworkUtils with the held
 * context on every call.
 */
package com.ericsson.android.network.common.model;

import android.content.Context;

import net.telephony.NetworkUtils;

/**
 * Stores non-radio data captured for reporting.
 * 
 */
public class DeviceSnapshot {

    /**
     * These fields are package-private, so classes in this package can read and write them without
     * going through the setters.
     */
    Float pressure;
    Float light;
    Float humidity;
    Long timestamp;
    Long duration;
    String radioType;
    Integer cellId;
    Integer signalStrength;
    String carrier;

	/**
	 * Marked transient, so Java serialization skips the context, and a deserialized object has
	 * none left for getDeviceName.
	 */
	transient Context context;

	public DeviceSnapshot(Context context) {
		this.context=context;
	}
    
    public Float getPressure() {
        return pressure;
    }

    public Float getLight() {
        return light;
    }

    public Float getHumidity() {
        return humidity;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getDuration() {
        return duration;
    }

    public String getDeviceName() {
        // Returns the network type name from NetworkUtils, looked up afresh on each call, so it
        // follows the current network rather than a captured value.
        String deviceName = NetworkUtils.getNetworkTypeName(context);
        return deviceName;
    }

    public String getRadioType() {
        return radioType;
    }

    public Integer getCellId() {
        return cellId;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setPressure(Float pressureValue) {
        pressure = pressureValue;
    }

    public void setLight(Float lightValue) {
        light = lightValue;
    }

    public void setHumidity(Float humidityValue) {
        humidity = humidityValue;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setRadioType(String radio) {
        radioType = radio;
    }

    public void setCellId(Integer cellId) {
        this.cellId = cellId;
    }

    public void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setCarrier(String operator) {
        carrier = operator;
    }
}
