/*
 * Minute ticker for looped campaigns: each run publishes the elapsed seconds to the executor
 * service, the notification and every static item listener, then reposts itself on the executor's
 * handler 60 s later.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import com.ericsson.android.network.common.model.CampaignLoopMode;
import com.ericsson.mbbmeasurement.testcampaign.listener.ItemListener;
import com.ericsson.mbbmeasurement.util.TestCampaignNotifier;

class LoopRunnable implements Runnable {
    final TestCampaignExecutorService executorService;
    int elapsedSeconds;

    LoopRunnable(TestCampaignExecutorService executorService) {
        this.executorService = executorService;
        this.elapsedSeconds = 0;
    }

    @Override
    public void run() {
        executorService.elapsedSeconds = elapsedSeconds;
        TestCampaignNotifier.updateNotification(executorService.getApplicationContext(), CampaignLoopMode.TYPE_TEST_CAMPAIGN_LOOP_MODE_ON, elapsedSeconds);
        for(ItemListener item:TestCampaignExecutorService.itemListeners) {
            item.onItemAdded(elapsedSeconds);
        }
        // The first run reports 0, then 60, 120 and so on; the counter lives here and the service
        // field only mirrors it.
        elapsedSeconds+=60;
        executorService.handler.postDelayed(this,1000*60);
    }
}
