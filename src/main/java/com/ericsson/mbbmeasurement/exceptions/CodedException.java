/*
 * Adds a numeric code to ActivationException, taking it from an ErrorCode constant that implements
 * HasCode; EC_CALL_FAILED, the only constant, carries code 13.
 */
package com.ericsson.mbbmeasurement.exceptions;

import app.activation.ActivationException;

public class CodedException extends ActivationException {

    public enum ErrorCode implements HasCode {
        EC_CALL_FAILED(13);

        private int code;

        ErrorCode(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }

    public CodedException(ErrorCode errorCode, String message) {
        super(errorCode.getCode(), message);
    }
}
