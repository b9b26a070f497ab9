/*
 * Groups the five throughput results of one test run with device info, a technology name,
 * environment readings and radio samples. The constructor creates the results, builds the device
 * info and technology from the context, and sets the finished flag. Results are handed out in list
 * order: getActiveResult returns the first one not yet finished and finishActiveResult marks it,
 * so repeated calls walk through the list until hasActiveResult turns false.
 */
package com.ericsson.android.network.common.model;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import com.ericsson.newcommon.model.EnvironmentReading;
import net.lanberio.radio.RadioInfo;
import net.telephony.NetworkUtils;

/**
 * Represents a test session holding a throughput result for each test type.
 */
public class TestSession extends BaseMeasurement implements SessionInfo {

	private long endTime;
	private long startTime;
	private DataSet deviceInfo;
	private ArrayList<EnvironmentReading> locations;
	private ArrayList<ThroughputResult> results;
	private String technology;
	private boolean finished;

	public TestSession(Context context, boolean timeSpansExperiment) {
		initResults();
		initialize(context);
		setFinished(timeSpansExperiment);
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public DataSet getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Returns null once every result is finished, or when the list given to setResults is empty.
	 */
	public ThroughputResult getActiveResult() {
		for (ThroughputResult result : results) {
			if(!result.isFinished()) {
				return result;
			}
		}
		return null;
	}

	public boolean hasActiveResult() {
		return !(getActiveResult()==null);
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Marks the first unfinished result as finished.
	 */
	public void finishActiveResult() {
		for (ThroughputResult result : results) {
			if(!result.isFinished()) {
				result.setFinished(true);
				break;
			}
		}
	}

	/**
	 * Stores the display name and id of the default time zone in the device info.
	 */
	public void recordTimeZone() {
		// Calendar.getInstance uses the default time zone, so this records the zone in effect at
		// the time of the call, both by display name and by id.
		TimeZone tz = Calendar.getInstance().getTimeZone();
		deviceInfo.setDeviceTimeZoneName(tz.getDisplayName());
		deviceInfo.setDeviceTimeZoneId(tz.getID());

	}

	@Override
	public long getDeviceTime() {
		return deviceTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	@Override
	public ArrayList<EnvironmentReading> getLocationData() {
		return locations;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public String getTechnology() {
		return technology;
	}

	/**
	 * Creates a result for each test type.
	 */
	public void initResults() {
		results = new ArrayList<ThroughputResult>();
		// List order decides the order in which getActiveResult hands results out: type 1 first,
		// then 0, 2, 3 and 4.
		results.add(new ThroughputResult(1));
		results.add(new ThroughputResult(0));
		results.add(new ThroughputResult(2));
		results.add(new ThroughputResult(3));
		results.add(new ThroughputResult(4));
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setLocationData(EnvironmentReading locations2) {
		if(locations2!=null) {
			this.locations.add(locations2);
		}
	}

	/**
	 * Copies into a fresh list, so later changes to the caller's list do not show here; a null
	 * argument throws from addAll.
	 */
	public void setRadios(List<RadioInfo> radios2) {
		radios = new ArrayList<RadioInfo>();
		radios.addAll(radios2);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTechnology(String network) {
		technology = network;
	}
	
	public void addLocation(Location locations2) {
		if(locations2!=null) {
			// With exactly one reading stored, the new one replaces it, so a list filled only
			// through this method keeps just the latest reading; with zero or several readings it
			// is appended. Each reading takes the newest temperature and pressure, or null when
			// none was recorded.
			if(locations.size() == 1) {
				locations.set(0, new EnvironmentReading(locations2, getTemperatureValue(), getPressureValue()));
			} else {
				locations.add(new EnvironmentReading(locations2, getTemperatureValue(), getPressureValue()));
			}
		}
		
	}

	@Override
	public ArrayList<RadioInfo> getRadios() {
		return radios;
	}
	
	/**
	 * Retrieves every throughput result of the session.
	 * 
	 * @return the list of results
	 */
	@Override
	public ArrayList<ThroughputResult> getResults() {
		return results;
	}

	public void setResults(ArrayList<ThroughputResult> results) {
		this.results = results;
	}

	public void setDeviceTime(long deviceTime) {
		this.deviceTime = deviceTime;
	}

	/**
	 * Sets up the device info, the technology and the location list.
	 * 
	 * @param context
	 *            the context used to read device information
	 */
	private void initialize(Context context) {
		deviceInfo = new DataSet(context);
		// The technology starts as the network type name read from the context at construction and
		// can later be replaced with setTechnology.
		setTechnology(NetworkUtils.getNetworkTypeName(context));
		locations = new ArrayList<>();
	}
}
