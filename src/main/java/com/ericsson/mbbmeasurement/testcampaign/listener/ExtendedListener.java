/*
 * Extends MeasurementListener with two callbacks: one for a finished test, with an
 * ActivationException and the TestSession, and one for a current and a target throughput result.
 */
package com.ericsson.mbbmeasurement.testcampaign.listener;

import app.activation.ActivationException;
import com.ericsson.android.network.common.model.TestSession;
import com.ericsson.android.network.common.model.ThroughputResult;

public interface ExtendedListener extends MeasurementListener {

    void onTestFinished(ActivationException e, TestSession parcelable);

    void onStateChanged(ThroughputResult throughputResult, ThroughputResult targetResult);

}
