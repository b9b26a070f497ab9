/*
 * Maps an ActivationException's error code to a user-facing message, falling back to a generic
 * string resource for any code not listed.
 */
package com.ericsson.mbbmeasurement.util;

import android.content.Context;

import app.activation.ActivationException;

import com.ericsson.mbbmeasurement.R;

public class ErrorMessages {

    /**
     * Codes are compared one by one and the first match wins; e must not be null.
     */
    public static String getErrorMessage(ActivationException e, Context context) {
        String str ="";
        if (e.getErrorCode() == 2) {
            str = context.getString(R.string.ping_failed);
        }else if (e.getErrorCode() == 3) {
            str = context.getString(R.string.download_failed);
        }else if (e.getErrorCode() == 4) {
            str = context.getString(R.string.upload_failed);
        }else if (e.getErrorCode() == 8) {
            str = context.getString(R.string.not_authorized);
        }else if (e.getErrorCode() == 1) {
            str = context.getString(R.string.login_failed);
        }else  if (e.getErrorCode() == 5) {
            str = context.getString(R.string.activation_failed);
        }else  if (e.getErrorCode() == 10) {
            str = context.getString(R.string.no_location);
        }else if (e.getErrorCode() ==12) {
            // Code 12 returns fixed English text instead of a string resource, so it is not
            // localised.
            str = "Network not setup";
        }else {
            str = context.getString(R.string.something_went_wrong);
        }
        return str;
    }
      
}
