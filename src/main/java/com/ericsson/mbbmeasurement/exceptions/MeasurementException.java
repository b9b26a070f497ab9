/*
 * A checked exception type with no fields and no constructors beyond the default.
 */
package com.ericsson.mbbmeasurement.exceptions;

public class MeasurementException extends Exception {
}
