/*
 * Carries one traceroute result: start and end times, a tz offset, hop count, average round-trip
 * time, destination address, ISP and host names, the hop list, and location and radio samples in
 * ordinary and automotive variants. Exposed fields share snake_case keys between Gson and Avro
 * reflection. Nullable lets every reference field be absent in Avro. measurementId and note are
 * AvroIgnore, so reflected Avro schemas leave them out. TracerouteConverter stores the whole
 * object as JSON.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.avro.reflect.AvroIgnore;
import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class TracerouteMeasurement {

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
    /**
     * The Java name is timezone, but both serialized keys are tz, so renaming the field leaves the
     * stored key unchanged while the annotations stay.
     */
    @Expose
    @SerializedName("tz")
    @AvroName("tz")
    @Nullable
    private Integer timezone;
    @Expose
    @SerializedName("hop_count")
    @AvroName("hop_count")
    @Nullable
    private Integer hopCount;
    /**
     * Boxed Float, so null stays distinct from 0.0 in both Gson and Avro output.
     */
    @Expose
    @SerializedName("avg_rtt")
    @AvroName("avg_rtt")
    @Nullable
    private Float avgRtt;
    @Expose
    @SerializedName("dest_ip")
    @AvroName("dest_ip")
    @Nullable
    private String destIp;
    @Expose
    @SerializedName("dest_isp_name")
    @AvroName("dest_isp_name")
    @Nullable
    private String destIspName;
    @Expose
    @SerializedName("dest_host_name")
    @AvroName("dest_host_name")
    @Nullable
    private String destHostName;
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
     * Kept apart from locations under its own key, so automotive and ordinary samples serialize as
     * two independent arrays, and either can be null.
     */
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
     * Both Gson and Avro write list elements in the order the list holds them.
     */
    @Expose
    @SerializedName("hops")
    @AvroName("hops")
    @Nullable
    private List<TracerouteHop> hops;

    /**
     * Left out of the Avro schema. A default Gson still writes it, because only a Gson set to
     * require Expose skips fields without that annotation.
     */
    @AvroIgnore
    @Nullable
    private Long measurementId;
    @AvroIgnore
    @Nullable
    private String note;

    public void setHopCount(Integer hopCount) {
        this.hopCount = hopCount;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getDestHostName() {
        return destHostName;
    }

    public String getDestIp() {
        return destIp;
    }

    public String getDestIspName() {
        return destIspName;
    }

    public Long getMeasurementId() {
        return measurementId;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Integer getHopCount() {
        return hopCount;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this object.
     */
    public List<TracerouteHop> getHops() {
        return hops;
    }

    public List<LocationSample> getLocations() {
        return locations;
    }

    public List<RadioSample> getRadio() {
        return radio;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getNote() {
        return note;
    }

    public Integer getTimezone() {
        return timezone;
    }

    public void setAvgRtt(Float avgRtt) {
        this.avgRtt = avgRtt;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public Float getAvgRtt() {
        return avgRtt;
    }

    public void setLocations(List<LocationSample> locations) {
        this.locations = locations;
    }

    public void setRadio(List<RadioSample> radio) {
        this.radio = radio;
    }

    public void setDestHostName(String destHostName) {
        this.destHostName = destHostName;
    }

    public void setTimezone(Integer timezone) {
        this.timezone = timezone;
    }

    public void setDestIspName(String destIspName) {
        this.destIspName = destIspName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMeasurementId(Long measurementId) {
        this.measurementId = measurementId;
    }

    public List<RadioSample> getRadioAutomotive() {
        return radioAutomotive;
    }

    public void setHops(List<TracerouteHop> hops) {
        this.hops = hops;
    }

    public List<LocationSample> getLocationsAutomotive() {
        return locationsAutomotive;
    }

    public void setRadioAutomotive(List<RadioSample> radioAutomotive) {
        this.radioAutomotive = radioAutomotive;
    }

    public void setLocationsAutomotive(List<LocationSample> locationsAutomotive) {
        this.locationsAutomotive = locationsAutomotive;
    }
}
