/*
 * Converts AppInfo values, and only AppInfo, to and from JSON text for a Room column, building a
 * default Gson on each call and passing null through unchanged.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.ericsson.mbbmeasurement.database.model.AppInfo;
import com.google.gson.Gson;

public class JsonObjectConverter {
    @TypeConverter
    public static AppInfo fromJson(String s) {
        if (s == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.fromJson(s, AppInfo.class);
    }

    @TypeConverter
    public static String toJson(AppInfo appInfo) {
        if (appInfo == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.toJson(appInfo);
    }
}
