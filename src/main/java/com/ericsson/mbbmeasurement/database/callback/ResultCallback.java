package com.ericsson.mbbmeasurement.database.callback;

import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;

import java.util.ArrayList;

/**
 * This interface is used to transfer the fetched data by
 * the mentioned methods from below
 */
public interface ResultCallback {

    /**
     * The fetched measurements and the corresponding
     * general infos (with deviceInfos and also appInfos)
     * contained by the measurements from the database
     * @param measurements all the measurements fetched from the database as an ArrayList
     * @param generalInfos all the GeneralInfos fetched from the database as an ArrayList
     */
    void onResult(ArrayList<MeasurementSummary> measurements,ArrayList<GeneralInfo> generalInfos);

    /**
     * The fetched measurements and the corresponding general infos
     * (with deviceInfo and also appInfo) from the database
     * @param measurements all the measurements fetched from the database as an array of measurements
     * @param generalInfos all the GeneralInfos fetched from the database as an array of GeneralInfos
     */
    void onResultArrays(MeasurementSummary[] measurements, GeneralInfo[] generalInfos);
}
