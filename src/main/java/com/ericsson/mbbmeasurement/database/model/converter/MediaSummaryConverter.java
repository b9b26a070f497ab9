/*
 * Room type converter that keeps a MediaSummary as a JSON string column and rebuilds it on read,
 * using a fresh default Gson each time and mapping null to null in both directions.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.google.gson.Gson;

public class MediaSummaryConverter {
    @TypeConverter
    public static MediaSummary fromJson(String s) {
        if (s == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.fromJson(s, MediaSummary.class);
    }

    @TypeConverter
    public static String toJson(MediaSummary mediaSummary) {
        if (mediaSummary == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.toJson(mediaSummary);
    }
}
