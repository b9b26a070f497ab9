/*
 * Records one install session's id, status, optional message, file path and error, plus a creation
 * time. The constructor is private, so instances come only from the nested Builder, whose setters
 * fill fields on one shared instance. Equality and hashing use the session id alone, and natural
 * ordering puts the newest state first.
 */
package com.ericsson.newcommon.functionality.zipinstaller.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InstallSessionState implements Comparable<InstallSessionState> {
    private String sessionId;
    private InstallState status;
    private String message;
    private String filePath;
    private long createdTime;
    private Exception error;

    public long getCreatedTime() {
        return createdTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public InstallState getStatus() {
        return status;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Only sessionId counts, so two states for the same session with different status, message
        // or error are equal, and hashCode follows the same rule.
        return o instanceof InstallSessionState &&
                ((InstallSessionState) o).getSessionId().equals(getSessionId());
    }

    @Override
    public int hashCode() {
        return getSessionId().hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "" + String.format("InstallSessionState: sessionId=%s, status=%s", getSessionId(), getStatus());
    }

    private InstallSessionState(String sessionId, InstallState status) {
        this.sessionId = sessionId;
        this.status = status;
        this.createdTime = System.currentTimeMillis();
    }

    @Nullable
    public Exception getError() {
        return this.error;
    }

    @Override
    public int compareTo(InstallSessionState other) {
        // The arguments are reversed to sort in descending time order: with this at 2000 ms and
        // other at 1000 ms, Long.compare(1000, 2000) is -1, so the newer state sorts first.
        return Long.compare(other.getCreatedTime(), getCreatedTime());
    }

    public static class Builder {
        private InstallSessionState session;

        public Builder(@NonNull String sessionId, @NonNull InstallState status) {
            // One instance is created up front and every setter writes into it, returning the
            // builder so calls can be chained.
            session = new InstallSessionState(sessionId, status);
        }

        public Builder setFilePath(@Nullable String filePath) {
            session.filePath = filePath;
            return this;
        }

        public Builder setMessage(@Nullable String message) {
            session.message = message;
            return this;
        }

        public Builder setError(@Nullable Exception error) {
            session.error = error;
            return this;
        }

        public InstallSessionState build() {
            // The creation time is stamped again here, so it reflects when build() ran rather than
            // when the Builder was made; compareTo orders by this value.
            session.createdTime = System.currentTimeMillis();
            return session;
        }
    }
}
