/*
 * Holds timing figures for one loaded resource as floats, plus a name, an initiator type and an
 * integer transfer size. Every float field starts at its own fixed non-zero constant and the
 * strings start empty. Only duration, initiator type, name and start time have setters, so the
 * other getters return their initial values unless the fields are written by reflection.
 */
package com.ericsson.android.network.common.model.codeperformance;

public class PerformanceResourceTiming {
    /**
     * Each timing field starts at a distinct constant rather than zero, so a value read back equal
     * to its initializer was never overwritten.
     */
    private float ConnectEnd = 1.0f;
    private float ConnectStart = 2.0f;
    private float DomainLookupEnd = 3.0f;
    private float DomainLookupStart = 4.0f;
    private float Duration = 5.0f;
    private float FetchStart = 7.0f;
    private String InitiatorType = "";
    private String Name = "";
    private float RedirectEnd = 10.0f;
    private float RedirectStart = 11.0f;
    private float RequestStart = 12.0f;
    private float ResponseEnd = 13.0f;
    private float ResponseStart = 14.0f;
    private float SecureConnectionStart = 15.0f;
    private float StartTime = 16.0f;
    /**
     * Kept as an int, unlike the float timing fields, and this class gives it no setter.
     */
    private int TransferSize = 17;

    public float getConnectEnd() {
        return this.ConnectEnd;
    }

    public float getConnectStart() {
        return this.ConnectStart;
    }

    public float getDomainLookupEnd() {
        return this.DomainLookupEnd;
    }

    public float getDomainLookupStart() {
        return this.DomainLookupStart;
    }

    public float getDuration() {
        return this.Duration;
    }

    public float getFetchStart() {
        return this.FetchStart;
    }

    public String getInitiatorType() {
        return this.InitiatorType;
    }

    public String getName() {
        return this.Name;
    }

    public float getRedirectEnd() {
        return this.RedirectEnd;
    }

    public float getRedirectStart() {
        return this.RedirectStart;
    }

    public float getRequestStart() {
        return this.RequestStart;
    }

    public float getResponseEnd() {
        return this.ResponseEnd;
    }

    public float getResponseStart() {
        return this.ResponseStart;
    }

    public float getSecureConnectionStart() {
        return this.SecureConnectionStart;
    }

    public float getStartTime() {
        return this.StartTime;
    }

    public int getTransferSize() {
        return this.TransferSize;
    }

    public void setDuration(float duration) {
        this.Duration = duration;
    }

    /**
     * The String setters store the argument as given, so passing null replaces the empty-string
     * default with null.
     */
    public void setInitiatorType(String initiatorType) {
        this.InitiatorType = initiatorType;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setStartTime(float startTime) {
        this.StartTime = startTime;
    }
}
