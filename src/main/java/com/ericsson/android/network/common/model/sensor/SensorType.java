package com.ericsson.android.network.common.model.sensor;

import android.hardware.Sensor;

/**
 * The environmental sensors the sensor readers sample, each with its Android sensor type.
 */
public enum SensorType {
    PRESSURE(Sensor.TYPE_PRESSURE),
    LIGHT(Sensor.TYPE_LIGHT),
    AMBIENT_TEMPERATURE(Sensor.TYPE_AMBIENT_TEMPERATURE),
    RELATIVE_HUMIDITY(Sensor.TYPE_RELATIVE_HUMIDITY);

    /**
     * A Sensor.TYPE_ constant, the int the platform's SensorManager takes to look up a sensor.
     */
    private final int androidType;

    SensorType(int androidType) {
        this.androidType = androidType;
    }

    public int getAndroidType() {
        return androidType;
    }
}
