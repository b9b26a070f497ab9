/*
 * Single no-argument callback that is invoked on a click.
 */
package com.ericsson.mbbmeasurement.testcampaign.listener;

public interface ClickListener {
    void onClick();
}
