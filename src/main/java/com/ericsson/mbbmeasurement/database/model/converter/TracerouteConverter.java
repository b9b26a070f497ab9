/*
 * Room converter that stores one TracerouteMeasurement as JSON, using a fresh default Gson per
 * call. Because that Gson does not filter on Expose, measurementId and note are written too. Null
 * maps to null.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.ericsson.mbbmeasurement.database.model.TracerouteMeasurement;
import com.google.gson.Gson;

public class TracerouteConverter {
    @TypeConverter
    public static TracerouteMeasurement fromJson(String s) {
        if (s == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.fromJson(s, TracerouteMeasurement.class);
    }

    @TypeConverter
    public static String toJson(TracerouteMeasurement tracerouteMeasurement) {
        if (tracerouteMeasurement == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.toJson(tracerouteMeasurement);
    }
}
