/*
 * Extends MeasurementListener with one callback that delivers an ActivationException as the
 * result.
 */
package com.ericsson.mbbmeasurement.testcampaign.listener;

import app.activation.ActivationException;

public interface TestResultListener extends MeasurementListener {

    void onResultAvailable(ActivationException result);

}
