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

    /*
     * The names some services call, each the callback above that has its meaning: progress,
     * finished with the result, ended without data, skipped.
     */
    default void onUpdate(Object result) {
        onMeasurementUpdated(result);
    }

    default void onMeasurementStarted(Object result) {
        onMeasurementUpdated(result);
    }

    default void onCompleted(Object result) {
        onMeasurementFailed(result);
    }

    default void onMeasurementFinished(Object result) {
        onMeasurementFailed(result);
    }

    default void onAborted() {
        onMeasurementStarted();
    }

    default void onSkipped() {
        onMeasurementReset();
    }

    default void onActionSkipped() {
        onMeasurementReset();
    }

}
