package app.playback.metrics;

import android.content.res.Resources;

/**
 * Reads system display metrics, so values ignore any app-specific configuration.
 */
public class ScreenUtils {

    /** Returns the width and height for the current device screen, ex. 1240x1080 */
    public static String getScreenSize() {
        return getScreenWidth() + "x" + getScreenHeight();
    }

    public static int getScreenDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
