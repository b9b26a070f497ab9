package com.ericsson.mbbmeasurement.settings;

import app.activation.ListParser;

import java.util.Arrays;

/**
 * The stored form of a multi-select list setting: one string with the values joined by the
 * separator that ListParser.parseList splits on.
 */
public class MultiSelectListPreference {

    public static String joinValues(String[] values) {
        // A null array throws from Arrays.asList; otherwise the values keep their array order.
        return ListParser.joinWithDelimiter(Arrays.asList(values), ListParser.SEPARATOR);
    }
}
