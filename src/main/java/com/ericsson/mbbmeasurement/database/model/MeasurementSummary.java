/*
 * Room entity for one row of the measurement_summary table, and the same object is mapped for Gson
 * and Avro serialization. The bookkeeping fields (row id, general id, sync and removal flags,
 * campaign name, action id) carry AvroIgnore and no Expose, so they stay local. Mode, type,
 * background id, status code and the per-test results are written under their snake_case keys.
 * Network, traceroute, call, media and web results each sit in a separate column, and nothing here
 * ties them to measType or checks which of them are set.
 */
package com.ericsson.mbbmeasurement.database.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.avro.reflect.AvroIgnore;
import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

/**
 * Data model holding the summary of measurements for all measurement types.
 */
@Entity(tableName = "measurement_summary")
public class MeasurementSummary {

    /**
     * Room generates this key on insert because autoGenerate is set and a value of 0 counts as
     * unset. Room does not write the new key back into the object, so inserting the same fresh
     * object twice yields two rows; setMeasId is how the stored key is restored when a row is
     * read.
     */
    @ColumnInfo(name = "meas_id")
    @PrimaryKey(autoGenerate = true)
    @AvroIgnore
    private long measId;

    /**
     * Kept out of Avro output. Because it lacks Expose, it is also left out by any Gson instance
     * configured to require Expose.
     */
    @ColumnInfo(name = "general_id")
    @AvroIgnore
    private long generalId;

    /**
     * Stored as an int column rather than a boolean. getSynced and setSynced pass the number
     * through unchanged, so queries on is_synced must match exactly the values callers write.
     */
    @Nullable
    @AvroIgnore
    @ColumnInfo(name = "is_synced")
    private int synced;

    @Nullable
    @AvroIgnore
    @ColumnInfo(name = "is_removed")
    private int removed;

    @Nullable
    @ColumnInfo(name = "meas_mode")
    @AvroName("meas_mode")
    @com.google.gson.annotations.Expose
    @SerializedName("meas_mode")
    private String measMode;

    @Nullable
    @ColumnInfo(name = "meas_type")
    @AvroName("meas_type")
    @com.google.gson.annotations.Expose
    @SerializedName("meas_type")
    private String measType;

    @Nullable
    @ColumnInfo(name = "bg_meas_id")
    @AvroName("bg_meas_id")
    @com.google.gson.annotations.Expose
    @SerializedName("bg_meas_id")
    private String bgMeasId;

    /**
     * Room can keep an object like this in a single column only through a registered type
     * converter, and the same holds for the traceroute, call, media and web columns below.
     */
    @Nullable
    @ColumnInfo(name = "network_summary")
    @AvroName("network_summary")
    @com.google.gson.annotations.Expose
    @SerializedName("network_summary")
    private SpeedTestResult networkSummary;

    @Nullable
    @ColumnInfo(name = "traceroute_summary")
    @AvroName("traceroute_summary")
    @com.google.gson.annotations.Expose
    @SerializedName("traceroute_summary")
    private TracerouteMeasurement tracerouteSummary;

    @Nullable
    @ColumnInfo(name = "call_summary")
    @AvroName("call_summary")
    @com.google.gson.annotations.Expose
    @SerializedName("call_summary")
    private MeasurementDetails callSummary;

    @Nullable
    @ColumnInfo(name = "media_summary")
    @AvroName("media_summary")
    @com.google.gson.annotations.Expose
    @SerializedName("media_summary")
    private MediaSummary mediaSummary;

    @Nullable
    @ColumnInfo(name = "web_summary")
    @AvroName("web_summary")
    @com.google.gson.annotations.Expose
    @SerializedName("web_summary")
    private List<WebBrowsingMeasurement> webSummary;

    @ColumnInfo(name = "test_campaign_name")
    @AvroIgnore
    private String testCampaignName;

    @Nullable
    @ColumnInfo(name = "tc_action_id")
    @AvroIgnore
    private Long tcActionId;

    /**
     * Every new object starts at 501, so a summary whose status was never set is exported with
     * 501. Gson builds this class through its implicit no-argument constructor, so the value also
     * stays 501 when the JSON has no status_code key.
     */
    @ColumnInfo(name = "status_code")
    @AvroName("status_code")
    @com.google.gson.annotations.Expose
    @SerializedName("status_code")
    private int statusCode = 501;

    public void setTcActionId(Long tcActionId) {
        this.tcActionId = tcActionId;
    }

    public void setMeasMode(String measMode) {
        this.measMode = measMode;
    }

    public void setMeasType(String measType) {
        this.measType = measType;
    }

    public void setTestCampaignName(String testCampaignName) {
        this.testCampaignName = testCampaignName;
    }

    public int getRemoved() {
        return removed;
    }

    public int getSynced() {
        return synced;
    }

    public String getMeasMode() {
        return measMode;
    }

    public String getMeasType() {
        return measType;
    }

    public MediaSummary getMediaSummary() {
        return mediaSummary;
    }

    public SpeedTestResult getNetworkSummary() {
        return networkSummary;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Long getTcActionId() {
        return tcActionId;
    }

    public String getTestCampaignName() {
        return testCampaignName;
    }

    public TracerouteMeasurement getTracerouteSummary() {
        return tracerouteSummary;
    }

    public List<WebBrowsingMeasurement> getWebSummary() {
        return webSummary;
    }

    public String getBgMeasId() {
        return bgMeasId;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public long getGeneralId() {
        return generalId;
    }

    public long getMeasId() {
        return measId;
    }

    public void setBgMeasId(String bgMeasId) {
        this.bgMeasId = bgMeasId;
    }

    public MeasurementDetails getCallSummary() {
        return callSummary;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setNetworkSummary(SpeedTestResult networkSummary) {
        this.networkSummary = networkSummary;
    }

    public void setMeasId(long measId) {
        this.measId = measId;
    }

    public void setTracerouteSummary(TracerouteMeasurement tracerouteSummary) {
        this.tracerouteSummary = tracerouteSummary;
    }

    public void setCallSummary(MeasurementDetails callSummary) {
        this.callSummary = callSummary;
    }

    public void setMediaSummary(MediaSummary mediaSummary) {
        this.mediaSummary = mediaSummary;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * also appear in this summary.
     */
    public void setWebSummary(List<WebBrowsingMeasurement> webSummary) {
        this.webSummary = webSummary;
    }

    public void setRemoved(int removed) {
        this.removed = removed;
    }

    public void setGeneralId(long generalId) {
        this.generalId = generalId;
    }
}
