/*
 * Callback contract for throughput tests: each result, a finished result, a change notification
 * carrying two results, and an error paired with its test session.
 */
package com.ericsson.mbbmeasurement.service;

import app.activation.ActivationException;

import com.ericsson.android.network.common.model.ThroughputResult;
import com.ericsson.android.network.common.model.TestSession;

public interface ResultListener {
    void onResult(ThroughputResult throughputResult);

    void onResultFinished(ThroughputResult throughputResult);

    void onResultChanged(ThroughputResult throughputResult, ThroughputResult throughputResult2);

    void onError(ActivationException activationException, TestSession testSession);
}
