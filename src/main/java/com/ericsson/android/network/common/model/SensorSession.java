/*
 * Holds a list of media metadata readings together with device info, one environment reading,
 * start and end times and radio data. The technology comes from the network type in the device
 * info. Both last-reading accessors look at the final entry of the readings list.
 */
package com.ericsson.android.network.common.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.MediaMetadata;
import net.lanberio.radio.RadioInfo;
import net.telephony.NetworkUtils;

/**
 * Represents data gathered from entries created in the sensor data assessment.
 */
public class SensorSession extends BaseMeasurement {

	private ArrayList<MediaMetadata> readings;
	private EnvironmentReading location;
	private DataSet deviceInfo;
	private Long startTime;
	private Long endTime;

	public SensorSession(Context context) {
		deviceInfo = new DataSet(context);
	}

	/**
	 * Keeps the caller's list itself, so changes the caller makes later show through getReadings
	 * and both last-reading accessors.
	 */
	public void setReadings(ArrayList<MediaMetadata> data) {
		readings = data;
	}
	/**
	 * Returns the frame rate of the last reading, or null when no readings list is set or it is
	 * empty.
	 */
	public Float getLastReadingValue() {
		Float rec = null;
		if(readings != null && readings.size() > 0) {
			rec = readings.get(readings.size() - 1).getFrameRate();
		}
		return rec;
	}

	public DataSet getDeviceInfo() {
		return deviceInfo;
	}

	public ArrayList<MediaMetadata> getReadings() {
		return readings;
	}
	
	public MediaMetadata getLastReading() {
		MediaMetadata rec = null;
		if(readings != null && readings.size() > 0) {
			rec = readings.get(readings.size() - 1);
		}
		return rec;
	}

	public Long getEndTime() {
		return endTime;
	}

	/**
	 * Builds a fresh one-entry list on each call, and that entry is null until setLocationData has
	 * run.
	 */
	public ArrayList<EnvironmentReading> getLocationData() {
		ArrayList<EnvironmentReading> locations = new ArrayList<EnvironmentReading>();
		locations.add(location);
		return locations;
	}

	public Long getStartTime() {
		return startTime;
	}

	@Override
	public String getTechnology() {
		return NetworkUtils.toGeneration(deviceInfo.getNetworkType());
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public void setLocationData(EnvironmentReading locations2) {
		location = locations2;
	}

	/**
	 * Copies into a new list, so later changes to the caller's list are not seen; a null argument
	 * throws from addAll.
	 */
	public void setRadios(List<RadioInfo> radios2) {
		radios = new ArrayList<RadioInfo>();
		radios.addAll(radios2);
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Replacing the device info also changes what getTechnology reports.
	 */
	public void setDeviceInfo(DataSet deviceInfo2) {
		deviceInfo = deviceInfo2;
	}

	@Override
	public ArrayList<RadioInfo> getRadios() {
		return radios;
	}

}
