/*
 * Traceroute action configuration that adds a measurement server, an optional custom server with a
 * three-state enable flag, and a hop setting held as text to the base action fields. It passes
 * through Android Parcels by writing the base fields first and then its own four in a fixed order.
 * CREATOR rebuilds it through the Parcel constructor, which must read in that same order. Equality
 * requires the exact class, equal base fields and equal own fields.
 */
package com.ericsson.mbbmeasurement.testcampaign.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class TracerouteAction extends TestCampaignActionConfiguration implements Parcelable
{
    private String measurementServer;
    private String customMeasurementServer;
    private Boolean customMeasurementServerEnabled;
    private String tracerouteHops;

    /**
     * Sets only the traceroute fields, so actionId, actionName and timeout stay at 0, null and 0
     * until their setters run.
     */
    public TracerouteAction(String measurementServer,
                            String customMeasurementServer,
                            Boolean customMeasurementServerEnabled,
                            String tracerouteHops)
    {
        this.measurementServer = measurementServer;
        this.customMeasurementServer = customMeasurementServer;
        this.customMeasurementServerEnabled = customMeasurementServerEnabled;
        this.tracerouteHops = tracerouteHops;
    }

    /**
     * Reads the base fields through super first, then its own fields in the order writeToParcel
     * wrote them. The flag byte maps 0 to null, 1 to true and any other value, which is 2 for data
     * this class wrote, to false.
     */
    protected TracerouteAction(Parcel in)
    {
        super(in);
        this.measurementServer = in.readString();
        this.customMeasurementServer = in.readString();
        byte tmpCustomMeasurementServerEnabled = in.readByte();
        this.customMeasurementServerEnabled = tmpCustomMeasurementServerEnabled == 0 ? null : tmpCustomMeasurementServerEnabled == 1;
        this.tracerouteHops = in.readString();
    }

    public String getCustomMeasurementServer()
    {
        return customMeasurementServer;
    }

    public Boolean getCustomMeasurementServerEnabled()
    {
        return customMeasurementServerEnabled;
    }

    public String getMeasurementServer()
    {
        return measurementServer;
    }

    public String getTracerouteHops()
    {
        return tracerouteHops;
    }

    public void setCustomMeasurementServer(String customMeasurementServer)
    {
        this.customMeasurementServer = customMeasurementServer;
    }

    public void setCustomMeasurementServerEnabled(Boolean customMeasurementServerEnabled)
    {
        this.customMeasurementServerEnabled = customMeasurementServerEnabled;
    }

    public void setMeasurementServer(String measurementServer)
    {
        this.measurementServer = measurementServer;
    }

    public void setTracerouteHops(String tracerouteHops)
    {
        this.tracerouteHops = tracerouteHops;
    }

    /**
     * Android's Parcelable machinery uses this static field to rebuild instances; newArray only
     * allocates an array of the given size filled with nulls.
     */
    public static final Creator<TracerouteAction> CREATOR = new Creator<TracerouteAction>()
    {
        @Override
        public TracerouteAction createFromParcel(Parcel in)
        {
            return new TracerouteAction(in);
        }

        @Override
        public TracerouteAction[] newArray(int size)
        {
            return new TracerouteAction[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings, ints and a byte, with no file descriptors.
     */
    @SuppressWarnings("PMD.UselessOverridingMethod")
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.measurementServer);
        dest.writeString(this.customMeasurementServer);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte)(this.customMeasurementServerEnabled == null ? 0 : this.customMeasurementServerEnabled ? 1 : 2));
        dest.writeString(this.tracerouteHops);
    }

    /**
     * Requires exactly TracerouteAction as the runtime class and equal base fields through super
     * before comparing its own fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || TracerouteAction.class != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }
        TracerouteAction that = (TracerouteAction)o;
        // Compares measurementServer, customMeasurementServer and customMeasurementServerEnabled
        // null-safely. A null tracerouteHops on both sides still counts as unequal.
        return Objects.equals(measurementServer, that.measurementServer) && Objects.equals(customMeasurementServer, that.customMeasurementServer)
            && Objects.equals(customMeasurementServerEnabled, that.customMeasurementServerEnabled) && tracerouteHops != null && tracerouteHops.equals(
            that.tracerouteHops);
    }

    /**
     * Mixes the base hash with the four own fields, so objects that equals accepts share a hash.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), measurementServer, customMeasurementServer, customMeasurementServerEnabled, tracerouteHops);
    }
}
