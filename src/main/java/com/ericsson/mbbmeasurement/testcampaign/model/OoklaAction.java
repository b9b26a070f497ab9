/*
 * Action naming a speed-test server by name and location, built from those two values or from a
 * Parcel, and compared by exact class, shared fields and both strings.
 */
package com.ericsson.mbbmeasurement.testcampaign.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class OoklaAction extends TestCampaignActionConfiguration implements Parcelable {

    private String serverName;
    private String serverLocation;

    /**
     * Shared fields come from the superclass's no-argument constructor; only the two server values
     * are set.
     */
    public OoklaAction(String serverName, String serverLocation) {
        this.serverName = serverName;
        this.serverLocation = serverLocation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (null == obj) {
            return false;
        }

        if (OoklaAction.class != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        OoklaAction that = (OoklaAction) obj;

        return Objects.equals(serverName, that.serverName) && Objects.equals(serverLocation, that.serverLocation);

    }

    public String getServerLocation() {
        return serverLocation;
    }

    public String getServerName() {
        return serverName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), serverName, serverLocation);
    }

    public void setServerLocation(String serverLocation) {
        this.serverLocation = serverLocation;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(serverName);
        dest.writeString(serverLocation);
    }

    protected OoklaAction(Parcel in) {
        super(in);
        serverName = in.readString();
        serverLocation = in.readString();
    }

    public static final Creator<OoklaAction> CREATOR = new Creator<OoklaAction>() {
        @Override
        public OoklaAction createFromParcel(Parcel in) {
            return new OoklaAction(in);
        }

        @Override
        public OoklaAction[] newArray(int size) {
            return new OoklaAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
