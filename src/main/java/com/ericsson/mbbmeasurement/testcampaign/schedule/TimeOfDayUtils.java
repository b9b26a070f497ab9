package com.ericsson.mbbmeasurement.testcampaign.schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class for adjusting date with the time of day
 */
public class TimeOfDayUtils {

    /**
     * Returns date with its time of day replaced by timeOfDay in "HH:mm:ss", keeping the calendar
     * day, e.g. "07:30:00" gives 07:30:00.000 on that day. Returns null when timeOfDay does not
     * parse.
     */
    public static Date applyTimeOfDay(Date date,String timeOfDay) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        Date stime = null;

        try {
            stime = sdf1.parse(timeOfDay);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date);
            //set the time of day on date
            c2.set(Calendar.HOUR_OF_DAY, stime.getHours());
            c2.set(Calendar.MINUTE, stime.getMinutes());
            c2.set(Calendar.SECOND, stime.getSeconds());
            // Clear milliseconds so the result lands exactly on the given second.
            c2.set(Calendar.MILLISECOND, 0);
            return c2.getTime();
        } catch (ParseException e) {
        }
        return null;
    }
}
