package app.activation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Parses the lists that multi-select preferences store and formats the measured figures for
 * display. Throughputs are in bytes per second.
 */
public class ListParser {

    /** The separator of the values in a stored multi-select preference. */
    public static final String SEPARATOR = "\u0001\u0007\u001D\u0007\u0001";

    public static float roundValue(double value) {
        return Math.round(value * 100) / 100f;
    }

    public static String formatValue(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static Collection<String> parse(String stored) {
        return parseList(stored);
    }

    public static ArrayList<String> parseList(String stored) {
        ArrayList<String> values = new ArrayList<>();
        if (stored != null && !stored.isEmpty()) {
            values.addAll(Arrays.asList(stored.split(SEPARATOR)));
        }
        return values;
    }

    /** Each item followed by the delimiter, the last one too: [1, 2] and "," give "1,2,". */
    public static String joinWithDelimiter(List<?> items, String delimiter) {
        StringBuilder joined = new StringBuilder();
        for (Object item : items) {
            joined.append(item).append(delimiter);
        }
        return joined.toString();
    }

    public static String formatLong(Long value) {
        return value == null ? "-" : String.valueOf(value);
    }

    public static String formatFloat(Float value) {
        return value == null ? "-" : formatValue(value);
    }

    public static String formatDouble(Double value) {
        return value == null ? "-" : String.format(Locale.US, "%.2f", value);
    }

    /** A ping time in milliseconds, whole. */
    public static String formatPing(Number millis) {
        return millis == null ? "-" : String.valueOf(Math.round(millis.doubleValue()));
    }

    /** A throughput in bytes per second as megabits per second. */
    public static String formatMbits(float bytesPerSecond) {
        return formatValue((float) toMbits(bytesPerSecond));
    }

    public static double toMbits(double bytesPerSecond) {
        return bytesPerSecond / (1024.0 * 1024.0) * 8;
    }
}
