package app.activation.status;

import android.content.Context;

/**
 * Whether the last upload of measurements failed, kept in the "sendStatusPrefs" preferences.
 */
public class SendStatus {

    public static void setFailed(Context context, boolean failed) {
        // apply writes to disk in the background. Reads in the same process see the new value at
        // once.
        context.getSharedPreferences("sendStatusPrefs", Context.MODE_PRIVATE).edit().putBoolean("failed", failed).apply();
    }
}
