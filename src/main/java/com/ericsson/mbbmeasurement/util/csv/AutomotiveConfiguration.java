/*
 * Holds the automotive settings (an on flag, a distance trigger, minimum and maximum time
 * intervals, and a delta-constraint flag) and can be passed between Android components as a
 * Parcelable. The public constructor always ends with the delta constraint on, but the Parcel
 * constructor restores whatever flag was written. equals and hashCode use all five fields, so two
 * configurations match only when every setting matches. writeToParcel and the Parcel constructor
 * must keep the same field order, or the values shift into the wrong fields.
 */
package com.ericsson.mbbmeasurement.util.csv;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Objects;

public class AutomotiveConfiguration implements Parcelable {
    public static final String CONFIG_NAME = "AUTOMOTIVE_CONFIGURATION";
    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of the given
     * size with every slot null.
     */
    public static final Creator<AutomotiveConfiguration> CREATOR = new Creator<AutomotiveConfiguration>() {
        @Override
        public AutomotiveConfiguration createFromParcel(Parcel in) {
            return new AutomotiveConfiguration(in);
        }

        @Override
        public AutomotiveConfiguration[] newArray(int size) {
            return new AutomotiveConfiguration[size];
        }
    };
    private boolean automotiveOn;
    private int distanceTrigger;
    private int minTimeInterval;
    private int maxTimeInterval;
    private  boolean deltaConstraint;

    /**
     * Stores the values as given, with no range checks; nothing makes minTimeInterval less than or
     * equal to maxTimeInterval.
     */
    public AutomotiveConfiguration(boolean automotiveOn, int distanceTrigger, int minTimeInterval, int maxTimeInterval, boolean deltaConstraint) {
        this.automotiveOn = automotiveOn;
        this.distanceTrigger = distanceTrigger;
        this.minTimeInterval = minTimeInterval;
        this.maxTimeInterval = maxTimeInterval;
        this.deltaConstraint = deltaConstraint;
        // the delta constraint is always enabled, whatever was passed in
        this.deltaConstraint = true;
    }

    /**
     * The only setter; changing automotiveOn also changes equals and hashCode, so don't change it
     * while the object is a key in a hash-based collection.
     */
    public void setAutomotiveOn(boolean automotiveOn) {
        this.automotiveOn = automotiveOn;
    }

    public int getMaxTimeInterval() {
        return maxTimeInterval;
    }

    public int getMinTimeInterval() {
        return minTimeInterval;
    }

    public boolean isAutomotiveOn() {
        return automotiveOn;
    }

    public boolean isDeltaConstraint() {
        return deltaConstraint;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(obj instanceof AutomotiveConfiguration)) return false;
        AutomotiveConfiguration other = (AutomotiveConfiguration) obj;
        return this.automotiveOn == other.automotiveOn
                && this.distanceTrigger == other.distanceTrigger
                && this.minTimeInterval == other.minTimeInterval
                && this.maxTimeInterval == other.maxTimeInterval
                && this.deltaConstraint == other.deltaConstraint;
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, so equal objects always get equal hashes.
        return Objects.hash(automotiveOn, distanceTrigger, minTimeInterval, maxTimeInterval, deltaConstraint);
    }

    @Override
    public String toString() {
        return "AutomotiveConfiguration{" +
                "automotiveOn=" + automotiveOn +
                ", distanceTrigger=" + distanceTrigger +
                ", minTimeInterval=" + minTimeInterval +
                ", maxTimeInterval=" + maxTimeInterval +
                ", deltaConstraint=" + deltaConstraint +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte, 1 or 0; the order is automotiveOn, distanceTrigger,
        // minTimeInterval, maxTimeInterval, deltaConstraint.
        dest.writeByte((byte) (automotiveOn ? 1 : 0));
        dest.writeInt(distanceTrigger);
        dest.writeInt(minTimeInterval);
        dest.writeInt(maxTimeInterval);
        dest.writeByte((byte) (deltaConstraint ? 1 : 0));
    }

    public int getDistanceTrigger() {
        return distanceTrigger;
    }

    /**
     * Reads fields in the order writeToParcel wrote them; any nonzero byte is read as true, and
     * the parcelled deltaConstraint is kept as is.
     */
    public AutomotiveConfiguration(Parcel in) {
        automotiveOn = in.readByte() != 0;
        distanceTrigger = in.readInt();
        minTimeInterval = in.readInt();
        maxTimeInterval = in.readInt();
        deltaConstraint = in.readByte() != 0;
    }

}
