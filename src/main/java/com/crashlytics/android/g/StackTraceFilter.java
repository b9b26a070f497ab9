/*
 * Defines a step that takes stack frames and returns filtered frames.
 */
package com.crashlytics.android.g;

interface StackTraceFilter {
    StackTraceElement[] filter(StackTraceElement[] elements);
}
