/*
 * Starts the test campaign scheduler and schedules the campaign updater alarm from a background
 * worker, running as a foreground service while it does.
 */
package com.ericsson.mbbmeasurement.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import app.activation.DebugLog;

import com.ericsson.mbbmeasurement.testcampaign.TestCampaignSchedulerService;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignUpdaterReceiver;
import com.ericsson.mbbmeasurement.util.ForegroundNotifier;

public class StartupService extends IntentService {
    public StartupService() {
        super("StartupService");
        DebugLog.log(this, "StartupService()");
    }

    /**
     * From API 26 the foreground notification comes from ForegroundNotifier; older versions use id
     * 1 with an empty Notification.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundNotifier.createForegroundNotification(this);
        } else {
            startForeground(1, new Notification());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.log(this, "onHandleIntent()");
        startService(new Intent(this, TestCampaignSchedulerService.class));

        TestCampaignUpdaterReceiver.scheduleAlarm(getApplicationContext());
    }

    /**
     * Repeats the foreground promotion on every start request, before the superclass queues the
     * intent for onHandleIntent.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundNotifier.createForegroundNotification(this);
        } else {
            startForeground(1, new Notification());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
