/*
 * Runs a one-shot timeout for a campaign action: startTimeout posts a task on a Handler after the
 * configured number of seconds, and when the task fires it calls the current listener's onClick,
 * if there is one; cancelTimeout removes the pending task.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.os.Handler;
import android.util.Log;

import com.ericsson.mbbmeasurement.testcampaign.listener.ClickListener;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;

public class ActionTimeout {
    Handler handler;
    Runnable timeoutTask;

    ClickListener listener;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void cancelTimeout() {
        Log.d("TEST CAMPAIGN","Action timeout stopped");
        if(timeoutTask !=null && handler!=null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * The Handler uses the Looper of the calling thread, and a timeout of 5 is posted as 5000 ms.
     * Each call replaces both handler and task, so cancelTimeout only removes the latest one.
     */
    public void startTimeout(TestCampaignActionConfiguration waitAction) {
        Log.d("TEST CAMPAIGN","Action timeout will be fired in " + waitAction.getTimeout() + " seconds");
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("TEST CAMPAIGN","Action Timeout FIRED");
                if(listener!=null) {
                    listener.onClick();
                }
            }
        };
        this.handler = new Handler();
        this.handler.postDelayed(this.timeoutTask, waitAction.getTimeout() * 1000);
    }
}
