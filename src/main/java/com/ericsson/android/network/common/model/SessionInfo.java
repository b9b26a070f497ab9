/*
 * Read-only view of a measurement session: its throughput results, network technology, start, end
 * and device times, background flag, test campaign name and ID, location readings and radio
 * snapshots.
 */
package com.ericsson.android.network.common.model;

import com.ericsson.newcommon.model.EnvironmentReading;

import net.lanberio.radio.RadioInfo;

import java.util.ArrayList;

public interface SessionInfo {

    ArrayList<ThroughputResult> getResults();

    String getTechnology();

    long getStartTime();

    long getDeviceTime();

    long getEndTime();

    boolean isBackground();

    String getTestCampaignName();

    String getTestCampaignId();

    ArrayList<EnvironmentReading> getLocationData();

    ArrayList<RadioInfo> getRadios();
}
