/*
 * Groups two callback contracts: one for a lifecycle's start, stop and error, and one that pushes
 * measurement events to the UI.
 */
package com.ericsson.mbbmeasurement.video;

public interface UiCallbacks {

    interface LifecycleCallback {
        void onStart();
        void onStop();
        void onError(Exception e);
    }

    interface UiCallback {

        void onStopped();

        /**
         * Same parameter order as ThroughputChart.addSample: the error flag, the time, then the
         * bitrate.
         */
        void onSample(boolean error, long ms, long bitrate);

        void onTrackSelected(VideoInfo trackInfo);

        void onError(Exception e);

        void onProgress(float secondsElapsed);

        void onMessage(String message);

        void onSpeedChanged(String speedText);

        void onStatusChanged(String statusText);

        void onFinished();

        void onIndexChanged(int newIndex);
    }
}
