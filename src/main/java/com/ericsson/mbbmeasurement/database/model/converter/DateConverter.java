/*
 * Lets Room store Date values as epoch-millisecond Long columns and read them back, with null
 * mapping to null both ways; for example, 1500 becomes a Date 1.5 seconds after the epoch.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
