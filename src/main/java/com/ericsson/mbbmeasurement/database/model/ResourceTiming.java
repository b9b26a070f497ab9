/*
 * Describes one fetched resource within a page: its initiator type, URL, domain and size, plus its
 * timing points and total duration. The timing fields are Float, unlike the Long timestamps in the
 * navigation timing model, so they can hold fractional values such as 12.5. Gson and Avro
 * reflection read the fields under the snake_case names in the annotations. Every field has a
 * setter, and only start time and duration have getters.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class ResourceTiming {

  /**
   * The three String fields are stored exactly as given. resourceDomain is set separately and is
   * never derived from resourceUrl, so the two can disagree.
   */
  @Expose
  @SerializedName("initiator_type")
  @AvroName("initiator_type")
  @Nullable
  private String initiatorType;
  @Expose
  @SerializedName("resource_url")
  @AvroName("resource_url")
  @Nullable
  private String resourceUrl;
  @Expose
  @SerializedName("resource_domain")
  @AvroName("resource_domain")
  @Nullable
  private String resourceDomain;
  /**
   * As an Integer, resource_size cannot exceed 2,147,483,647, so a larger size does not fit this
   * field.
   */
  @Expose
  @SerializedName("resource_size")
  @AvroName("resource_size")
  @Nullable
  private Integer resourceSize;
  /**
   * Float keeps a 24-bit mantissa, so above 16,777,216 it can no longer hold every whole number.
   * For example, 16,777,217f reads back as 16,777,216.
   */
  @Expose
  @SerializedName("redirect_start")
  @AvroName("redirect_start")
  @Nullable
  private Float redirectStart;
  @Expose
  @SerializedName("start_time")
  @AvroName("start_time")
  @Nullable
  private Float startTime;
  @Expose
  @SerializedName("redirect_end")
  @AvroName("redirect_end")
  @Nullable
  private Float redirectEnd;
  @Expose
  @SerializedName("fetch_start")
  @AvroName("fetch_start")
  @Nullable
  private Float fetchStart;
  @Expose
  @SerializedName("domain_lookup_start")
  @AvroName("domain_lookup_start")
  @Nullable
  private Float domainLookupStart;
  @Expose
  @SerializedName("domain_lookup_end")
  @AvroName("domain_lookup_end")
  @Nullable
  private Float domainLookupEnd;
  @Expose
  @SerializedName("connect_start")
  @AvroName("connect_start")
  @Nullable
  private Float connectStart;
  @Expose
  @SerializedName("connect_end")
  @AvroName("connect_end")
  @Nullable
  private Float connectEnd;
  @Expose
  @SerializedName("secure_connection_start")
  @AvroName("secure_connection_start")
  @Nullable
  private Float secureConnectionStart;
  @Expose
  @SerializedName("request_start")
  @AvroName("request_start")
  @Nullable
  private Float requestStart;
  @Expose
  @SerializedName("response_start")
  @AvroName("response_start")
  @Nullable
  private Float responseStart;
  @Expose
  @SerializedName("response_end")
  @AvroName("response_end")
  @Nullable
  private Float responseEnd;
  /**
   * duration is stored as given and is never computed from the other timings, so it can differ
   * from responseEnd minus startTime when callers set them separately.
   */
  @Expose
  @SerializedName("duration")
  @AvroName("duration")
  @Nullable
  private Float duration;

  public void setInitiatorType(String initiatorType) {
    this.initiatorType = initiatorType;
  }
  public void setResourceDomain(String resourceDomain) {
    this.resourceDomain = resourceDomain;
  }
  public void setResourceUrl(String resourceUrl) {
    this.resourceUrl = resourceUrl;
  }
  public void setDomainLookupStart(Float domainLookupStart) {
    this.domainLookupStart = domainLookupStart;
  }
  public void setDuration(Float duration) {
    this.duration = duration;
  }

  public void setFetchStart(Float fetchStart) {
    this.fetchStart = fetchStart;
  }

  public void setRedirectEnd(Float redirectEnd) {
    this.redirectEnd = redirectEnd;
  }
  public void setRedirectStart(Float redirectStart) {
    this.redirectStart = redirectStart;
  }
  public void setRequestStart(Float requestStart) {
    this.requestStart = requestStart;
  }
  public void setResponseEnd(Float responseEnd) {
    this.responseEnd = responseEnd;
  }
  public void setResponseStart(Float responseStart) {
    this.responseStart = responseStart;
  }
  public void setSecureConnectionStart(Float secureConnectionStart) {
    this.secureConnectionStart = secureConnectionStart;
  }
  public void setStartTime(Float startTime) {
    this.startTime = startTime;
  }
  public void setResourceSize(Integer resourceSize) {
    this.resourceSize = resourceSize;
  }

  /**
   * The getter returns the boxed Float. Unboxing it when no start time was recorded throws
   * NullPointerException, so check for null first.
   */
  public Float getStartTime() {
    return startTime;
  }
  public void setDomainLookupEnd(Float domainLookupEnd) {
    this.domainLookupEnd = domainLookupEnd;
  }
  public void setConnectEnd(Float connectEnd) {
    this.connectEnd = connectEnd;
  }
  public void setConnectStart(Float connectStart) {
    this.connectStart = connectStart;
  }


  public Float getDuration() {
    return duration;
  }
}
