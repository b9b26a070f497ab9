/*
 * Single listener type that combines measurement and accessibility events, with added callbacks
 * for received network info and for a video selection status code.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.mbbmeasurement.accessibility.AccessibilityEventListener;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.testcampaign.listener.MeasurementListener;

public interface ServiceCallback extends MeasurementListener, AccessibilityEventListener {
    void onNetworkInfo(BaseMeasurement networkInfo);

    void onVideoSelected(StatusCode code);
}
