/*
 * Records a measurement's screen state on top of DeviceSnapshot: which UI parts are visible, the
 * status from the accessibility reader, and results such as ping, jitter, packet loss, average
 * speeds and byte counts. The SerializedName annotations fix the JSON keys Gson uses, so a Java
 * field can be renamed without changing the output, but editing a key string changes the JSON.
 * Result values use boxed types that stay null until set, while the visibility and found flags are
 * primitives that start false. Each of the 24 fields has one getter and one setter, and none of
 * them checks or converts its value.
 */
package com.ericsson.mbbmeasurement.util.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import com.ericsson.android.network.common.model.DeviceSnapshot;
import com.ericsson.mbbmeasurement.accessibility.OoklaAccessibilityReader;

public class MeasurementState extends DeviceSnapshot {

    /**
     * The only constructor; it passes the context to DeviceSnapshot and leaves every field here
     * null or false.
     */
    public MeasurementState(Context context) {
        super(context);
    }

    /**
     * Free text; this class doesn't restrict it to any set of values.
     */
    @SerializedName("connections_mode")
    private String connectionsMode;

    @SerializedName("back_icon_visible")
    private boolean backIconVisible;

    /**
     * Boxed, so it stays null until setAvgPing is called; its unit is set by whoever fills it in.
     */
    @SerializedName("avg_ping")
    private Long avgPing;

    @SerializedName("change_server_visible")
    private boolean changeServerVisible;

    @SerializedName("close_icon_visible")
    private boolean closeIconVisible;

    @SerializedName("connection_lost")
    private boolean connectionLost;

    @SerializedName("details_found")
    private boolean detailsFound;

    @SerializedName("dl_avg_speed")
    private Float dlAvgSpeed;

    /**
     * An Integer holds at most 2,147,483,647, so larger byte counts cannot be stored in this field
     * or in ulBytes.
     */
    @SerializedName("dl_bytes")
    private Integer dlBytes;

    @SerializedName("feedback_assembly_visible")
    private boolean feedbackAssemblyVisible;

    @SerializedName("go_button_visible")
    private boolean goButtonVisible;

    @SerializedName("jitter")
    private Long jitter;

    /**
     * Kept as a String; no date parsing or format check happens here.
     */
    @SerializedName("last_result_date")
    private String lastResultDate;

    @SerializedName("layout_top_visible")
    private boolean layoutTopVisible;

    @SerializedName("no_results")
    private boolean noResults;

    /**
     * Null until set, like the other boxed result fields.
     */
    @SerializedName("packet_loss")
    private Float packetLoss;

    @SerializedName("result_found")
    private boolean resultFound;

    @SerializedName("result_tab_visible")
    private boolean resultTabVisible;

    @SerializedName("server_name")
    private String serverName;

    @SerializedName("speed_tab_visible")
    private boolean speedTabVisible;

    /**
     * Type from the accessibility reader; its JSON form depends on how Gson serializes that type.
     */
    @SerializedName("status")
    private OoklaAccessibilityReader.MeasureState status;

    @SerializedName("ul_avg_speed")
    private Float ulAvgSpeed;

    @SerializedName("ul_bytes")
    private Integer ulBytes;

    @SerializedName("welcome_screen_visible")
    private boolean welcomeScreenVisible;

    /**
     * Getters return fields as stored; a null from a boxed getter, unboxed into a primitive,
     * throws NullPointerException.
     */
    public String getConnectionsMode() {
        return connectionsMode;
    }

    public boolean isBackIconVisible() {
        return backIconVisible;
    }

    public Long getAvgPing() {
        return avgPing;
    }

    public boolean isChangeServerVisible() {
        return changeServerVisible;
    }

    public boolean isCloseIconVisible() {
        return closeIconVisible;
    }

    public boolean isConnectionLost() {
        return connectionLost;
    }

    public boolean isDetailsFound() {
        return detailsFound;
    }

    public Float getDlAvgSpeed() {
        return dlAvgSpeed;
    }

    public Integer getDlBytes() {
        return dlBytes;
    }

    public boolean isFeedbackAssemblyVisible() {
        return feedbackAssemblyVisible;
    }

    public boolean isGoButtonVisible() {
        return goButtonVisible;
    }

    public Long getJitter() {
        return jitter;
    }

    public String getLastResultDate() {
        return lastResultDate;
    }

    public boolean isLayoutTopVisible() {
        return layoutTopVisible;
    }

    public boolean isNoResults() {
        return noResults;
    }

    public Float getPacketLoss() {
        return packetLoss;
    }

    public boolean isResultFound() {
        return resultFound;
    }

    public boolean isResultTabVisible() {
        return resultTabVisible;
    }

    public String getServerName() {
        return serverName;
    }

    public boolean isSpeedTabVisible() {
        return speedTabVisible;
    }

    public OoklaAccessibilityReader.MeasureState getStatus() {
        return status;
    }

    public Float getUlAvgSpeed() {
        return ulAvgSpeed;
    }

    public Integer getUlBytes() {
        return ulBytes;
    }

    public boolean isWelcomeScreenVisible() {
        return welcomeScreenVisible;
    }

    /**
     * Flag setters take any value; nothing here ties related flags together, so two screens can
     * both be marked visible at once.
     */
    public void setBackIconVisible(boolean backIconVisible) {
        this.backIconVisible = backIconVisible;
    }

    public void setCloseIconVisible(boolean closeIconVisible) {
        this.closeIconVisible = closeIconVisible;
    }

    public void setConnectionLost(boolean connectionLost) {
        this.connectionLost = connectionLost;
    }

    public void setDetailsFound(boolean detailsFound) {
        this.detailsFound = detailsFound;
    }

    public void setFeedbackAssemblyVisible(boolean feedbackAssemblyVisible) {
        this.feedbackAssemblyVisible = feedbackAssemblyVisible;
    }

    public void setGoButtonVisible(boolean goButtonVisible) {
        this.goButtonVisible = goButtonVisible;
    }

    /**
     * Takes the string as given; no date check.
     */
    public void setLastResultDate(String lastResultDate) {
        this.lastResultDate = lastResultDate;
    }

    public void setLayoutTopVisible(boolean layoutTopVisible) {
        this.layoutTopVisible = layoutTopVisible;
    }

    public void setNoResults(boolean noResults) {
        this.noResults = noResults;
    }

    public void setResultFound(boolean resultFound) {
        this.resultFound = resultFound;
    }

    public void setResultTabVisible(boolean resultTabVisible) {
        this.resultTabVisible = resultTabVisible;
    }

    public void setSpeedTabVisible(boolean speedTabVisible) {
        this.speedTabVisible = speedTabVisible;
    }

    public void setWelcomeScreenVisible(boolean welcomeScreenVisible) {
        this.welcomeScreenVisible = welcomeScreenVisible;
    }

    /**
     * Boxed setters accept null, which puts the value back to unset.
     */
    public void setDlAvgSpeed(Float dlAvgSpeed) {
        this.dlAvgSpeed = dlAvgSpeed;
    }

    public void setUlBytes(Integer ulBytes) {
        this.ulBytes = ulBytes;
    }

    public void setDlBytes(Integer dlBytes) {
        this.dlBytes = dlBytes;
    }

    public void setJitter(Long jitter) {
        this.jitter = jitter;
    }

    public void setUlAvgSpeed(Float ulAvgSpeed) {
        this.ulAvgSpeed = ulAvgSpeed;
    }

    public void setAvgPing(Long avgPing) {
        this.avgPing = avgPing;
    }

    public void setPacketLoss(Float packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setConnectionsMode(String connectionsMode) {
        this.connectionsMode = connectionsMode;
    }

    public void setChangeServerVisible(boolean changeServerVisible) {
        this.changeServerVisible = changeServerVisible;
    }

    /**
     * Null is accepted and leaves the status unset.
     */
    public void setStatus(OoklaAccessibilityReader.MeasureState status) {
        this.status = status;
    }
}
