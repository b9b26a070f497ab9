/*
 * Sensor reader that passes relative humidity readings to its measurement model through
 * addHumidity.
 */
package com.ericsson.mbbmeasurement.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.sensor.SensorType;

public class HumiditySensorReader extends BaseSensorReader {
	
	public HumiditySensorReader(BaseMeasurement model) {
		super(model);
		
	}
	
	@Override
	public void onSensorEvent(SensorEvent sensorEvent) {
		// Events of other sensor types are dropped, and only the first value is used, when one is
		// present.
		if (sensorEvent.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
			if (sensorEvent.values != null && sensorEvent.values.length > 0) {
				model.addHumidity(sensorEvent.values[0]);

			}
		}

	}
	
	@Override
	public SensorType getSensorType() {
		return SensorType.RELATIVE_HUMIDITY;
	}

}
