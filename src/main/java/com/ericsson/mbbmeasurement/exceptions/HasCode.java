/*
 * Contract for anything that exposes an integer error code, as CodedException.ErrorCode does.
 */
package com.ericsson.mbbmeasurement.exceptions;

public interface HasCode {
    int getCode();
}
