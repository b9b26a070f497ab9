/*
 * Declares a source of a string identifier.
 */
package com.crashlytics.android.g;

interface IdProvider {
    String getIdentifier();
}
