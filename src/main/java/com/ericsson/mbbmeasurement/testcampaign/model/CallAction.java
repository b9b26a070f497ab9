/*
 * Action carrying a phone number on top of the shared action fields; it can be parcelled and
 * compared by value.
 */
package com.ericsson.mbbmeasurement.testcampaign.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class CallAction extends TestCampaignActionConfiguration implements Parcelable {

    private String phone;

    /**
     * Reads the shared fields first and the phone last, mirroring writeToParcel; both orders must
     * stay the same.
     */
    protected CallAction(Parcel in) {
        super(in);
        phone = in.readString();
    }

    public static final Creator<CallAction> CREATOR = new Creator<CallAction>() {
        @Override
        public CallAction createFromParcel(Parcel in) {
            return new CallAction(in);
        }

        @Override
        public CallAction[] newArray(int size) {
            return new CallAction[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (null == obj) {
            return false;
        }

        if (CallAction.class != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        CallAction that = (CallAction) obj;

        return Objects.equals(phone, that.phone);
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), phone);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
