package com.ericsson.mbbmeasurement.testcampaign.listener;

/**
 * Callbacks for one measurement run, from start through update, completion, failure or reset.
 */
public interface MeasurementListener {

    void onMeasurementCompleted(Object result);

    void onMeasurementUpdated(Object result);

    void onMeasurementStarted();

    void onMeasurementFailed(Object result);

    void onMeasurementReset();

}
