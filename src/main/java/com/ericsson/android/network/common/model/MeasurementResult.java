/*
 * Holds a device info set, a growing list of environment readings and radio data for one
 * measurement, with the technology derived from the device info's network type.
 */
package com.ericsson.android.network.common.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.newcommon.model.EnvironmentReading;
import net.lanberio.radio.RadioInfo;
import net.telephony.NetworkUtils;

/**
 * Represents technical data information.
 */
public class MeasurementResult extends NetworkSession {

	private DataSet deviceInfo;
	private ArrayList<EnvironmentReading> locations;

	public MeasurementResult(Context context) {
		deviceInfo = new DataSet(context);
		locations = new ArrayList<EnvironmentReading>();
	}

	/**
	 * Replaces the device info built in the constructor, and getTechnology reads the new one from
	 * then on.
	 */
	public void setState(DataSet deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	@Override
	public DataSet getDataSet() {
		return deviceInfo;
	}

	@Override
	public ArrayList<EnvironmentReading> getLocationData() {
		return locations;
	}

	/**
	 * Network technology derived from the device info.
	 * 
	 * @return a string value of the connection technology
	 */
	@Override
	public String getTechnology() {
		return NetworkUtils.toGeneration(deviceInfo.getNetworkType());
	}

	public void setLocationData(EnvironmentReading locations2) {
		// Null readings are ignored, and each non-null one is appended without replacing an
		// earlier one.
		if(locations2!=null&&locations!=null) {
			this.locations .add(locations2);
		}
	}

	public void setRadios(List<RadioInfo> radios2) {
		// Copies into a new list, so changes the caller makes to its list afterwards do not show
		// here.
		radios = new ArrayList<RadioInfo>();
		radios.addAll(radios2);
	}

	@Override
	public ArrayList<RadioInfo> getRadios() {
		return radios;
	}

}
