/*
 * Sensor reader that forwards ambient temperature readings to its measurement model through
 * addTemperature.
 */
package com.ericsson.mbbmeasurement.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.sensor.SensorType;

public class AmbientTemperatureSensorReader extends BaseSensorReader {

	public AmbientTemperatureSensorReader(BaseMeasurement model) {
		super(model);
	}

	@Override
	public void onSensorEvent(SensorEvent sensorEvent) {
		// The dispatcher passes every event to every reader, so events from other sensor types are
		// ignored here. An empty values array is also skipped.
		if (sensorEvent.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
			// ambient temp in degrees celsius
			if (sensorEvent.values != null && sensorEvent.values.length > 0) {
				model.addTemperature(sensorEvent.values[0]);
			}
		}
	}
	
	@Override
	public SensorType getSensorType() {
		return SensorType.AMBIENT_TEMPERATURE;
	}

}
