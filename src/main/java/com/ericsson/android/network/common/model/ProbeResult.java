/*
 * Holds the result of one probe: server name, test URL, start and end times, a device snapshot,
 * one environment reading and radio data. The technology is derived from the snapshot, so the
 * snapshot must be set first.
 */
package com.ericsson.android.network.common.model;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.newcommon.model.EnvironmentReading;
import net.lanberio.radio.RadioInfo;
import net.telephony.NetworkUtils;

/**
 * The probe command result.
 * 
 */
public class ProbeResult extends BaseMeasurement {

	@Override
	public String getTechnology() {
		// The snapshot must already be set, since its network type name from getDeviceName is
		// mapped to a generation here.
		return NetworkUtils.toGeneration(snapshot.getDeviceName());
	}
	
    String serverName;
    DeviceSnapshot snapshot;
    String testUrl;
    private EnvironmentReading location;
    long startMillis;
    long endMillis;
    
    public void setServerName(String name) {
        serverName = name;
    }

    public String getServerName() {
        return serverName;
    }

    public DeviceSnapshot getSnapshot() {
        return snapshot;
    }

    public String getTestUrl() {
        return testUrl;
    }
    
	public long getEndTime() {
		return endMillis;
	}

	/**
	 * Wraps the single stored reading in a new list on each call, so the list has one entry even
	 * before setLocationData has run, and that entry is then null.
	 */
	public List<EnvironmentReading> getLocationData() {
		List<EnvironmentReading> locations = new ArrayList<EnvironmentReading>();
		locations.add(location);
		return locations;
	}

	public long getStartTime() {
		return startMillis;
	}

	public void setEndTime(long endTime) {
		endMillis = endTime;
	}

	public void setLocationData(EnvironmentReading locations2) {
		location = locations2;
	}

	/**
	 * Copies into a new list, so later changes to the caller's list are not seen.
	 */
	public void setRadios(List<RadioInfo> radios2) {
		radios = new ArrayList<RadioInfo>();
		radios.addAll(radios2);
	}

	public void setStartTime(long startTime) {
		startMillis = startTime;
	}

    public void setSnapshot(DeviceSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public void setTestUrl(String url) {
        testUrl = url;
	}

	@Override
	public ArrayList<RadioInfo> getRadios() {
		return radios;
	}
	
}
