/*
 * Keeps a countdown that can be paused, inside its binder, on the main looper. start sets the time
 * and arms it, pause stores the time left and disarms it, resume arms it again with the time left,
 * and expiry tells the attached test onVideoSelected with INACTIVITY_TIMEOUT. Time is measured
 * with uptimeMillis.
 */
package com.ericsson.mbbmeasurement.service.accessibility;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;

/**
 * A bound timer for the tests that drive another app: when it runs out before the test shows
 * progress, the attached test is aborted with INACTIVITY_TIMEOUT.
 */
public class InactivityTimerService extends Service {
    private static final String TAG = "InactivityTimerService";

    private final InactivityBinder binder = new InactivityBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes a pending expiry so it cannot fire after the service is gone.
        binder.cancel();
        super.onDestroy();
    }

    public class InactivityBinder extends Binder {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable expiry = this::expire;
        private ServiceCallback test;
        /**
         * Zero means no expiry is posted; deadline and remaining together tell running, paused and
         * off apart.
         */
        private long deadline;
        private long remaining;

        /**
         * The test told when the time runs out.
         */
        public void attach(ServiceCallback test) {
            this.test = test;
        }

        public void detach() {
            cancel();
            test = null;
        }

        public void start(int seconds) {
            cancel();
            // For example start(30) arms 30000 ms; start(0) leaves the timer off, because resume
            // needs a remaining time above zero.
            remaining = seconds * 1000L;
            resume();
        }

        public void restart(int seconds) {
            start(seconds);
        }

        /**
         * Holds the time left until resume.
         */
        public void pause() {
            if (deadline != 0) {
                // Example: deadline at 10000 and pause at 4000 keep 6000 ms; max turns a deadline
                // already passed into zero.
                remaining = Math.max(0, deadline - SystemClock.uptimeMillis());
                handler.removeCallbacks(expiry);
                deadline = 0;
            }
        }

        public void resume() {
            // Does nothing while already armed or when no time is left, so repeated calls never
            // post the expiry twice.
            if (deadline == 0 && remaining > 0) {
                deadline = SystemClock.uptimeMillis() + remaining;
                handler.postAtTime(expiry, deadline);
            }
        }

        public void stop() {
            detach();
        }

        public void cancel() {
            handler.removeCallbacks(expiry);
            deadline = 0;
            remaining = 0;
        }

        private void expire() {
            // Both are cleared so that a later resume does not arm the timer again.
            deadline = 0;
            remaining = 0;
            Log.d(TAG, "no progress in time");
            if (test != null) {
                test.onVideoSelected(StatusCode.INACTIVITY_TIMEOUT);
            }
        }
    }
}
