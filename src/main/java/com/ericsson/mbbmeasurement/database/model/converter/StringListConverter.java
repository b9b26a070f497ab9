/*
 * Stores an ArrayList of Strings as a JSON array column for Room and reads it back; the TypeToken
 * carries the element type so Gson returns String elements. Null passes through both ways, and an
 * empty list round-trips as an empty array.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class StringListConverter {
    @TypeConverter
    public static ArrayList<String> fromJson(String s) {
        if (s == null) {
            return null;
        }
        Gson g = new GsonBuilder().create();
        return g.fromJson(s,new TypeToken<ArrayList<String>>() {}.getType());
    }

    @TypeConverter
    public static String toJson(ArrayList<String> sl) {
        if (sl == null) {
            return null;
        }
        Gson jsonSerializer = new Gson();
        return jsonSerializer.toJson(sl);
    }
}
