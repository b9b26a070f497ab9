/*
 * Fires one delayed callback that calls the listener's onDismissed at a stop date; stop removes
 * it, and clearListener leaves a later firing with nothing to call.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.os.Handler;
import android.util.Log;

import com.ericsson.mbbmeasurement.testcampaign.listener.DialogListener;

import java.util.Date;

public class TestCampaignTimeout {

    DialogListener listener;

    Handler handler;
    Runnable timeoutTask;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void stop() {
        Log.d("TEST CAMPAIGN", "Test Campaign timeout stopped");
        if (null != timeoutTask && null != handler) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * A past stop date gives a negative delay, so the task runs as soon as the looper can. A
     * thread without a looper or a null date throws, and the exception is swallowed, leaving no
     * timeout. Each call replaces the stored task and handler, so stop removes only the latest.
     */
    public void start(Date stopDate) {
        try {
            long now = System.currentTimeMillis();
            long timeToExecute = stopDate.getTime() - now;
            Log.d("TEST CAMPAIGN", "Test Campaign timeout will be fired in " + timeToExecute / 1000 + " seconds");
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    Log.d("TEST CAMPAIGN", "Test Campaign Timeout FIRED");

                    if (null != listener) {
                        listener.onDismissed();
                    }
                }
            };

            handler = new Handler();
            handler.postDelayed(timeoutTask, timeToExecute);
        } catch (Exception e) {
            //Do Nothing
        }
    }

}
