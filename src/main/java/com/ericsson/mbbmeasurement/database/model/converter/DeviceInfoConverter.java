/*
 * Room type converter that stores a DeviceInfo as a JSON string column and reads it back, building
 * a fresh default Gson on each call and passing null through as null in both directions.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.ericsson.mbbmeasurement.database.model.DeviceInfo;
import com.google.gson.Gson;

public class DeviceInfoConverter {
    @TypeConverter
    public static DeviceInfo fromJson(String s) {
        if (s == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.fromJson(s, DeviceInfo.class);
    }

    @TypeConverter
    public static String toJson(DeviceInfo testDeviceModel) {
        if (testDeviceModel == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.toJson(testDeviceModel);
    }
}
