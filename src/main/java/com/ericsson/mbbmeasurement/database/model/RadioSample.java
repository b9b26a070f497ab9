/*
 * Holds one sample of radio state at a moment given by time. It covers the Wi-Fi connection, the
 * cellular cell fields, and the internal and external IP addresses. Instances are gathered into
 * the radio and radio_automotive lists of MediaSummary and serialized with them through Gson and
 * Avro. Every field except wifi is a boxed type, so a value not captured in a sample stays null.
 * The class only stores and returns values and neither computes nor validates any of them.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

/**
 * Data model holding the sample radio information.
 */
public class RadioSample {

    /**
     * Every serialized field carries both an Avro name and a SerializedName with the same string.
     * Renaming either changes the key written for that field, so the two must be edited together
     * to keep them matching.
     */
    @Nullable
    @AvroName("time")
    @com.google.gson.annotations.Expose
    @SerializedName("time")
    private Long time;

    /**
     * Unlike every other field this is a primitive boolean, so it is never null. A sample where
     * setWifi was never called reports false, the same as a sample taken while off Wi-Fi.
     */
    @Nullable
    @AvroName("wifi")
    @com.google.gson.annotations.Expose
    @SerializedName("wifi")
    private boolean wifi;

    /**
     * The Wi-Fi fields are set separately from the wifi flag, and nothing clears them when the
     * flag is false. A consumer should check isWifi before trusting them.
     */
    @Nullable
    @AvroName("wifi_ssid")
    @com.google.gson.annotations.Expose
    @SerializedName("wifi_ssid")
    private String wifiSsid;

    @Nullable
    @AvroName("wifi_bssid")
    @com.google.gson.annotations.Expose
    @SerializedName("wifi_bssid")
    private String wifiBssid;

    @Nullable
    @AvroName("wifi_link_speed")
    @com.google.gson.annotations.Expose
    @SerializedName("wifi_link_speed")
    private Integer wifiLinkSpeed;

    @Nullable
    @AvroName("wifi_capabilities")
    @com.google.gson.annotations.Expose
    @SerializedName("wifi_capabilities")
    private String wifiCapabilities;

    @Nullable
    @AvroName("wifi_frequency")
    @com.google.gson.annotations.Expose
    @SerializedName("wifi_frequency")
    private Integer wifiFrequency;

    @Nullable
    @AvroName("wifi_rssi")
    @com.google.gson.annotations.Expose
    @SerializedName("wifi_rssi")
    private Integer wifiRssi;

    @Nullable
    @AvroName("wifi_ip_address")
    @com.google.gson.annotations.Expose
    @SerializedName("wifi_ip_address")
    private String wifiIpAddress;

    /**
     * The exported key accnt differs from the Java name. Renaming the field leaves the output
     * unchanged, while editing the two annotations changes the key.
     */
    @Nullable
    @AvroName("accnt")
    @com.google.gson.annotations.Expose
    @SerializedName("accnt")
    private String account;

    @Nullable
    @AvroName("rat")
    @com.google.gson.annotations.Expose
    @SerializedName("rat")
    private String rat;

    /**
     * cellIdLong and cellIdClean are separate Integers filled by their own setters; this class
     * does not derive one from the other.
     */
    @Nullable
    @AvroName("cell_id_long")
    @com.google.gson.annotations.Expose
    @SerializedName("cell_id_long")
    private Integer cellIdLong;

    @Nullable
    @AvroName("cell_id_clean")
    @com.google.gson.annotations.Expose
    @SerializedName("cell_id_clean")
    private Integer cellIdClean;

    @Nullable
    @AvroName("enb_rnc_bsc_id")
    @com.google.gson.annotations.Expose
    @SerializedName("enb_rnc_bsc_id")
    private Integer enbRncBscId;

    @Nullable
    @AvroName("psc_pci")
    @com.google.gson.annotations.Expose
    @SerializedName("psc_pci")
    private Integer pscPci;

    @Nullable
    @AvroName("lac_tac")
    @com.google.gson.annotations.Expose
    @SerializedName("lac_tac")
    private Integer lacTac;

    @Nullable
    @AvroName("signal_level")
    @com.google.gson.annotations.Expose
    @SerializedName("signal_level")
    private Integer signalLevel;

    @Nullable
    @AvroName("signal_quality")
    @com.google.gson.annotations.Expose
    @SerializedName("signal_quality")
    private Integer signalQuality;

    @Nullable
    @AvroName("arfcn")
    @com.google.gson.annotations.Expose
    @SerializedName("arfcn")
    private Integer arfcn;

    @Nullable
    @AvroName("cell_bw")
    @com.google.gson.annotations.Expose
    @SerializedName("cell_bw")
    private Integer cellBw;

    @Nullable
    @AvroName("band")
    @com.google.gson.annotations.Expose
    @SerializedName("band")
    private String band;

    @Nullable
    @AvroName("asu_level")
    @com.google.gson.annotations.Expose
    @SerializedName("asu_level")
    private Integer asuLevel;

    @Nullable
    @AvroName("timing_advanced")
    @com.google.gson.annotations.Expose
    @SerializedName("timing_advanced")
    private Integer timingAdvanced;

    /**
     * snr and cqi are stored exactly as passed, with no range check or unit conversion in this
     * class.
     */
    @Nullable
    @AvroName("snr")
    @com.google.gson.annotations.Expose
    @SerializedName("snr")
    private Integer snr;

    @Nullable
    @AvroName("cqi")
    @com.google.gson.annotations.Expose
    @SerializedName("cqi")
    private Integer cqi;

    @Nullable
    @AvroName("external_ip")
    @com.google.gson.annotations.Expose
    @SerializedName("external_ip")
    private String externalIp;

    @Nullable
    @AvroName("internal_ip")
    @com.google.gson.annotations.Expose
    @SerializedName("internal_ip")
    private String internalIp;

    /**
     * Leaves every boxed field null and wifi false. A reader that creates instances through this
     * constructor sets only the keys present in its input.
     */
    public RadioSample() {
    }

    /**
     * Takes a primitive, so a caller holding a Boolean must unbox it first, which throws if that
     * Boolean is null.
     */
    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    /**
     * Returns the boxed value. Unboxing an id that was never set into an int throws
     * NullPointerException.
     */
    public Integer getCellIdLong() {
        return cellIdLong;
    }

    public void setCellBw(Integer cellBw) {
        this.cellBw = cellBw;
    }

    public void setCellIdClean(Integer cellIdClean) {
        this.cellIdClean = cellIdClean;
    }

    public void setRat(String rat) {
        this.rat = rat;
    }

    public void setWifiBssid(String wifiBssid) {
        this.wifiBssid = wifiBssid;
    }

    public void setWifiCapabilities(String wifiCapabilities) {
        this.wifiCapabilities = wifiCapabilities;
    }

    public void setWifiIpAddress(String wifiIpAddress) {
        this.wifiIpAddress = wifiIpAddress;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public void setSignalLevel(Integer signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setSignalQuality(Integer signalQuality) {
        this.signalQuality = signalQuality;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public String getWifiCapabilities() {
        return wifiCapabilities;
    }

    public Integer getWifiFrequency() {
        return wifiFrequency;
    }

    public void setWifiLinkSpeed(Integer wifiLinkSpeed) {
        this.wifiLinkSpeed = wifiLinkSpeed;
    }

    public Integer getWifiLinkSpeed() {
        return wifiLinkSpeed;
    }

    public Integer getWifiRssi() {
        return wifiRssi;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public boolean isWifi() {
        return wifi;
    }

    public String getAccount() {
        return account;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public Integer getCqi() {
        return cqi;
    }

    public String getInternalIp() {
        return internalIp;
    }

    public void setCellIdLong(Integer cellIdLong) {
        this.cellIdLong = cellIdLong;
    }

    public Integer getPscPci() {
        return pscPci;
    }

    public void setEnbRncBscId(Integer enbRncBscId) {
        this.enbRncBscId = enbRncBscId;
    }

    public String getRat() {
        return rat;
    }

    public Integer getSignalLevel() {
        return signalLevel;
    }

    public void setLacTac(Integer lacTac) {
        this.lacTac = lacTac;
    }

    public void setPscPci(Integer pscPci) {
        this.pscPci = pscPci;
    }

    public Integer getSnr() {
        return snr;
    }

    /**
     * Returns null when setTime was never called, so code that compares or sorts samples by time
     * must handle that case.
     */
    public Long getTime() {
        return time;
    }

    public void setSnr(Integer snr) {
        this.snr = snr;
    }

    public void setTimingAdvanced(Integer timingAdvanced) {
        this.timingAdvanced = timingAdvanced;
    }

    public void setWifiFrequency(Integer wifiFrequency) {
        this.wifiFrequency = wifiFrequency;
    }

    public String getWifiIpAddress() {
        return wifiIpAddress;
    }

    public void setWifiRssi(Integer wifiRssi) {
        this.wifiRssi = wifiRssi;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAsuLevel(Integer asuLevel) {
        this.asuLevel = asuLevel;
    }

    /**
     * Stores the string as given; the address is neither parsed nor checked for format.
     */
    public void setExternalIp(String externalIp) {
        this.externalIp = externalIp;
    }

    public void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }

    public Integer getLacTac() {
        return lacTac;
    }

    public void setCqi(Integer cqi) {
        this.cqi = cqi;
    }

    public Integer getSignalQuality() {
        return signalQuality;
    }

    public void setArfcn(Integer arfcn) {
        this.arfcn = arfcn;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
