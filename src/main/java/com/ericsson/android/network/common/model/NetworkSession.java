/*
 * Abstract base for a measured network session that tracks connection state, downloaded byte count
 * and optional start and end times, and leaves the data set and location readings to subclasses.
 * The nested ConnectionState enum maps each state to a lowercase wire string, used by both
 * toString and getEnum, and to a readable label for display.
 */
package com.ericsson.android.network.common.model;

import java.util.ArrayList;

import net.lanberio.radio.RadioInfo;

public abstract class NetworkSession extends BaseMeasurement {
    /**
     * A new session starts as NO_ESTABLISHED until setState records another outcome.
     */
    protected ConnectionState state = ConnectionState.NO_ESTABLISHED;
    protected long downloadedBytes = 0;
    /**
     * These are boxed so an unset time stays null rather than zero, and callers that unbox
     * getStartTime or getEndTime must check for null first.
     */
    private Long endTime;
    private Long startTime;

    public void setState(ConnectionState state) {
        this.state = state;
    }

    abstract public DataSet getDataSet();

    abstract public ArrayList<com.ericsson.newcommon.model.EnvironmentReading> getLocationData();

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public ConnectionState getState(){
        return this.state;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    @Override
    public ArrayList<RadioInfo> getRadios() {
        return this.radios;
    }

    public enum ConnectionState {
        NO_ESTABLISHED("no_established"),
        NO_SERVICE("no_service"),
        SUCCESSFUL("successful"),
        UNEXPECTEDLY_TERMINATED("terminated_unexpectedly");

        private String value;

        ConnectionState(String value) {
            this.value = value;
        }

        /**
         * Matches the wire string ignoring case, so "SUCCESSFUL" and "successful" both give
         * SUCCESSFUL and "terminated_unexpectedly" gives UNEXPECTEDLY_TERMINATED; null or any
         * unknown text matches nothing and falls through to the exception.
         */
        public static ConnectionState getEnum(String value) {
            for (ConnectionState state : values())
                if (state.getValue().equalsIgnoreCase(value))
                    return state;
            throw new IllegalArgumentException();
        }

        public String getValue() {
            return value;
        }

        public String toPrettyString() {
            switch (this) {
                case NO_ESTABLISHED:
                    return "No established";
                case UNEXPECTEDLY_TERMINATED:
                    return "Terminated unexpectedly";
                case SUCCESSFUL:
                    return "Successful";
                case NO_SERVICE:
                    return "No service";
            }
            // This is unreachable for the four current constants, but Java requires a return after
            // a switch statement.
            return "";
        }

        /**
         * Returns the wire string rather than the constant name, so string concatenation yields
         * "no_service", not "NO_SERVICE".
         */
        @Override
        public String toString() {
            return getValue();
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getRadios.
     */
    public void setRadios2(ArrayList<RadioInfo> radios) {
        this.radios = radios;
    }
}
