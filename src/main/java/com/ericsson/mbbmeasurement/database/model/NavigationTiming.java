/*
 * Holds one page load's timing points as twenty-one nullable Long fields, covering navigation
 * start, unload, redirect, DNS lookup, connect, request, response, DOM and load events. Gson and
 * Avro reflection read the fields directly under the snake_case names in the annotations, so
 * renaming a Java field leaves the output unchanged. Every field has a setter, but only some have
 * getters for reading values back.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class NavigationTiming {

  @Expose
  @SerializedName("navigation_start")
  @AvroName("navigation_start")
  @Nullable
  private Long navigationStart;
  @Expose
  @SerializedName("unload_start")
  @AvroName("unload_start")
  @Nullable
  private Long unloadStart;
  @Expose
  @SerializedName("unload_end")
  @AvroName("unload_end")
  @Nullable
  private Long unloadEnd;
  @Expose
  @SerializedName("redirect_start")
  @AvroName("redirect_start")
  @Nullable
  private Long redirectStart;
  @Expose
  @SerializedName("redirect_end")
  @AvroName("redirect_end")
  @Nullable
  private Long redirectEnd;
  @Expose
  @SerializedName("fetch_start")
  @AvroName("fetch_start")
  @Nullable
  private Long fetchStart;
  @Expose
  @SerializedName("domain_lookup_start")
  @AvroName("domain_lookup_start")
  @Nullable
  private Long domainLookupStart;
  @Expose
  @SerializedName("domain_lookup_end")
  @AvroName("domain_lookup_end")
  @Nullable
  private Long domainLookupEnd;
  @Expose
  @SerializedName("connect_start")
  @AvroName("connect_start")
  @Nullable
  private Long connectStart;
  @Expose
  @SerializedName("connect_end")
  @AvroName("connect_end")
  @Nullable
  private Long connectEnd;
  @Expose
  @SerializedName("secure_connection_start")
  @AvroName("secure_connection_start")
  @Nullable
  private Long secureConnectionStart;
  @Expose
  @SerializedName("request_start")
  @AvroName("request_start")
  @Nullable
  private Long requestStart;
  @Expose
  @SerializedName("response_start")
  @AvroName("response_start")
  @Nullable
  private Long responseStart;
  @Expose
  @SerializedName("response_end")
  @AvroName("response_end")
  @Nullable
  private Long responseEnd;
  @Expose
  @SerializedName("dom_loading")
  @AvroName("dom_loading")
  @Nullable
  private Long domLoading;
  /**
   * The wire key is dom_interaction, taken from the annotations and not from the Java name. Keep
   * both annotations in step so JSON and Avro stay aligned.
   */
  @Expose
  @SerializedName("dom_interaction")
  @AvroName("dom_interaction")
  @Nullable
  private Long domInteraction;
  @Expose
  @SerializedName("dom_content_loaded_event_start")
  @AvroName("dom_content_loaded_event_start")
  @Nullable
  private Long domContentLoadedEventStart;
  @Expose
  @SerializedName("dom_content_loaded_event_end")
  @AvroName("dom_content_loaded_event_end")
  @Nullable
  private Long domContentLoadedEventEnd;
  @Expose
  @SerializedName("dom_complete")
  @AvroName("dom_complete")
  @Nullable
  private Long domComplete;
  @Expose
  @SerializedName("load_event_start")
  @AvroName("load_event_start")
  @Nullable
  private Long loadEventStart;
  @Expose
  @SerializedName("load_event_end")
  @AvroName("load_event_end")
  @Nullable
  private Long loadEventEnd;
  /**
   * The setters take Long rather than long, so passing null clears a stage.
   */
  public void setConnectEnd(Long connectEnd) {
    this.connectEnd = connectEnd;
  }
  public void setConnectStart(Long connectStart) {
    this.connectStart = connectStart;
  }

  /**
   * The getters return the boxed value. Unboxing it in arithmetic such as getDomComplete() -
   * getNavigationStart() throws NullPointerException when either stage was never set, so check
   * both for null first.
   */
  public Long getDomComplete() {
    return domComplete;
  }
  public Long getDomContentLoadedEventEnd() {
    return domContentLoadedEventEnd;
  }
  public Long getDomContentLoadedEventStart() {
    return domContentLoadedEventStart;
  }
  public Long getDomInteraction() {
    return domInteraction;
  }
  public Long getDomainLookupEnd() {
    return domainLookupEnd;
  }
  public Long getDomainLookupStart() {
    return domainLookupStart;
  }
  public void setDomLoading(Long domLoading) {
    this.domLoading = domLoading;
  }
  public void setDomainLookupEnd(Long domainLookupEnd) {
    this.domainLookupEnd = domainLookupEnd;
  }
  /**
   * Relative timings come from differences between getters. For example, with navigationStart 1000
   * and responseStart 1250, getResponseStart() - getNavigationStart() gives 250, in whatever unit
   * the values were stored.
   */
  public Long getNavigationStart() {
    return navigationStart;
  }
  public void setDomainLookupStart(Long domainLookupStart) {
    this.domainLookupStart = domainLookupStart;
  }
  public Long getResponseStart() {
    return responseStart;
  }
  public void setFetchStart(Long fetchStart) {
    this.fetchStart = fetchStart;
  }
  public void setLoadEventStart(Long loadEventStart) {
    this.loadEventStart = loadEventStart;
  }

  public void setNavigationStart(Long navigationStart) {
    this.navigationStart = navigationStart;
  }

  public void setRedirectEnd(Long redirectEnd) {
    this.redirectEnd = redirectEnd;
  }
  public void setRedirectStart(Long redirectStart) {
    this.redirectStart = redirectStart;
  }
  public void setRequestStart(Long requestStart) {
    this.requestStart = requestStart;
  }
  public void setResponseEnd(Long responseEnd) {
    this.responseEnd = responseEnd;
  }
  public void setResponseStart(Long responseStart) {
    this.responseStart = responseStart;
  }
  public void setSecureConnectionStart(Long secureConnectionStart) {
    this.secureConnectionStart = secureConnectionStart;
  }

  public void setUnloadEnd(Long unloadEnd) {
    this.unloadEnd = unloadEnd;
  }
  public void setUnloadStart(Long unloadStart) {
    this.unloadStart = unloadStart;
  }

  public void setDomComplete(Long domComplete) {
    this.domComplete = domComplete;
  }
  public void setDomContentLoadedEventEnd(Long domContentLoadedEventEnd) {
    this.domContentLoadedEventEnd = domContentLoadedEventEnd;
  }
  public void setDomContentLoadedEventStart(Long domContentLoadedEventStart) {
    this.domContentLoadedEventStart = domContentLoadedEventStart;
  }
  public void setDomInteraction(Long domInteraction) {
    this.domInteraction = domInteraction;
  }
  /**
   * loadEventStart and loadEventEnd can each be null independently. A span computed from them
   * needs both to be non-null, and it is negative if the end was set lower than the start.
   */
  public Long getLoadEventEnd() {
    return loadEventEnd;
  }
  public Long getLoadEventStart() {
    return loadEventStart;
  }
  public Long getResponseEnd() {
    return responseEnd;
  }
  public void setLoadEventEnd(Long loadEventEnd) {
    this.loadEventEnd = loadEventEnd;
  }
}
