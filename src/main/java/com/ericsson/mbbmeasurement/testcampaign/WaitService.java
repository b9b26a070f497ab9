/*
 * Bound wait service: a client binds, sets a RetryListener and calls startWait, and after the
 * given number of seconds the listener's onRetry runs on the handler's thread. This does not
 * happen if the wait was cancelled or the service was destroyed first.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.testcampaign.listener.RetryListener;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;

public class WaitService extends AbstractWaitService {

    Handler handler;
    Runnable timeoutTask;
    RetryListener waitCallback;
    /**
     * Static, so the delay is shared by every instance and kept between waits.
     */
    private static int delaySeconds;

    /**
     * Inner non-static binder, so its calls write directly to this service's fields.
     */
    public class WaitBinder extends Binder {

        public void setListener(RetryListener listener) {
            waitCallback = listener;
        }

        public void clearListener() {
            waitCallback = null;
        }

        public void startWait(int seconds) {
            delaySeconds = seconds;
            startWaiting();
        }

        /**
         * Only removes the pending wait; cancelTimeout does not use the status code.
         */
        public void reportNotImplemented() {
            cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        }
    }



    @Override
    protected boolean isSupported(LicenseInfo l) {
        return true;
    }

    @Override
    protected void onWaitStatus(StatusCode code) {

    }

    @Override
    protected void cancelTimeout(StatusCode module) {
        if(handler != null && timeoutTask !=null) {
            this.handler.removeCallbacks(timeoutTask);
        }
    }

    @Override
    protected void startWaiting() {
        Log.d("TEST CAMPAIGN", "Waiting " + delaySeconds + " seconds");
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (waitCallback != null) {
                    waitCallback.onRetry();
                }
            }
        };

        // The Handler uses the calling thread's Looper, and a delay of 10 is posted as 10000 ms.
        // Each call replaces handler and task, so only the latest wait can be cancelled.
        this.handler  = new Handler();
        this.handler.postDelayed(timeoutTask, delaySeconds * 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return new WaitBinder();
    }

    @Override
    public void onDestroy() {
        Log.d("TEST CAMPAIGN", "onDestroy WaitService");
        // Removing the pending task keeps onRetry from firing after the service is gone.
        if(handler != null && timeoutTask !=null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
