/*
 * Self-rescheduling alarm that periodically refreshes campaign data: each broadcast first programs
 * the next alarm, then starts TestCampaignUpdaterService. scheduleAlarm cancels any pending alarm
 * with request code 1 and sets a new exact one after the interval read from shared preferences.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ericsson.mbbmeasurement.R;

public class TestCampaignUpdaterReceiver extends BroadcastReceiver {
    private static final int REQUEST_CODE = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("TestCampaignUpdaterRec", "Programs next alarm");
        //call the schedule each time the alarm is executed
        scheduleAlarm(context);

        Log.d("TestCampaignUpdaterRec", "Update enters");
        // start the intent service
        context.startService(new Intent(context, TestCampaignUpdaterService.class));
    }

    private static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, TestCampaignUpdaterReceiver.class);
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when there is
        // none, so nothing is created here.
        boolean hasAlarm = (PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE)) != null;
        if (hasAlarm) {
            Log.d("TestCampaignUpdaterRec", "Alarm Canceled");
            // Flags 0 return the existing PendingIntent, and cancelling it keeps the pending alarm
            // from being delivered.
            PendingIntent operation = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, 0);
            operation.cancel();
        }
    }

    //schedule the next alarm after the configured number of minutes (30 by default)
    public static void scheduleAlarm(Context context) {

        cancelAlarm(context);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultValue = "30";
        // The preference holds minutes as a string: the default "30" gives 60 * 1000 * 30 =
        // 1,800,000 ms, and a non-numeric value makes parseInt throw a NumberFormatException.
        int interval = 60 * 1000 * Integer.parseInt(sharedPref.getString(context.getString(R.string.test_campaign_update_manual_key), defaultValue));

        // After cancelAlarm this lookup returns null, so hasAlarm is true and a fresh alarm is
        // set.
        boolean hasAlarm = (PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, TestCampaignUpdaterReceiver.class), PendingIntent.FLAG_NO_CREATE)) == null;
        if (hasAlarm) {
            PendingIntent operation = PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, TestCampaignUpdaterReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, operation);
            Log.d("TestCampaignUpdaterRec", "Alarm Scheduled every " + interval + "");
        }
    }
}
