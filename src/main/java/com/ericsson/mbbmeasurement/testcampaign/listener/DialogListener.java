/*
 * Single no-argument callback that is invoked when a dialog is dismissed.
 */
package com.ericsson.mbbmeasurement.testcampaign.listener;

public interface DialogListener {
    void onDismissed();
}
