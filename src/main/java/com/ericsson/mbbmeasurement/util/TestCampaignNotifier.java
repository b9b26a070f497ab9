/*
 * Posts and refreshes one ongoing notification for a running test campaign, with a skip action
 * that broadcasts skipAction to SkipButtonReceiver. showNotification must come first: it stores
 * the manager, builder, id, total and campaign name in static fields that updateNotification and
 * cancelNotification reuse, and updateNotification does nothing until a builder exists. In loop
 * mode the total counts seconds and the text shows the days, hours and minutes left; otherwise it
 * counts tests and the title shows the completed percentage.
 */
package com.ericsson.mbbmeasurement.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ericsson.android.network.common.model.CampaignLoopMode;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.receiver.SkipButtonReceiver;

import java.util.concurrent.TimeUnit;

public class TestCampaignNotifier {

    /**
     * Intent action shared by the notification's skip button and by the automatic broadcast sent
     * when a loop-mode campaign's time runs out.
     */
    public static final String skipAction = "com.ericsson.mbbmeasurement.SKIP_TEST_CAMPAIGN";

    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder notificationBuilder;

    /**
     * Replaced by each showNotification call; cancelNotification cancels whichever id was stored
     * last.
     */
    private static int notificationId = 2016;
    private static int totalTests = 1;
    private static String campaignName;

    public static void showNotification(Context ctx, String cmpName, int notifId, CampaignLoopMode loopMode, int tests){

        /*
            Create Notification Channel
         */

        final String channelId = ctx.getString(R.string.app_name);
        final String channelName = ctx.getString(R.string.app_name);

        notificationId = notifId;
        totalTests = tests;
        campaignName = cmpName;

        // Notification channels exist only from Android O; the channel id and name are both the
        // app name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager = ctx.getSystemService(NotificationManager.class);

            final int importance = NotificationManager.IMPORTANCE_HIGH;
            final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }else{
            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        /*
            Configure Intents
         */
        final Intent skipIntent = new Intent(ctx, SkipButtonReceiver.class);
        skipIntent.setAction(skipAction);

        final Intent contentIntent = new Intent(ctx, MainPagerActivity.class);
        contentIntent.putExtra("campaigns", true);

        // addNextIntentWithParentStack builds the activity's parent stack, so back navigation from
        // MainPagerActivity follows its declared parents; FLAG_UPDATE_CURRENT keeps the
        // "campaigns" extra current on a reused PendingIntent.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addNextIntentWithParentStack(contentIntent);
        final PendingIntent contentPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        final PendingIntent skipPendingIntent =
                PendingIntent.getBroadcast(ctx, 0, skipIntent, 0);

        notificationBuilder = new NotificationCompat.Builder(ctx, channelId).setSmallIcon(R.drawable.ic_stat_name);

        if(loopMode.equals(CampaignLoopMode.TYPE_TEST_CAMPAIGN_LOOP_MODE_ON)){
            // In loop mode the total is a duration in seconds
            final long days = TimeUnit.SECONDS.toDays(totalTests);
            long remainder = totalTests - TimeUnit.DAYS.toSeconds(days);
            final long hours =  TimeUnit.SECONDS.toHours(remainder);
            remainder = remainder - TimeUnit.HOURS.toSeconds(hours);
            final long mins =  TimeUnit.SECONDS.toMinutes(remainder);

            String txt;
            // Under a day, the shorter hours-and-minutes string is used.
            if(days == 0){
                txt = ctx.getString(
                        R.string.periodic_time_left_hours,hours ,mins);
            } else {
                txt = ctx.getString(
                        R.string.periodic_time_left_days,days ,hours ,mins);
            }

            notificationBuilder
                    .setContentTitle(campaignName)
                    .setContentText(txt)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(txt))
                    .addAction(R.drawable.exo_icon_stop, ctx.getString(R.string.skip_execution), skipPendingIntent);
        } else {

            // The title starts at 0% and the text lists all tests as left; the quantity string
            // picks singular or plural from totalTests.
            notificationBuilder.setContentTitle(
                    campaignName + " \u00B7 0%")
                    .setContentText(ctx.getResources().getQuantityString(R.plurals.tests_left ,totalTests,totalTests))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(ctx.getResources().getQuantityString(R.plurals.tests_left ,totalTests,totalTests)))
                    .addAction(R.drawable.exo_icon_stop, ctx.getString(R.string.skip_execution), skipPendingIntent);
        }

        // Ongoing and not auto-cancelled, so the user cannot dismiss it while the campaign runs;
        // priority 2 is PRIORITY_MAX, and only the first post makes a sound or vibration.
        notificationBuilder.setContentIntent(contentPendingIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(2)
                .setOnlyAlertOnce(true);


        // Determinate progress bar starting at zero out of the total, counted in tests or seconds
        // depending on the mode.
        notificationBuilder.setProgress(totalTests,0,false);

        final Notification notification = notificationBuilder.build();

        if(notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * completedTests is the number of tests done, or the seconds elapsed in loop mode, measured
     * against the total stored by showNotification.
     */
    public static void updateNotification(Context ctx, CampaignLoopMode loopMode, int completedTests){
        final int remainingTests = totalTests - completedTests;
        int progressPercent = 0;

        // The guard leaves 0% when the total is 0. Example: 3 of 8 tests gives 0.375 * 100 = 37.5,
        // truncated to 37.
        if(totalTests > 0)
            progressPercent = (int) ((completedTests / (float) totalTests) * 100);

        if(notificationBuilder != null) {

            if (loopMode.equals(CampaignLoopMode.TYPE_TEST_CAMPAIGN_LOOP_MODE_OFF)) {

                notificationBuilder.setProgress(totalTests, completedTests, false)
                        .setContentTitle(campaignName + " \u00B7 " + progressPercent + "%")
                        .setContentText(ctx.getResources().getQuantityString(R.plurals.tests_left, remainingTests, remainingTests))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(ctx.getResources().getQuantityString(R.plurals.tests_left, remainingTests, remainingTests)));
            } else {

                final long secondsLeft = totalTests - completedTests;
                final long days = TimeUnit.SECONDS.toDays(secondsLeft);
                long remainder = secondsLeft - TimeUnit.DAYS.toSeconds(days);
                final long hours = TimeUnit.SECONDS.toHours(remainder);
                remainder = remainder - TimeUnit.HOURS.toSeconds(hours);
                final long mins = TimeUnit.SECONDS.toMinutes(remainder);

                String txt;
                if (days == 0) {
                    txt = ctx.getString(R.string.periodic_time_left_hours, hours, mins);
                } else {
                    txt = ctx.getString(R.string.periodic_time_left_days, days, hours, mins);
                }

                // With under one minute left all three parts are 0, so the skip broadcast is sent
                // to end the campaign, and the notification is still refreshed afterwards.
                // Example: a total of 3600 with 3550 elapsed leaves 50 seconds.
                if (days == 0 && hours == 0 && mins == 0){

                    final Intent skipIntent = new Intent(ctx, SkipButtonReceiver.class);
                    skipIntent.setAction(skipAction);

                    ctx.sendBroadcast(skipIntent);
                }
                notificationBuilder
                        .setContentTitle(campaignName)
                        .setContentText(txt)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(txt))
                        .setProgress(totalTests,completedTests,false);

            }
            // Reposting under the same id replaces the existing notification in place.
            final Notification notification = notificationBuilder
                    .setPriority(2)
                    .build();

            if (notificationManager != null) {
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Does nothing before showNotification has set the manager.
     */
    public static void cancelNotification(){
        if(notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
