/*
 * Stores a list of WebBrowsingMeasurement as one JSON array column for Room and reads it back; the
 * TypeToken carries the element type so Gson builds WebBrowsingMeasurement objects rather than
 * maps. Null passes through unchanged, and element order is kept.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.ericsson.mbbmeasurement.database.model.WebBrowsingMeasurement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WebBrowsingListConverter {
    @TypeConverter
    public static List<WebBrowsingMeasurement> fromJson(String s) {
        if (s == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.fromJson(s, new TypeToken<List<WebBrowsingMeasurement>>() {}.getType());
    }

    @TypeConverter
    public static String toJson(List<WebBrowsingMeasurement> measurementModelList) {
        if (measurementModelList == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.toJson(measurementModelList);
    }
}
