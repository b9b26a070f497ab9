/*
 * Registers a silent notification channel and promotes the given Service to the foreground with an
 * ongoing notification, which it also returns.
 */
package com.ericsson.mbbmeasurement.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.ericsson.mbbmeasurement.R;

/**
 * Creates the notification channel and starts the given service in the foreground with its notification.
 */
public class ForegroundNotifier {

    /**
     * Requires API 26 because NotificationChannel exists only from that level.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static Notification createForegroundNotification(Context context) {
        String NOTIFICATION_CHANNEL_ID = "com.ericsson.mbbmeasurement";
        String channelName = "NPT Background Service";
        // IMPORTANCE_NONE channel; creating a channel whose ID already exists does not add a
        // second one, so the call can repeat.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("App is running in background")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // The context must be a Service, or the cast throws ClassCastException; the notification
        // is shown under ID 2.
        Service service = (Service) context;
        service.startForeground(2, notification);
        return notification;
    }

}
