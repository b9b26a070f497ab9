/*
 * DecimalFormat whose pattern minimums are then overridden; with pattern "0.0", minInt 2 and
 * minFraction 1, the value 5 formats as "05.0".
 */
package com.ericsson.newcommon.model;

import java.text.DecimalFormat;

public class PaddedDecimalFormat extends DecimalFormat {
    public PaddedDecimalFormat(String pattern, int minInt, int minFraction) {
        super(pattern);
        setMinimumIntegerDigits(minInt);
        setMinimumFractionDigits(minFraction);
    }
}
