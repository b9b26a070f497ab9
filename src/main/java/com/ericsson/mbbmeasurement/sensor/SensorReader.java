/*
 * Contract for a reader: it names one sensor type and receives sensor events.
 */
package com.ericsson.mbbmeasurement.sensor;

import android.hardware.SensorEvent;

import com.ericsson.android.network.common.model.sensor.SensorType;

public interface SensorReader {
	void onSensorEvent(SensorEvent sensorEvent);
	
	SensorType getSensorType();
}
