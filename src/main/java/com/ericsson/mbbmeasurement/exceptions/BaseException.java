/*
 * A checked exception with only a no-argument and a message constructor.
 */
package com.ericsson.mbbmeasurement.exceptions;

public class BaseException extends Exception {

    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }
}
