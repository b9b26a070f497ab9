/*
 * Shared SimpleDateFormat patterns for day/month/two-digit-year dates, 24-hour clock times and
 * minute:second elapsed durations.
 */
package com.ericsson.mbbmeasurement.config;

import java.text.SimpleDateFormat;

public class DateFormats {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yy");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat ELAPSED_FORMAT = new SimpleDateFormat("mm:ss");
}
