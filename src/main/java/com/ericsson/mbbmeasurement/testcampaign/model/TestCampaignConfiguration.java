/*
 * Room entity for the test_campaign table holding one campaign's dates, times, recurrence
 * settings, radio technology, roaming flag, proxy settings, automotive sampling values and its
 * list of actions. Columns that are not plain values each go through the listed TypeConverters
 * into a single column: string lists, dates, the radio access technology and the list of abstract
 * action configurations. Some fields also carry Gson serialized names. Apart from accessors, the
 * class builds an AutomotiveConfiguration from four of its fields and defines value equality that
 * ignores the enabled flag and the last execution time.
 */
package com.ericsson.mbbmeasurement.testcampaign.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;

import com.ericsson.mbbmeasurement.database.model.converter.StringListConverter;
import com.ericsson.mbbmeasurement.database.model.converter.DateConverter;
import com.ericsson.mbbmeasurement.database.model.converter.RadioAccessTechConverter;
import com.ericsson.mbbmeasurement.database.model.converter.TestCampaignActionListConverter;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

@Entity(tableName = "test_campaign")
@SuppressWarnings("PMD.FieldDeclarationsShouldBeAtStartOfClass")
public class TestCampaignConfiguration
{
    /**
     * Primary key without autoGenerate, so Room stores the id set through setTestCampaignId. An
     * instance never given an id is stored under 0, and a second such instance has the same key.
     */
    @PrimaryKey
    @ColumnInfo(name = "test_campaign_id")
    private int testCampaignId;
    @NonNull
    private String name;
    @NonNull
    @ColumnInfo(name = "end_time")
    private String endTime;
    @NonNull
    @ColumnInfo(name = "start_time")
    private String startTime;
    /**
     * Boxed so the column accepts null. It is left out of equals, hashCode and toString, so
     * updating it alone never changes equality.
     */
    @ColumnInfo(name = "last_executed_time")
    private Long lastExecutedTime;
    @NonNull
    @ColumnInfo(name = "loop_mode")
    private boolean loopMode;
    @ColumnInfo(name = "json_version")
    @NonNull
    private String jsonVersion;

    @NonNull
    @TypeConverters(RadioAccessTechConverter.class)
    private RadioAccessTech technology;
    @NonNull
    @ColumnInfo(name = "execute_in_roaming")
    private boolean executeInRoaming;
    @NonNull
    @ColumnInfo(name = "wait_timeout")
    private int waitTimeout;
    /**
     * Stored as one column through StringListConverter, while JSON keeps the camelCase key. The
     * getter and setter hand out and keep this same list instance, so changes a caller makes to it
     * show up here.
     */
    @NonNull
    @ColumnInfo(name = "recurrence_expression")
    @TypeConverters(StringListConverter.class)
    @SerializedName("recurrenceExpression")
    private ArrayList<String> recurrenceExpression;

    /**
     * Both dates pass through DateConverter to a column value and are marked non-null, so an
     * insert needs both set.
     */
    @ColumnInfo(name = "start_date")
    @NonNull
    @TypeConverters(DateConverter.class)
    private Date startDate;

    @ColumnInfo(name = "end_date")
    @NonNull
    @TypeConverters(DateConverter.class)
    private Date endDate;

    /**
     * This and the next three fields feed getAutomotiveConfiguration. Their column names,
     * including the mixed-case minInterval_value and maxInterval_value, are the stored schema
     * names, so renaming them changes the table.
     */
    @SerializedName("automotiveMode")
    @ColumnInfo(name = "automotive_mode")
    private boolean automotiveMode;

    @SerializedName("minIntervalValue")
    @ColumnInfo(name = "minInterval_value")
    private int minIntervalValue;

    @SerializedName("maxIntervalValue")
    @ColumnInfo(name = "maxInterval_value")
    private int maxIntervalValue;

    @SerializedName("traveledDistance")
    @ColumnInfo(name = "traveled_distance")
    private int traveledDistance;

    /**
     * The element type is the abstract action base, so each element is a concrete subclass such as
     * WebAction or TracerouteAction. The whole list is written to one column through
     * TestCampaignActionListConverter, and equals compares it element by element with each
     * action's own equals.
     */
    @SerializedName("actions")
    @ColumnInfo(name = "actions")
    @TypeConverters(TestCampaignActionListConverter.class)
    private ArrayList<TestCampaignActionConfiguration> actions;

    /**
     * Recurrence type and periodicity are kept as plain strings and marked non-null on both the
     * column and the accessors.
     */
    @NonNull
    @SerializedName("recurrenceType")
    @ColumnInfo(name = "recurrence_type")
    private String recurrenceType;

    @NonNull
    @SerializedName("recurrencePeriodicity")
    @ColumnInfo(name = "recurrence_periodicity")
    private String recurrencePeriodicity;

    @NonNull
    @ColumnInfo(name = "activation_code")
    private String activationCode;

    private String proxy;

    @ColumnInfo(name = "proxy_user")
    private String proxyUser;

    @ColumnInfo(name = "proxy_password")
    private String proxyPassword;

    @NonNull
    private int order;

    /**
     * New instances start enabled. The flag is persisted and printed but ignored by equals and
     * hashCode, so toggling it keeps an instance equal to its former state.
     */
    private boolean enabled = true;

    public ArrayList<TestCampaignActionConfiguration> getActions()
    {
        return actions;
    }

    public String getActivationCode()
    {
        return activationCode;
    }

    /**
     * Builds a fresh AutomotiveConfiguration on each call, passing automotiveMode,
     * traveledDistance, minIntervalValue and maxIntervalValue in that order, with a fixed true as
     * the last argument.
     */
    public AutomotiveConfiguration getAutomotiveConfiguration(Context context)
    {
        PreferenceManager.getDefaultSharedPreferences(context);
        return new AutomotiveConfiguration(isAutomotiveMode(), getTraveledDistance(), getMinIntervalValue(), getMaxIntervalValue(), true);
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public String getJsonVersion()
    {
        return jsonVersion;
    }

    public Long getLastExecutedTime()
    {
        return lastExecutedTime;
    }

    public int getMaxIntervalValue()
    {
        return maxIntervalValue;
    }

    public int getMinIntervalValue()
    {
        return minIntervalValue;
    }

    public String getName()
    {
        return name;
    }

    public void setWaitTimeout(int waitTimeout)
    {
        this.waitTimeout = waitTimeout;
    }

    public int getOrder()
    {
        return order;
    }

    public String getProxy()
    {
        return proxy;
    }

    public String getProxyPassword()
    {
        return proxyPassword;
    }

    public String getProxyUser()
    {
        return proxyUser;
    }

    public ArrayList<String> getRecurrenceExpression()
    {
        return recurrenceExpression;
    }

    @NonNull
    public String getRecurrencePeriodicity()
    {
        return recurrencePeriodicity;
    }

    @NonNull
    public String getRecurrenceType()
    {
        return recurrenceType;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public RadioAccessTech getTechnology()
    {
        return technology;
    }

    public int getTestCampaignId()
    {
        return testCampaignId;
    }

    public int getTraveledDistance()
    {
        return traveledDistance;
    }

    public int getWaitTimeout()
    {
        return waitTimeout;
    }

    public boolean isAutomotiveMode()
    {
        return automotiveMode;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isExecuteInRoaming()
    {
        return executeInRoaming;
    }

    public boolean isLoopMode()
    {
        return loopMode;
    }

    public void setActions(ArrayList<TestCampaignActionConfiguration> actions)
    {
        this.actions = actions;
    }

    public void setActivationCode(String activationCode)
    {
        this.activationCode = activationCode;
    }

    public void setAutomotiveMode(boolean automotiveMode)
    {
        this.automotiveMode = automotiveMode;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public void setExecuteInRoaming(boolean executeInRoaming)
    {
        this.executeInRoaming = executeInRoaming;
    }

    public void setJsonVersion(String jsonVersion)
    {
        this.jsonVersion = jsonVersion;
    }

    public void setLastExecutedTime(Long lastExecutedTime)
    {
        this.lastExecutedTime = lastExecutedTime;
    }

    public void setLoopMode(boolean loopMode)
    {
        this.loopMode = loopMode;
    }

    public void setMaxIntervalValue(int maxIntervalValue)
    {
        this.maxIntervalValue = maxIntervalValue;
    }

    public void setMinIntervalValue(int minIntervalValue)
    {
        this.minIntervalValue = minIntervalValue;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public void setProxy(String proxy)
    {
        this.proxy = proxy;
    }

    public void setProxyPassword(String proxyPassword)
    {
        this.proxyPassword = proxyPassword;
    }

    public void setProxyUser(String proxyUser)
    {
        this.proxyUser = proxyUser;
    }

    public void setRecurrenceExpression(ArrayList<String> recurrenceExpression)
    {
        this.recurrenceExpression = recurrenceExpression;
    }

    public void setRecurrencePeriodicity(@NonNull String recurrencePeriodicity)
    {
        this.recurrencePeriodicity = recurrencePeriodicity;
    }

    public void setRecurrenceType(@NonNull String recurrenceType)
    {
        this.recurrenceType = recurrenceType;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setTechnology(RadioAccessTech technology)
    {
        this.technology = technology;
    }

    public void setTestCampaignId(int testCampaignId)
    {
        this.testCampaignId = testCampaignId;
    }

    public void setTraveledDistance(int traveledDistance)
    {
        this.traveledDistance = traveledDistance;
    }

    /**
     * Two configurations are equal when the runtime class is exactly this one and every compared
     * field matches, with object fields compared null-safely through Objects.equals. Enabled and
     * lastExecutedTime are not compared, so two rows alike except for enabled being true versus
     * false are equal.
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || TestCampaignConfiguration.class != o.getClass())
        {
            return false;
        }
        TestCampaignConfiguration that = (TestCampaignConfiguration)o;
        return testCampaignId == that.testCampaignId && loopMode == that.loopMode && executeInRoaming == that.executeInRoaming
            && waitTimeout == that.waitTimeout && order == that.order && Objects.equals(name, that.name) && Objects.equals(startDate,
            that.startDate) && Objects.equals(endDate, that.endDate) && Objects.equals(startTime, that.startTime) && Objects.equals(endTime,
            that.endTime) && Objects.equals(recurrenceExpression, that.recurrenceExpression) && Objects.equals(jsonVersion, that.jsonVersion)
            && Objects.equals(activationCode, that.activationCode) && Objects.equals(proxy, that.proxy) && Objects.equals(proxyUser,
            that.proxyUser) && Objects.equals(proxyPassword, that.proxyPassword) && Objects.equals(technology, that.technology) && Objects
            .equals(recurrenceType, that.recurrenceType) && Objects.equals(recurrencePeriodicity, that.recurrencePeriodicity) && Objects
            .equals(actions, that.actions) && automotiveMode == that.automotiveMode && minIntervalValue == that.minIntervalValue
            && maxIntervalValue == that.maxIntervalValue && traveledDistance == that.traveledDistance;
    }

    /**
     * Hashes exactly the fields equals compares, so equal configurations hash alike; a field added
     * to one of these methods must be added to the other.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(testCampaignId, name, startDate, endDate, startTime, endTime, recurrenceExpression, loopMode, jsonVersion,
            activationCode, proxy, proxyUser, proxyPassword, technology, executeInRoaming, waitTimeout, actions, recurrenceType,
            recurrencePeriodicity, order, automotiveMode, minIntervalValue, maxIntervalValue, traveledDistance);
    }

    /**
     * Prints fields in a fixed order and includes enabled, but leaves out lastExecutedTime and the
     * four automotive fields. The actions list prints through the list's toString, which calls
     * each action's toString.
     */
    @SuppressWarnings("PMD.UnnecessaryStringBuilder")
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("TestCampaignConfiguration{");
        sb.append("testCampaignId=").append(testCampaignId);
        sb.append(", name='").append(name).append('\'');
        sb.append(", startDate=").append(startDate);
        sb.append(", endDate=").append(endDate);
        sb.append(", startTime='").append(startTime).append('\'');
        sb.append(", endTime='").append(endTime).append('\'');
        sb.append(", recurrenceExpression='").append(recurrenceExpression).append('\'');
        sb.append(", loopMode=").append(loopMode);
        sb.append(", jsonVersion='").append(jsonVersion).append('\'');
        sb.append(", activationCode='").append(activationCode).append('\'');
        sb.append(", proxy='").append(proxy).append('\'');
        sb.append(", proxyUser='").append(proxyUser).append('\'');
        sb.append(", proxyPassword='").append(proxyPassword).append('\'');
        sb.append(", technology=").append(technology);
        sb.append(", executeInRoaming=").append(executeInRoaming);
        sb.append(", waitTimeout=").append(waitTimeout);
        sb.append(", recurrenceType='").append(recurrenceType).append('\'');
        sb.append(", recurrencePeriodicity='").append(recurrencePeriodicity).append('\'');
        sb.append(", actions=").append(actions);
        sb.append(", order=").append(order);
        sb.append(", enabled=").append(enabled);
        sb.append('}');
        return sb.toString();
    }
}
