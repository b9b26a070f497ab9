/*
 * Shares one sensor dispatcher across the app: getInstance creates it on the first call and
 * returns it afterwards. The dispatcher keeps a list of readers and the set of sensor types it has
 * registered with the SensorManager. A hardware sensor is registered when the first reader of its
 * type arrives and unregistered when the last one leaves. Every accepted event is passed to every
 * reader, and each reader decides whether the event is its own.
 */
package com.ericsson.mbbmeasurement.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.activation.DebugLog;

import com.ericsson.android.network.common.model.sensor.SensorType;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SensorHub {
	private static SensorDispatcher instance;
	
	public static class SensorDispatcher implements SensorEventListener {
		/**
		 * The value is in microseconds, so sensors are asked for a sample about every 7.5 seconds.
		 */
		private static final int SAMPLING_PERIOD_US = 7500000;
		private Context context;
        private List<SensorReader> listeners;
        private Set<SensorType> attachedTypes;
		private SensorManager sensorManager;
	
		public SensorDispatcher(Context context) {
			this.context = context;
			this.listeners = new LinkedList<SensorReader>();
			this.attachedTypes = new HashSet<>();
			this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if (this.sensorManager == null) {
				DebugLog.log(SensorDispatcher.this, "Sensor manager not available");
			}
		}
		
		private boolean isOnlyListenerOfType(SensorReader sensorReader) {
			SensorType type = sensorReader.getSensorType();
			// A lone listener is the only one of its type. Otherwise, with two light readers and
			// one pressure reader, removing a light reader counts 2 and keeps the sensor; removing
			// the last light reader counts 1 and detaches it.
			if (listeners.size() == 1) {
				return true;
			} else {
				int count = 0;
				for(SensorReader reader: listeners) {
					if (reader.getSensorType().equals(type)) {
						count++;
					}
				}
				return count == 1;
			}
		}
		
		public void addListener(SensorReader sensorReader) {
			SensorType sensorType = sensorReader.getSensorType();
			if (!attachedTypes.contains(sensorType)) {
				// If the sensor cannot be attached, the reader is dropped and the type stays
				// unattached, so a later add tries again.
				if (attachSensor(sensorReader.getSensorType())) {
					listeners.add(sensorReader);
					attachedTypes.add(sensorType);
				}
			} else {
				// The type is already registered, so the reader just joins the list; the same
				// reader added twice appears twice.
				listeners.add(sensorReader);
			}
		}
		
		public void removeListener(SensorReader sensorReader) {
			
			if (listeners.contains(sensorReader)) {
				// The count runs before removal, so a result of 1 means this reader is the last of
				// its type.
				if (isOnlyListenerOfType(sensorReader)) {
					detachSensor(sensorReader.getSensorType());
					attachedTypes.remove(sensorReader.getSensorType());
				}
				listeners.remove(sensorReader);
			}
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Events with unreliable accuracy are filtered out
			if (event.accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
				try {
					for (SensorReader listener : listeners) {
						listener.onSensorEvent(event);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// not used
		}
	
		public void addListeners(SensorReader[] sensorReaders) {
			for(SensorReader reader: sensorReaders) {
				addListener(reader);
			}
		}
		
		public void removeListeners(SensorReader[] sensorReaders) {
			for(SensorReader reader: sensorReaders) {
				removeListener(reader);
			}
		}
	
		private boolean attachSensor(SensorType sensorType) {
			DebugLog.log(this, "Attaching listener of type: " + sensorType);
			int sensorTypeId = sensorType.getAndroidType();
			boolean success = false;
			Sensor sensor = sensorManager.getDefaultSensor(sensorTypeId);
			if (sensor != null) {
				success = sensorManager.registerListener(SensorDispatcher.this, sensor, SAMPLING_PERIOD_US);
			} else {
				DebugLog.log(this, String.format("Sensor of type %s not found while attaching it", sensorType));
			}
			return success;
		}
		
		private void detachSensor(SensorType sensorType) {
			DebugLog.log(this, "Detaching listener of type: " + sensorType);
			int sensorTypeId = sensorType.getAndroidType();
			Sensor sensor = sensorManager.getDefaultSensor(sensorTypeId);
			if (sensor != null) {
				sensorManager.unregisterListener(SensorDispatcher.this, sensor);
			} else {
				DebugLog.log(this, String.format("Sensor of type %s not found while detaching it", sensorType));
			}
		}
	}
	
	public static SensorDispatcher getInstance(Context context) {
		// The context from the first call is kept, and contexts passed in later calls are ignored.
		if (instance == null) {
	    	   instance = new SensorDispatcher(context);
		}
		return instance;
	}

}
