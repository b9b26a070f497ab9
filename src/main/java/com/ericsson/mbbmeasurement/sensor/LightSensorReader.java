/*
 * Sensor reader that passes ambient light readings to its measurement model through addLight.
 */
package com.ericsson.mbbmeasurement.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.sensor.SensorType;

public class LightSensorReader extends BaseSensorReader {

	public LightSensorReader(BaseMeasurement model) {
		super(model);
	}

	@Override
	public void onSensorEvent(SensorEvent sensorEvent) {

		if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
			if (sensorEvent.values != null && sensorEvent.values.length > 0) {
				
				// Any exception from addLight is swallowed, so a failing model call never reaches
				// the dispatcher's loop.
				try {
					model.addLight(sensorEvent.values[0]);
				} catch (Exception e) {

				}
			}
		}
	}
	
	@Override
	public SensorType getSensorType() {
		return SensorType.LIGHT;
	}

}
