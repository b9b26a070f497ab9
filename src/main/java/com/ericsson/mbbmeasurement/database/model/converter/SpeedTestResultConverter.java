/*
 * Room type converter that saves a SpeedTestResult as a JSON text column and parses it back, using
 * a new default Gson each call; null passes through unchanged in both directions.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;
import com.google.gson.Gson;

public class SpeedTestResultConverter {
    @TypeConverter
    public static SpeedTestResult fromJson(String s) {
        if (s == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.fromJson(s, SpeedTestResult.class);
    }

    @TypeConverter
    public static String toJson(SpeedTestResult speedTestResult) {
        if (speedTestResult == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.toJson(speedTestResult);
    }
}
