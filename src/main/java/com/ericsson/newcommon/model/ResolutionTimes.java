/*
 * Holds six accumulated-time counters, one for each resolution bucket from ld up through 2160p.
 * Each setter replaces a counter rather than adding to it, so any accumulation happens in the
 * caller. equals, hashCode and toString all cover the same six fields.
 */
package com.ericsson.newcommon.model;

import java.util.Objects;

/**
 * Accumulated time spent at each resolution
 */
public class ResolutionTimes {
    /**
     * All counters start at 0; this class fixes no time unit.
     */
    private long accum_time_ld;
    private long accum_time_sd;
    private long accum_time_720p;
    private long accum_time_1080p;
    private long accum_time_1440p;
    private long accum_time_2160p;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check needs the exact class rather than instanceof, so a subclass instance never
        // equals a ResolutionTimes even when all six counters match, and equality stays symmetric.
        if (o == null || ResolutionTimes.class != o.getClass()) return false;
        ResolutionTimes that = (ResolutionTimes) o;
        return accum_time_ld == that.accum_time_ld &&
                accum_time_sd == that.accum_time_sd &&
                accum_time_720p == that.accum_time_720p &&
                accum_time_1080p == that.accum_time_1080p &&
                accum_time_1440p == that.accum_time_1440p &&
                accum_time_2160p == that.accum_time_2160p;
    }

    public long getAccumTime1080P() {
        return accum_time_1080p;
    }

    public long getAccumTime1440P() {
        return accum_time_1440p;
    }

    public long getAccumTime2160P() {
        return accum_time_2160p;
    }

    public long getAccumTime720P() {
        return accum_time_720p;
    }

    public long getAccumTimeLd() {
        return accum_time_ld;
    }

    public long getAccumTimeSd() {
        return accum_time_sd;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(accum_time_ld, accum_time_sd, accum_time_720p, accum_time_1080p, accum_time_1440p, accum_time_2160p);
    }

    /**
     * Overwrites the value. To add time, a caller reads the getter, adds, and sets: with 3000
     * stored and 500 more, it calls setAccumTime1080P(3500).
     */
    public void setAccumTime1080P(long accum_time_1080p) {
        this.accum_time_1080p = accum_time_1080p;
    }

    public void setAccumTime1440P(long accum_time_1440p) {
        this.accum_time_1440p = accum_time_1440p;
    }

    public void setAccumTime2160P(long accum_time_2160p) {
        this.accum_time_2160p = accum_time_2160p;
    }

    public void setAccumTime720P(long accum_time_720p) {
        this.accum_time_720p = accum_time_720p;
    }

    public void setAccumTimeLd(long accum_time_ld) {
        this.accum_time_ld = accum_time_ld;
    }

    public void setAccumTimeSd(long accum_time_sd) {
        this.accum_time_sd = accum_time_sd;
    }

    @Override
    public String toString() {
        return "ResolutionTimes{" +
                "accum_time_ld=" + accum_time_ld +
                ", accum_time_sd=" + accum_time_sd +
                ", accum_time_720p=" + accum_time_720p +
                ", accum_time_1080p=" + accum_time_1080p +
                ", accum_time_1440p=" + accum_time_1440p +
                ", accum_time_2160p=" + accum_time_2160p +
                '}';
    }
}
