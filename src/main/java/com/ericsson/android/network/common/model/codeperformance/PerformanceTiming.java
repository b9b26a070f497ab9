/*
 * Receives page navigation timing values from JSON through Gson, whose SerializedName annotations
 * map lower-camel-case keys onto the capitalized fields. Each field is a boxed Long that starts at
 * null, so a key absent from the JSON stays null and can be told apart from a real zero. Getters
 * and setters pass the reference straight through. Nineteen of the twenty-one fields have setters,
 * while LoadEventStart and SecureConnectionStart are filled only when Gson writes the fields
 * directly.
 */
package com.ericsson.android.network.common.model.codeperformance;

import com.google.gson.annotations.SerializedName;

public class PerformanceTiming {
    /**
     * The annotation value, not the field name, is the JSON key Gson reads and writes, so renaming
     * a field keeps matching intact but changing the string breaks it.
     */
    @SerializedName("connectEnd")
    private Long ConnectEnd = null;
    @SerializedName("connectStart")
    private Long ConnectStart = null;
    @SerializedName("domComplete")
    private Long DomComplete = null;
    @SerializedName("domContentLoadedEventEnd")
    private Long DomContentLoadedEventEnd = null;
    @SerializedName("domContentLoadedEventStart")
    private Long DomContentLoadedEventStart = null;
    @SerializedName("domInteractive")
    private Long DomInteractive = null;
    @SerializedName("domLoading")
    private Long DomLoading = null;
    @SerializedName("domainLookupEnd")
    private Long DomainLookupEnd = null;
    @SerializedName("domainLookupStart")
    private Long DomainLookupStart = null;
    @SerializedName("fetchStart")
    private Long FetchStart = null;
    @SerializedName("loadEventEnd")
    private Long LoadEventEnd = null;
    @SerializedName("loadEventStart")
    private Long LoadEventStart = null;
    /**
     * Gson leaves a field at null when its key is missing or its JSON value is null, so any of
     * these may still be null after parsing.
     */
    @SerializedName("navigationStart")
    private Long NavigationStart = null;
    @SerializedName("redirectEnd")
    private Long RedirectEnd = null;
    @SerializedName("redirectStart")
    private Long RedirectStart = null;
    @SerializedName("requestStart")
    private Long RequestStart = null;
    @SerializedName("responseEnd")
    private Long ResponseEnd = null;
    @SerializedName("responseStart")
    private Long ResponseStart = null;
    @SerializedName("secureConnectionStart")
    private Long SecureConnectionStart = null;
    @SerializedName("unloadEventEnd")
    private Long UnloadEventEnd = null;
    @SerializedName("unloadEventStart")
    private Long UnloadEventStart = null;

    /**
     * Returns the boxed value, which may be null; assigning it to a primitive long unboxes it and
     * throws NullPointerException when the key was absent.
     */
    public Long getConnectEnd() {
        return this.ConnectEnd;
    }

    public Long getConnectStart() {
        return this.ConnectStart;
    }

    public Long getDomComplete() {
        return this.DomComplete;
    }

    public Long getDomContentLoadedEventEnd() {
        return this.DomContentLoadedEventEnd;
    }

    public Long getDomContentLoadedEventStart() {
        return this.DomContentLoadedEventStart;
    }

    public Long getDomInteractive() {
        return this.DomInteractive;
    }

    public Long getDomLoading() {
        return this.DomLoading;
    }

    public Long getDomainLookupEnd() {
        return this.DomainLookupEnd;
    }

    public Long getDomainLookupStart() {
        return this.DomainLookupStart;
    }

    public Long getFetchStart() {
        return this.FetchStart;
    }

    public Long getLoadEventEnd() {
        return this.LoadEventEnd;
    }

    /**
     * There is no matching setLoadEventStart, so outside of Gson's field writes this value stays
     * as constructed.
     */
    public Long getLoadEventStart() {
        return this.LoadEventStart;
    }

    public Long getNavigationStart() {
        return this.NavigationStart;
    }

    public Long getRedirectEnd() {
        return this.RedirectEnd;
    }

    public Long getRedirectStart() {
        return this.RedirectStart;
    }

    public Long getRequestStart() {
        return this.RequestStart;
    }

    public Long getResponseEnd() {
        return this.ResponseEnd;
    }

    public Long getResponseStart() {
        return this.ResponseStart;
    }

    /**
     * Like LoadEventStart, this field has no setter in this class and is populated only through
     * Gson's field writes.
     */
    public Long getSecureConnectionStart() {
        return this.SecureConnectionStart;
    }

    public Long getUnloadEventEnd() {
        return this.UnloadEventEnd;
    }

    public Long getUnloadEventStart() {
        return this.UnloadEventStart;
    }

    /**
     * Setters accept null, which puts the field back into its not-reported state.
     */
    public void setConnectEnd(Long connectEnd) {
        this.ConnectEnd = connectEnd;
    }

    public void setConnectStart(Long connectStart) {
        this.ConnectStart = connectStart;
    }

    public void setDomComplete(Long domComplete) {
        this.DomComplete = domComplete;
    }

    public void setDomContentLoadedEventEnd(Long domContentLoadedEventEnd) {
        this.DomContentLoadedEventEnd = domContentLoadedEventEnd;
    }

    public void setDomContentLoadedEventStart(Long domContentLoadedEventStart) {
        this.DomContentLoadedEventStart = domContentLoadedEventStart;
    }

    public void setDomInteractive(Long domInteractive) {
        this.DomInteractive = domInteractive;
    }

    public void setDomLoading(Long domLoading) {
        this.DomLoading = domLoading;
    }

    public void setDomainLookupEnd(Long domainLookupEnd) {
        this.DomainLookupEnd = domainLookupEnd;
    }

    public void setDomainLookupStart(Long domainLookupStart) {
        this.DomainLookupStart = domainLookupStart;
    }

    public void setFetchStart(Long fetchStart) {
        this.FetchStart = fetchStart;
    }

    public void setLoadEventEnd(Long loadEventEnd) {
        this.LoadEventEnd = loadEventEnd;
    }

    /**
     * A difference between two of these timestamps, for example 1500 minus 1000 giving 500, can be
     * taken only after checking that both are non-null, because unboxing null throws.
     */
    public void setNavigationStart(Long navigationStart) {
        this.NavigationStart = navigationStart;
    }

    public void setRedirectEnd(Long redirectEnd) {
        this.RedirectEnd = redirectEnd;
    }

    public void setRedirectStart(Long redirectStart) {
        this.RedirectStart = redirectStart;
    }

    public void setRequestStart(Long requestStart) {
        this.RequestStart = requestStart;
    }

    public void setResponseEnd(Long responseEnd) {
        this.ResponseEnd = responseEnd;
    }

    public void setResponseStart(Long responseStart) {
        this.ResponseStart = responseStart;
    }

    public void setUnloadEventEnd(Long unloadEventEnd) {
        this.UnloadEventEnd = unloadEventEnd;
    }

    /**
     * Stores the reference unchanged. Like every setter here, it does no ordering check against
     * the other timestamps, such as start before end.
     */
    public void setUnloadEventStart(Long unloadEventStart) {
        this.UnloadEventStart = unloadEventStart;
    }
}
