package com.ericsson.mbbmeasurement.accessibility;

/**
 * Told by a test that drives another app through accessibility when that app's run ends. Every
 * method has an empty default, so a {@link com.ericsson.mbbmeasurement.testcampaign.ServiceCallback}
 * can be passed where this listener is expected.
 */
public interface AccessibilityEventListener {

    /**
     * The run ended; called after the other two.
     */
    default void onEvent() {
    }

    /**
     * The watched app of package pkg reported something without a status.
     */
    default void onEventText(String pkg) {
    }

    /**
     * The run on the app of package pkg ended with the given status.
     */
    default void onEventWithNode(String pkg, StatusCode statusCode) {
    }
}
