/*
 * Web action configuration that adds a page type and URL to the base action fields and passes
 * through Android Parcels via CREATOR. Its Parcel form is the base fields, then type, url and the
 * timeout once more. The Parcel constructor reads them back in that order.
 */
package com.ericsson.mbbmeasurement.testcampaign.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class WebAction extends TestCampaignActionConfiguration implements Parcelable
{
    public static final Creator<WebAction> CREATOR = new Creator<WebAction>()
    {
        @Override
        public WebAction createFromParcel(Parcel in)
        {
            return new WebAction(in);
        }

        @Override
        public WebAction[] newArray(int size)
        {
            return new WebAction[size];
        }
    };
    public static final long SECURITY_TIME = 2L;
    public static final long STOP_TASK_TIME = 10L;
    protected static final int DEFAULT_TIME_OUT = 30;
    private String type;
    private String url;

    /**
     * Applies a fixed timeout of 42; use the three-argument constructor to choose a different one.
     */
    public WebAction(String url, String type)
    {
        super();
        this.type = type;
        this.url = url;
        setTimeout(42);
    }

    public WebAction(String url, String type, int timeout)
    {
        super();
        this.type = type;
        this.url = url;
        setTimeout(timeout);
    }

    /**
     * The timeout read last overwrites the value the base constructor already read. Both come from
     * the same field, so they agree for any parcel written by writeToParcel.
     */
    protected WebAction(Parcel in)
    {
        super(in);
        this.type = in.readString();
        this.url = in.readString();
        this.setTimeout(in.readInt());
    }

    public String getType()
    {
        return type;
    }

    public String getWebUrl()
    {
        return url;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setWebUrl(String url)
    {
        this.url = url;
    }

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
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeInt(this.getTimeout());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof admits subclasses here, but the base equals checks the exact runtime class,
        // so only objects of the same class can be equal.
        if (!(o instanceof WebAction))
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }
        WebAction webAction = (WebAction)o;
        return Objects.equals(type, webAction.type) && Objects.equals(url, webAction.url);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), type, url);
    }
}
