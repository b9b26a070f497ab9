/*
 * Receives campaign alarms and starts TestCampaignExecutorService with all of the alarm's extras
 * copied over. It also makes sure the executor's static partial wake lock exists and is held.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class TestCampaignTriggeringBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, TestCampaignExecutorService.class);
        serviceIntent.putExtras(intent);
        context.startService(serviceIntent);

        if (TestCampaignExecutorService.wakeLock == null) {
            //初始化電源管理器
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //設定保持CPU運轉，全屏和鍵盤仍然可以關閉
            TestCampaignExecutorService.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"TestCampaignExecutorService:WakeLock");
        }
        // acquire() without a timeout keeps the CPU awake until release is called. The isHeld
        // check avoids stacking acquisitions of the reference-counted lock.
        if (!TestCampaignExecutorService.wakeLock.isHeld()) {
            TestCampaignExecutorService.wakeLock.acquire();
        }
    }
}
