/*
 * Snapshots a Throwable's message, class name and filtered stack trace, then recurses through its
 * cause chain into nested ThrowableInfo objects.
 */
package com.crashlytics.android.g;

class ThrowableInfo {
    public final String localizedMessage;
    public final String className;
    public final StackTraceElement[] stacktrace;
    public final ThrowableInfo cause;

    public ThrowableInfo(Throwable throwable, StackTraceFilter filter) {
        this.localizedMessage = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();
        // The stored array is whatever the filter returns, so the filter decides which frames are
        // kept.
        this.stacktrace = filter.filter(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        // Each cause is processed with the same filter, so every level is trimmed alike, and the
        // chain ends at the first null cause.
        this.cause = cause != null ? new ThrowableInfo(cause, filter) : null;
    }
}
