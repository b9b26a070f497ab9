/*
 * Room stores a RadioAccessTech as its value string. Reading compares the stored string against
 * the WIFI, CELLULAR and ANY values in that order and throws IllegalArgumentException for anything
 * else.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.ericsson.mbbmeasurement.testcampaign.model.RadioAccessTech;

public class RadioAccessTechConverter {
    @TypeConverter
    public static RadioAccessTech fromValue(String value) {
        // equals is called on value, so a null column fails with a NullPointerException before any
        // match is tried.
        if(value.equals(RadioAccessTech.WIFI.getValue())) {
            return RadioAccessTech.WIFI;
        } else if (value.equals(RadioAccessTech.CELLULAR.getValue())) {
            return RadioAccessTech.CELLULAR;
        } else if (value.equals(RadioAccessTech.ANY.getValue())) {
            return RadioAccessTech.ANY;
        }

        throw new IllegalArgumentException("Could not recognize technology");
    }

    @TypeConverter
    public static String toValue(RadioAccessTech rat) {
        return rat.getValue();
    }
}
