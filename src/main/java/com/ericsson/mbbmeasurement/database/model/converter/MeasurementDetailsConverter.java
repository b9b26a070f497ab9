/*
 * Room type converter that writes a MeasurementDetails object to a JSON text column and parses it
 * back, creating a new default Gson per call; a null value or null column stays null.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.ericsson.mbbmeasurement.database.model.MeasurementDetails;
import com.google.gson.Gson;

public class MeasurementDetailsConverter {
    @TypeConverter
    public static MeasurementDetails fromJson(String s) {
        if (s == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.fromJson(s, MeasurementDetails.class);
    }

    @TypeConverter
    public static String toJson(MeasurementDetails o) {
        if (o == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.toJson(o);
    }
}
