/*
 * Holds the results of one web page measurement: navigation and per-resource timing, the URLs
 * involved, start and end times, an error, downloaded bytes, location readings and radio info. The
 * network technology is captured once from the Context when the object is built. Setting the
 * original URL also derives the site name and protocol, so those three stay in step only when
 * changed through setOriginalUrl. Location readings build up through setLocationData instead of
 * being replaced, and reset clears only the timing data.
 */
package com.ericsson.android.network.common.model;

import android.content.Context;
import android.webkit.URLUtil;

import app.playback.metrics.AppUtils;
import com.ericsson.android.network.common.model.codeperformance.PerformanceResourceTiming;
import com.ericsson.android.network.common.model.codeperformance.PerformanceTiming;
import com.ericsson.newcommon.model.EnvironmentReading;
import net.lanberio.radio.RadioInfo;
import net.telephony.NetworkUtils;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WBPerformance extends BaseMeasurement {

    private List<PerformanceResourceTiming> mPerformanceResourceTimings;
    private PerformanceTiming mPerformanceTiming;
    private String mURL;
    private String mOriginalUrl;
    private String mSiteName;
    private String mProtocol;
    private long mTime;
    private String mTechnology;
    private Integer mPageId;
    private ArrayList<EnvironmentReading> locations;
    private long startTime;
    private long endTime;
    private String error;
    private long downloadedBytes;

    /**
     * Starts with empty resource-timing and location lists, while the original URL, site name and
     * protocol stay null until setOriginalUrl is called.
     */
    public WBPerformance(Context context) {
        mPerformanceResourceTimings = new ArrayList<>();
        // The generation label is computed from the current network type only here, so it reflects
        // the network at construction time, not when the timings arrive.
        mTechnology = NetworkUtils.toGeneration(NetworkUtils.getNetworkTypeName(context));
        locations = new ArrayList<>();
    }

    /**
     * Same as the other constructor, but derives the site name and protocol at once through
     * setOriginalUrl.
     */
    public WBPerformance(Context context, String originalUrl) {
        mPerformanceResourceTimings = new ArrayList<>();
        setOriginalUrl(originalUrl);
        mTechnology = NetworkUtils.toGeneration(NetworkUtils.getNetworkTypeName(context));
        locations = new ArrayList<>();
    }

    public long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getError() {
        return this.error;
    }

    /**
     * Resolves the host of mURL with a name lookup, which can block, and returns the resolved
     * address as text. It returns null when mURL is null or malformed or when the lookup fails,
     * because every exception is caught.
     */
    public String getIpAddress() {
        String ipAddress = null;
        try {
            InetAddress address = InetAddress.getByName(new URL(this.mURL).getHost());
            ipAddress = address.getHostAddress();
            System.out.println("Public IP Address of: " + address);
        } catch (Exception e) {
            System.out.println("Invalid URL");
        }
        return ipAddress;
    }

    public ArrayList<EnvironmentReading> getLocationData() {
        return this.locations;
    }

    public String getOriginalUrl() {
        return this.mOriginalUrl;
    }

    public Integer getPageId() {
        return this.mPageId;
    }

    public List<PerformanceResourceTiming> getPerformanceResourceTimings() {
        return this.mPerformanceResourceTimings;
    }

    public PerformanceTiming getPerformanceTiming() {
        return this.mPerformanceTiming;
    }

    public String getProtocol() {
        return this.mProtocol;
    }

    @Override
    public ArrayList<RadioInfo> getRadios() {
        return this.radios;
    }

    public String getSiteName() {
        return this.mSiteName;
    }

    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public String getTechnology() {
        return this.mTechnology;
    }

    public long getTime() {
        return this.mTime;
    }

    public String getURL() {
        return this.mURL;
    }

    /**
     * Drops the navigation timing and swaps in a fresh empty resource list, while the URLs, times,
     * bytes, error and locations are left untouched.
     */
    public void reset() {
        this.mPerformanceTiming = null;
        this.mPerformanceResourceTimings = new ArrayList<>();
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Appends rather than replaces, so readings build up in arrival order, and null readings are
     * skipped.
     */
    public void setLocationData(EnvironmentReading data) {
        if (data != null) {
            this.locations.add(data);
        }
    }

    public void setOriginalUrl(String originalUrl) {
        this.mOriginalUrl = originalUrl;
        this.mSiteName = AppUtils.extractDomain(originalUrl);
        this.mProtocol = URLUtil.isHttpsUrl(originalUrl) ? "HTTPS" : "HTTP";
    }

    public void setPageId(Integer pageId) {
        this.mPageId = pageId;
    }

    /**
     * Stores the given list itself, so the caller's later edits show through the getter.
     */
    public void setPerformanceResourceTimings(List<PerformanceResourceTiming> performanceResourceTimings) {
        this.mPerformanceResourceTimings = performanceResourceTimings;
    }

    public void setPerformanceTiming(PerformanceTiming performanceTiming) {
        this.mPerformanceTiming = performanceTiming;
    }

    /**
     * Copies the elements into a new list, so later edits to the caller's list do not leak in; a
     * null argument throws from addAll.
     */
    public void setRadios(List<RadioInfo> copy) {
        this.radios = new ArrayList<>();
        this.radios.addAll(copy);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public void setURL(String url) {
        this.mURL = url;
    }
}
