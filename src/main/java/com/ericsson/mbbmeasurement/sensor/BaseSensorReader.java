/*
 * Base for sensor readers, holding the measurement model that each subclass records readings into.
 */
package com.ericsson.mbbmeasurement.sensor;

import com.ericsson.android.network.common.model.BaseMeasurement;

public abstract class BaseSensorReader implements SensorReader {
	protected BaseMeasurement model;
	
	public BaseSensorReader(BaseMeasurement model) {
		this.model = model;
	}

}
