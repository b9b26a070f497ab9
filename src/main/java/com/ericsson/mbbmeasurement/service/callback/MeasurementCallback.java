package com.ericsson.mbbmeasurement.service.callback;

import app.activation.ActivationException;

/**
 * What a page's measurement script reports through its JavaScript interface: the finished result,
 * a failure, and each update on the way.
 */
public interface MeasurementCallback {

    /**
     * The result is varargs, so a script can report several values in one call.
     */
    void onCompleted(Object... result);

    void onFailed(ActivationException e, Object result);

    void onUpdated(Object result);
}
