/*
 * Registers a receiver for the close-system-dialogs broadcast on the given context and turns its
 * "reason" extra into listener calls. startListening and stopListening must be called on the same
 * watcher, because the receiver is kept in a field. The listener is read on each broadcast, so it
 * can be set before or after start.
 */
package com.ericsson.mbbmeasurement.accessibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells its listener when the user presses the home or the recent-apps key, as the system
 * announces it by closing its dialogs.
 */
public class HomeKeyWatcher {
    private static final String REASON = "reason";

    public interface HomeKeyListener {
        void onHomeKeyPressed();

        void onRecentAppsPressed();
    }

    private final Context context;
    /**
     * May be replaced or cleared at any time; while it is null, broadcasts are dropped.
     */
    private HomeKeyListener listener;
    private BroadcastReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        // A second start is ignored, so the receiver is never registered twice and callbacks never
        // fire twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String reason = intent.getStringExtra(REASON);
                if (listener == null || reason == null) {
                    return;
                }
                // Other reasons, or a missing one, call nothing.
                if (reason.equals("homekey")) {
                    listener.onHomeKeyPressed();
                } else if (reason.equals("recentapps")) {
                    listener.onRecentAppsPressed();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The overload with a flags argument exists only from API 33, hence the version check.
        if (Build.VERSION.SDK_INT >= 33) {
            // the system sends it, so the receiver is exported
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopListening() {
        // The null check and reset make repeated stops harmless and allow a later restart.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
