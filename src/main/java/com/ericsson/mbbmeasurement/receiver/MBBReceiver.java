/*
 * Starts StartupService after the device finishes booting. It uses a foreground-service start from
 * Android O (API 26) on, and a plain service start before that. Broadcasts with any other action
 * are logged and ignored.
 */
package com.ericsson.mbbmeasurement.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.activation.DebugLog;

import com.ericsson.mbbmeasurement.service.StartupService;

public class MBBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(this, "onReceive()");

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            DebugLog.log(this, "BOOT_COMPLETED");

            Intent StartServiceIntent = new Intent(context, StartupService.class);
            // Android O forbids background service starts, so the service must call
            // startForeground soon after it is launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(StartServiceIntent);
            } else {
                context.startService(StartServiceIntent);
            }
        }

    }

}
