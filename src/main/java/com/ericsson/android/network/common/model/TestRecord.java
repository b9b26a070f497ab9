/*
 * Measurement record that pairs a DataSet with start and end times, one location reading and radio
 * snapshots; the radios field is inherited from BaseMeasurement. getTechnology derives the network
 * generation from the DataSet's network type, so setDataSet must be called before it.
 */
package com.ericsson.android.network.common.model;

import com.ericsson.newcommon.model.EnvironmentReading;

import net.lanberio.radio.RadioInfo;
import net.telephony.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class TestRecord extends BaseMeasurement{
    private Long startTime;
    private Long endTime;
    private EnvironmentReading locationData;
    private DataSet dataSet;

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public Long getEndTime() {
        return endTime;
    }

    /**
     * Wraps the single reading in a new list on each call. When no reading was set, the list holds
     * one null.
     */
    public ArrayList<EnvironmentReading> getLocationData() {
        ArrayList<EnvironmentReading> locations=new ArrayList<>();
        locations.add(locationData);
        return locations;
    }

    public Long getStartTime() {
        return startTime;
    }

    @Override
    public String getTechnology() {
        return NetworkUtils.toGeneration(dataSet.getNetworkType());
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setLocationData(EnvironmentReading locationData) {
        this.locationData = locationData;
    }

    public void setRadios(List<RadioInfo> radios) {
        // Copies the given list, so later changes to it do not affect this record. A null list
        // throws NullPointerException.
        this.radios = new ArrayList<>(radios);
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    @Override
    public ArrayList<RadioInfo> getRadios() {
        return radios;
    }
}
