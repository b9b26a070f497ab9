/*
 * Formats a millisecond duration in the largest fitting unit with three decimals: 90000 gives
 * 1.500 min and 999 gives 999 msec. The decimal separator follows the default locale.
 */
package app.playback.metrics;

public class TimeFormatter {

    public static String formatDuration(long duration) {
        if (duration >= 3600 * 1000) {
            return String.format("%.3f", duration / 3600000f) + " hours";

        } else if (duration >= 60 * 1000) {
            return String.format("%.3f", duration / 60000f) + " min";

        } else if (duration >= 1000) {
            return String.format("%.3f", duration / 1000F) + " sec";

        } else {
            return duration + " msec";
        }
    }
}
