package app.activation;

import android.util.Log;

/**
 * Logcat output tagged with the simple class name of the caller (or the caller itself when it is
 * a String).
 */
public class DebugLog {

    public static void log(Object caller, String message) {
        Log.d(tag(caller), message);
    }

    public static void debug(Object caller, String message) {
        Log.d(tag(caller), message);
    }

    public static void info(Object caller, String message) {
        Log.i(tag(caller), message);
    }

    /**
     * A String caller is used as the tag itself, so static code can pass a name. A null caller
     * gives "DebugLog".
     */
    private static String tag(Object caller) {
        return caller == null ? "DebugLog" : caller instanceof String ? (String) caller : caller.getClass().getSimpleName();
    }
}
