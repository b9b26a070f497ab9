/*
 * Sensor reader that passes pressure readings to its measurement model through addPressure.
 */
package com.ericsson.mbbmeasurement.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.sensor.SensorType;

public class PressureSensorReader extends BaseSensorReader {

	public PressureSensorReader(BaseMeasurement model) {
		super(model);
	}

	@Override
	public void onSensorEvent(SensorEvent sensorEvent) {
		// Only pressure events with at least one value are recorded, and the first value is taken
		// as the reading.
		if (sensorEvent.sensor.getType() == Sensor.TYPE_PRESSURE) {
			if (sensorEvent.values != null && sensorEvent.values.length > 0) {
				model.addPressure(sensorEvent.values[0]);
			}
		}
	}
	
	@Override
	public SensorType getSensorType() {
		return SensorType.PRESSURE;
	}

}
