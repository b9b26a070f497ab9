/*
 * Single no-argument callback that is invoked when a retry is requested.
 */
package com.ericsson.mbbmeasurement.testcampaign.listener;

public interface RetryListener {
    void onRetry();
}
