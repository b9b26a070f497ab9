/*
 * Abstract base for test-campaign actions. It holds the id, name and timeout that every action
 * shares. It writes them to an Android Parcel ahead of each subclass's own fields and reads them
 * back in the same order. Its equality uses those three fields plus the exact runtime class. The
 * nested enum lists the action kinds and maps a lowercase key to a position.
 */
package com.ericsson.mbbmeasurement.testcampaign.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

@SuppressWarnings("PMD.ShortVariable")
public abstract class TestCampaignActionConfiguration implements Parcelable
{
    @SuppressWarnings("PMD.FieldNamingConventions")
    public enum ActionType
    {
        NETFLIX("netflix"),
        YOUTUBE_NATIVE("youtube_native"),
        YOUTUBE_IFRAME("youtube_iframe"),
        YOUTUBE("youtube"),
        FACEBOOK_VIDEO("facebook"),
        IQIYI("iqiyi"),
        YOUKU("youku"),
        ERICSSON_VIDEO("ericsson"),
        WEB_W3C("web_w3c"),
        OOKLA("ookla"),
        NETWORK_TEST("speedtest"),
        TRACEROUTE("traceroute"),
        CALL("call");

        String value;

        ActionType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        /**
         * Matches name case-insensitively against each constant's value, not its constant name,
         * and returns that constant's ordinal. It returns null when nothing matches, which
         * includes null input. For example, "Speedtest" gives NETWORK_TEST at 10, while
         * "network_test" gives null. Reordering the constants changes every result.
         */
        public static Integer getOrderFromName(String name)
        {
            for (ActionType actionType : ActionType.values())
            {
                if (actionType.getValue().equalsIgnoreCase(name))
                {
                    return actionType.ordinal();
                }
            }

            return null;
        }
    }
    public int actionId;
    public String actionName;
    public int timeout;

    protected TestCampaignActionConfiguration()
    {
    }

    /**
     * Subclasses call this first and append their own fields after it, so the Parcel constructor
     * must read these three values in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.actionId);
        dest.writeString(this.actionName);
        dest.writeInt(this.timeout);
    }

    protected TestCampaignActionConfiguration(Parcel in)
    {
        this.actionId = in.readInt();
        this.actionName = in.readString();
        this.timeout = in.readInt();
    }

    public int getActionId()
    {
        return actionId;
    }

    public String getActionName()
    {
        return actionName;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setActionId(int actionId)
    {
        this.actionId = actionId;
    }

    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        TestCampaignActionConfiguration that = (TestCampaignActionConfiguration)o;
        return actionId == that.actionId && timeout == that.timeout && Objects.equals(actionName, that.actionName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(actionId, actionName, timeout);
    }
}
