/*
 * Holds one web browsing measurement: the timing window and tz, mode, server address, downloaded
 * byte count, access-type, page-name and URL sequences, navigation and resource timing, DNS time,
 * and location and radio samples in ordinary and automotive variants. Exposed fields use the same
 * snake_case key for Gson and Avro reflection. recordId, pageLabel and pageLoadTime are
 * AvroIgnore, so reflected Avro schemas leave them out. mapPerformanceTiming and
 * mapResourceTimings in ResultMapper produce the NavigationTiming and ResourceTiming types held
 * here. WebBrowsingListConverter stores lists of these objects as one JSON column.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.avro.reflect.AvroIgnore;
import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class WebBrowsingMeasurement {

    @Expose
    @SerializedName("start_time")
    @AvroName("start_time")
    @Nullable
    private Long startTime;
    @Expose
    @SerializedName("end_time")
    @AvroName("end_time")
    @Nullable
    private Long endTime;
    @Expose
    @SerializedName("tz")
    @AvroName("tz")
    @Nullable
    private Integer tz;
    @Expose
    @SerializedName("web_mode")
    @AvroName("web_mode")
    @Nullable
    private String webMode;
    /**
     * The seq fields each hold a single String even though they are named as sequences. No
     * splitting or joining happens in this class.
     */
    @Expose
    @SerializedName("web_acc_type_seq")
    @AvroName("web_acc_type_seq")
    @Nullable
    private String webAccTypeSeq;
    @Expose
    @SerializedName("ip_server")
    @AvroName("ip_server")
    @Nullable
    private String ipServer;
    @Expose
    @SerializedName("downloaded_bytes")
    @AvroName("downloaded_bytes")
    @Nullable
    private Long downloadedBytes;
    @Expose
    @SerializedName("web_page_name_seq")
    @AvroName("web_page_name_seq")
    @Nullable
    private String webPageNameSeq;
    @Expose
    @SerializedName("web_page_url_seq")
    @AvroName("web_page_url_seq")
    @Nullable
    private String webPageUrlSeq;
    @Expose
    @SerializedName("locations")
    @AvroName("locations")
    @Nullable
    private List<LocationSample> locations;
    @Expose
    @SerializedName("radio")
    @AvroName("radio")
    @Nullable
    private List<RadioSample> radio;
    /**
     * A single nested object, written as one JSON object and as a nested Avro record under
     * performance_timing.
     */
    @Expose
    @SerializedName("performance_timing")
    @AvroName("performance_timing")
    @Nullable
    private NavigationTiming performanceTiming;
    /**
     * This field has a setter but no getter in this class, so within the class it is only read
     * back through serialization.
     */
    @Expose
    @SerializedName("performance_resource_timings")
    @AvroName("performance_resource_timings")
    @Nullable
    private List<ResourceTiming> performanceResourceTimings;
    /**
     * Primitive float, unlike the other exposed numbers. It defaults to 0.0 and cannot be null, so
     * when Gson reads JSON with no dns_time key the field stays 0.0.
     */
    @Expose
    @SerializedName("dns_time")
    @AvroName("dns_time")
    @Nullable
    private float dnsTime;
    @Expose
    @SerializedName("locations_automotive")
    @AvroName("locations_automotive")
    @Nullable
    private List<LocationSample> locationsAutomotive;
    @Expose
    @SerializedName("radio_automotive")
    @AvroName("radio_automotive")
    @Nullable
    private List<RadioSample> radioAutomotive;

    /**
     * recordId, pageLabel and pageLoadTime are left out of reflected Avro schemas. A default Gson,
     * as used by WebBrowsingListConverter, still writes them because it does not filter on Expose.
     */
    @AvroIgnore
    @Nullable
    private Long recordId;
    @AvroIgnore
    @Nullable
    private String pageLabel;
    /**
     * Package-private with no setter here, so only code in this package can assign it.
     * getPageLoadTime returns 0.0 until that happens.
     */
    @AvroIgnore
    float pageLoadTime;

    public void setTz(Integer tz) {
        this.tz = tz;
    }

    public void setDownloadedBytes(Long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getDownloadedBytes() {
        return downloadedBytes;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getIpServer() {
        return ipServer;
    }

    public List<LocationSample> getLocations() {
        return locations;
    }

    public NavigationTiming getPerformanceTiming() {
        return performanceTiming;
    }

    public List<RadioSample> getRadio() {
        return radio;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getPageLabel() {
        return pageLabel;
    }

    public float getPageLoadTime() {
        return pageLoadTime;
    }

    public Integer getTz() {
        return tz;
    }

    public String getWebAccTypeSeq() {
        return webAccTypeSeq;
    }

    public String getWebMode() {
        return webMode;
    }

    public String getWebPageNameSeq() {
        return webPageNameSeq;
    }

    public String getWebPageUrlSeq() {
        return webPageUrlSeq;
    }

    public void setIpServer(String ipServer) {
        this.ipServer = ipServer;
    }

    public void setPageLabel(String pageLabel) {
        this.pageLabel = pageLabel;
    }

    public void setWebAccTypeSeq(String webAccTypeSeq) {
        this.webAccTypeSeq = webAccTypeSeq;
    }

    public void setWebMode(String webMode) {
        this.webMode = webMode;
    }

    public void setWebPageNameSeq(String webPageNameSeq) {
        this.webPageNameSeq = webPageNameSeq;
    }

    public void setWebPageUrlSeq(String webPageUrlSeq) {
        this.webPageUrlSeq = webPageUrlSeq;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public List<RadioSample> getRadioAutomotive() {
        return radioAutomotive;
    }

    public void setLocations(List<LocationSample> locations) {
        this.locations = locations;
    }

    public void setPerformanceResourceTimings(List<ResourceTiming> performanceResourceTimings) {
        this.performanceResourceTimings = performanceResourceTimings;
    }

    public void setRadio(List<RadioSample> radio) {
        this.radio = radio;
    }

    public void setPerformanceTiming(NavigationTiming performanceTiming) {
        this.performanceTiming = performanceTiming;
    }

    public void setRadioAutomotive(List<RadioSample> radioAutomotive) {
        this.radioAutomotive = radioAutomotive;
    }

    public Long getRecordId() {
        return recordId;
    }

    public float getDnsTime() {
        return dnsTime;
    }

    public List<LocationSample> getLocationsAutomotive() {
        return locationsAutomotive;
    }

    public void setLocationsAutomotive(List<LocationSample> locationsAutomotive) {
        this.locationsAutomotive = locationsAutomotive;
    }
}
