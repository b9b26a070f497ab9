package com.ericsson.mbbmeasurement.view;

/**
 * A view that can refresh its content
 *
 */
public interface Refreshable {
    /**
     * Reloads the content shown by the view.
     */
    void refresh();
}
