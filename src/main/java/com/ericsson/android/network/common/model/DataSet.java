/*
 * Holds the figures for one video streaming measurement, such as playback and prebuffer timings,
 * rebuffering counts, codecs, bitrates, stall and freeze rates, a VMOS score, resolution times and
 * a list of video events, together with a snapshot of the device, SIM, cellular and Wi-Fi state.
 * Both constructors start the same way: they set most string fields to empty and create an empty
 * event list and a fresh ResolutionTimes. The Context constructor then reads the device, telephony
 * and Wi-Fi state once. After that the object is filled through plain setters, and only that
 * Context constructor can set the SIM MCC/MNC and the network PLMN.
 */
package com.ericsson.android.network.common.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ericsson.newcommon.model.ResolutionTimes;
import com.ericsson.newcommon.model.VideoEventLog;

import net.telephony.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Mutable and without synchronization. Fields keep their Java defaults (0, 0f, false, or null for
 * the strings neither constructor initialises, such as provider, measType, aspectRatio and
 * transportProtocol) until a setter runs.
 */
public class DataSet {
    private String startDateTime;
    private int playedDuration;
    private int duration;
    private String model;
    private String appVersion;
    private String imsi;
    private String mediaDrmHash;
    private String networkType;
    private float averageBufferInMilliseconds;
    private int prebufferBytes;
    private int noRebuffer;
    private int totalRebufferTime;
    private int source;
    private int downloadedBytes;
    private float bitrateBandwidth;
    private String videoCodec;
    private String audioCodec;
    private int videoBitrate;
    private float maxBuffer;
    private String deviceTimeZoneName;
    private String deviceTimeZoneId;
    private String networkOperatorName;
    private String simOperatorName;
    /**
     * Only the Context constructor fills this, from NetworkUtils. It stays 0 with the no-argument
     * constructor, and there is no setter.
     */
    private int cellId;
    private String getWifiSsid;
    private String getWifiBssid;
    private String getWifiIp;
    private String getWifiCap;
    private int getWifiRssi;
    private int wifiSpeed;
    private int wifiFreq;
    private int audioBitrate;
    private int prebufferInSeconds;
    private int prebufferTime;
    private int getStartTime;
    private int endTime;
    private String videoName;
    private String getHost;
    private int adaptivePlayback;
    private String streamingMode;
    private String videoContainer;
    private String videoInitialResolution;
    private String audioContainer;
    private float videoStallTimeRatio;
    private float getVideoFreezeEventRate;
    private float averageBitrateBandwidth;
    private float averageAudioBitrate;
    private float averageVideoBitrate;
    private int averageVideoResolution;
    private String videoUrl;
    private float vmos;
    /**
     * Never null right after construction, but setVideoEvents can replace it with any list,
     * including null.
     */
    private ArrayList<VideoEventLog> videoEvents;
    /**
     * Both constructors start this as a new ResolutionTimes, and getResolutionTimes hands it out
     * by reference, so callers can update it in place.
     */
    private ResolutionTimes resolutionTimes;
    private int resolutionChangesCount;
    private boolean contentAccessedValue;
    private boolean playbackAborted;
    private String aspectRatio;
    private String transportProtocol;
    private String measType;
    private String provider;
    /** The quality of the last video track change, null with none. */
    private String quality;
    /**
     * Network operator code from TelephonyManager, written only through the private
     * setNetworkPlmn. It stays empty when the telephony service is unavailable or with the
     * no-argument constructor.
     */
    private String getNetworkPlmn;
    /**
     * The Context constructor parses this and simMcc from the SIM operator string. Each is -1 when
     * it could not be read, and 0 with the no-argument constructor.
     */
    private int simMnc;
    private int simMcc;


    /**
     * Leaves numeric and boolean fields at their defaults and creates the collections, so
     * getVideoEvents and getResolutionTimes return non-null values until a setter replaces them.
     */
    public DataSet() {
        startDateTime="";
        model="";
        appVersion="";
        imsi="";
        mediaDrmHash="";
        networkType="";
        videoCodec="";
        audioCodec="";
        deviceTimeZoneName="";
        deviceTimeZoneId="";
        networkOperatorName="";
        simOperatorName="";
        getNetworkPlmn="";
        getWifiSsid="";
        getWifiBssid="";
        getWifiIp="";
        getWifiCap="";
        videoName="";
        getHost="";
        streamingMode="";
        videoContainer="";
        videoInitialResolution="";
        audioContainer="";
        videoUrl="";
        videoEvents=new ArrayList<>();
        resolutionTimes=new ResolutionTimes();

    }

    /**
     * Repeats the no-argument initialisation first. A probe that is skipped below, such as the
     * telephony block when the service is missing, then leaves an empty string rather than null.
     */
    public DataSet(Context context) {
        startDateTime="";
        model="";
        appVersion="";
        imsi="";
        mediaDrmHash="";
        networkType="";
        videoCodec="";
        audioCodec="";
        deviceTimeZoneName="";
        deviceTimeZoneId="";
        networkOperatorName="";
        simOperatorName="";
        getNetworkPlmn="";
        getWifiSsid="";
        getWifiBssid="";
        getWifiIp="";
        getWifiCap="";
        videoName="";
        getHost="";
        streamingMode="";
        videoContainer="";
        videoInitialResolution="";
        audioContainer="";
        videoUrl="";
        videoEvents=new ArrayList<>();
        resolutionTimes=new ResolutionTimes();

        // Build.MODEL is the end-user name of the device model.
        setModel(Build.MODEL);
        setImsi(NetworkUtils.getImsi(context));
        setMediaDrmHash(NetworkUtils.getDrmDeviceId());
        setNetworkType(NetworkUtils.getNetworkTypeName(context));
        // Calendar.getInstance uses the default time zone, so the display name and ID describe the
        // device setting at the moment of construction. An example ID is America/New_York.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        setDeviceTimeZoneName(tz.getDisplayName());
        setDeviceTimeZoneId(tz.getID());
        // Starts empty so that a NameNotFoundException, which is caught and ignored below, leaves
        // appVersion as an empty string.
        String versionName="";
        try {
            PackageManager manager = context.getPackageManager();
            // Flags 0 requests only the basic package info, which is enough for versionName.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName=info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        setAppVersion(versionName);
        // getSystemService can return null, so each use of telManager below is guarded.
        TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        cellId=NetworkUtils.getCellId(context);
        String carrier = telManager != null ? telManager.getSimOperator() : null;
        // Both start at -1 and keep that value when the SIM operator string is null or shorter
        // than four characters.
        int mcc = -1;
        int mnc = -1;
        // The SIM operator is the MCC (first three digits) followed by the MNC
        if (carrier != null && carrier.length() >= 4) {
            try {
                // For example "310260" gives MCC 310 and MNC 260, and "23415" gives 234 and 15.
                // The MNC takes every character after the third, so two- and three-digit MNCs are
                // both handled.
                mcc = Integer.parseInt(carrier.substring(0,3));
                mnc = Integer.parseInt(carrier.substring(3));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not parsing succeeded, so after this constructor each field holds either
        // a parsed number or -1.
        setSimMcc(mcc);
        setSimMnc(mnc);
        if (telManager != null) {
            // getNetworkOperator gives the MCC+MNC of the network the device is registered on,
            // which can differ from the SIM's when roaming. Without the service, the PLMN and both
            // operator names keep the empty strings set above.
            setNetworkPlmn(telManager.getNetworkOperator());
            setNetworkOperatorName(telManager.getNetworkOperatorName());
            setSimOperatorName(telManager.getSimOperatorName());
        }
        setWifiSsid(NetworkUtils.getSsid(context));
        setWifiBssid(NetworkUtils.getBssid(context));
        setWifiIp(NetworkUtils.getNetworkAddress(context));
        setWifiRssi(NetworkUtils.getWifiRssi(context));
        setWifiSpeed(NetworkUtils.getWifiLinkSpeed(context));
        setWifiCap(NetworkUtils.getWifiCapabilities(context));
        setWifiFreq(NetworkUtils.getWifiFrequency(context));



    }


    /**
     * Private, so the PLMN can only be set from the Context constructor.
     */
    private void setNetworkPlmn(String getNetworkPlmn) {
        this.getNetworkPlmn = getNetworkPlmn;
    }

    public int getPrebufferTime() {
        return prebufferTime;
    }

    public String getProvider() {
        return provider;
    }

    public int getResolutionChangesCount() {
        return resolutionChangesCount;
    }

    /**
     * Returns the stored object itself, not a copy.
     */
    public ResolutionTimes getResolutionTimes() {
        return resolutionTimes;
    }

    public int getSource() {
        return source;
    }

    public int getStartTime() {
        return getStartTime;
    }

    public String getStreamingMode() {
        return streamingMode;
    }

    public int getTotalRebufferTime() {
        return totalRebufferTime;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    public float getVmos() {
        return vmos;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getVideoContainer() {
        return videoContainer;
    }

    /**
     * Returns the live list, so adding or removing elements through it changes this record's
     * events directly.
     */
    public ArrayList<VideoEventLog> getVideoEvents() {
        return videoEvents;
    }

    public float getVideoFreezeEventRate() {
        return getVideoFreezeEventRate;
    }

    public String getVideoInitialResolution() {
        return videoInitialResolution;
    }

    public String getVideoName() {
        return videoName;
    }

    public float getVideoStallTimeRatio() {
        return videoStallTimeRatio;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWifiBssid() {
        return getWifiBssid;
    }

    public int getWifiRssi() {
        return getWifiRssi;
    }

    public String getWifiSsid() {
        return getWifiSsid;
    }

    public int getAdaptivePlayback() {
        return adaptivePlayback;
    }

    public void setAverageBitrateBandwidth(float averageBitrateBandwidth) {
        this.averageBitrateBandwidth = averageBitrateBandwidth;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setAudioContainer(String audioContainer) {
        this.audioContainer = audioContainer;
    }

    public String getAudioContainer() {
        return audioContainer;
    }

    public float getAverageAudioBitrate() {
        return averageAudioBitrate;
    }

    public void setHost(String host) {
        this.getHost = host;
    }

    public void setVideoFreezeEventRate(float getVideoFreezeEventRate) {
        this.getVideoFreezeEventRate = getVideoFreezeEventRate;
    }

    public void setVideoStallTimeRatio(float videoStallTimeRatio) {
        this.videoStallTimeRatio = videoStallTimeRatio;
    }

    public void setPrebufferInSeconds(int prebufferInSeconds) {
        this.prebufferInSeconds = prebufferInSeconds;
    }

    public int getCellId() {
        return cellId;
    }

    public void setResolutionChangesCount(int resolutionChangesCount) {
        this.resolutionChangesCount = resolutionChangesCount;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setStartTime(int getStartTime) {
        this.getStartTime = getStartTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getHost() {
        return getHost;
    }

    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setVideoContainer(String videoContainer) {
        this.videoContainer = videoContainer;
    }

    public void setVideoInitialResolution(String videoInitialResolution) {
        this.videoInitialResolution = videoInitialResolution;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getNoRebuffer() {
        return noRebuffer;
    }

    public boolean isPlaybackAborted() {
        return playbackAborted;
    }

    public int getPlayedDuration() {
        return playedDuration;
    }

    public int getPrebufferBytes() {
        return prebufferBytes;
    }

    /**
     * Concatenates the fields into one debug line. Null strings, such as an unset provider or
     * measType, print as the text null.
     */
    @Override
    public String toString() {
        return "DataSet{" +
                "startDateTime='" + startDateTime + '\'' +
                ", playedDuration=" + playedDuration +
                ", duration=" + duration +
                ", model='" + model + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", imsi='" + imsi + '\'' +
                ", mediaDRMhash='" + mediaDrmHash + '\'' +
                ", networkType='" + networkType + '\'' +
                ", averageBufferInMilliseconds=" + averageBufferInMilliseconds +
                ", prebufferBytes=" + prebufferBytes +
                ", no_rebuffer=" + noRebuffer +
                ", totalRebufferTime=" + totalRebufferTime +
                ", source=" + source +
                ", downloadedBytes=" + downloadedBytes +
                ", bitrateBandwidth=" + bitrateBandwidth +
                ", videoCodec='" + videoCodec + '\'' +
                ", audioCodec='" + audioCodec + '\'' +
                ", videoBitrate=" + videoBitrate +
                ", maxBuffer=" + maxBuffer +
                ", deviceTimeZoneName='" + deviceTimeZoneName + '\'' +
                ", deviceTimeZoneID='" + deviceTimeZoneId + '\'' +
                ", networkOperatorName='" + networkOperatorName + '\'' +
                ", simOperatorName='" + simOperatorName +

                ""+ simMcc +""+ simMnc+""+
                ", networkPLMN='" + getNetworkPlmn + '\'' +
                ", cellId=" + cellId +
                ", wifiSsid='" + getWifiSsid + '\'' +
                ", wifiBssid='" + getWifiBssid + '\'' +
                ", wifiIp='" + getWifiIp + '\'' +
                ", wifiCap='" + getWifiCap + '\'' +
                ", wifiRssi=" + getWifiRssi +
                ", wifiSpeed=" + wifiSpeed +
                ", wifiFreq=" + wifiFreq +
                ", audioBitrate=" + audioBitrate +
                ", prebufferInSeconds=" + prebufferInSeconds +
                ", prebufferTime=" + prebufferTime +
                ", startTime=" + getStartTime +
                ", endTime=" + endTime +
                ", videoName='" + videoName + '\'' +
                ", host='" + getHost + '\'' +
                ", adaptivePlayback=" + adaptivePlayback +
                ", streamingMode='" + streamingMode + '\'' +
                ", videoContainer='" + videoContainer + '\'' +
                ", videoInitialResolution='" + videoInitialResolution + '\'' +
                ", audioContainer='" + audioContainer + '\'' +
                ", videoStallTimeRatio=" + videoStallTimeRatio +
                ", videoFreezeEventRate=" + getVideoFreezeEventRate +
                ", averageBitrateBandwidth=" + averageBitrateBandwidth +
                ", averageAudioBitrate=" + averageAudioBitrate +
                ", averageVideoBitrate=" + averageVideoBitrate +
                ", averageVideoResolution=" + averageVideoResolution +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoEvents=" + videoEvents +
                ", VMOS=" + vmos +
                ", resolutionTimes=" + resolutionTimes +
                ", resolutionChangesCount=" + resolutionChangesCount +
                ", contentAccessedValue=" + contentAccessedValue +
                ", playbackAborted=" + playbackAborted +
                ", aspectRatio='" + aspectRatio + '\'' +
                ", transportProtocol='" + transportProtocol + '\'' +
                ", measType='" + measType + '\'' +
                ", provider='" + provider + '\'' +
                '}';
    }

    public void setPlaybackAborted(boolean playbackAborted) {
        this.playbackAborted = playbackAborted;
    }

    /**
     * Private like setNetworkPlmn, so only the Context constructor sets the SIM MCC; the same
     * holds for setSimMnc.
     */
    private void setSimMcc(int simMcc) {
        this.simMcc = simMcc;
    }

    private void setSimMnc(int simMnc) {
        this.simMnc = simMnc;
    }

    public int getPrebufferInSeconds() {
        return prebufferInSeconds;
    }

    public void setAdaptivePlayback(int adaptivePlayback) {
        this.adaptivePlayback = adaptivePlayback;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAverageVideoBitrate(float averageVideoBitrate) {
        this.averageVideoBitrate = averageVideoBitrate;
    }

    /**
     * Package-private, as is setDeviceTimeZoneName. The Context constructor fills both from the
     * default time zone.
     */
    void setDeviceTimeZoneId(String deviceTimeZoneId) {
        this.deviceTimeZoneId = deviceTimeZoneId;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public float getAverageBitrateBandwidth() {
        return averageBitrateBandwidth;
    }

    public void setPlayedDuration(int playedDuration) {
        this.playedDuration = playedDuration;
    }

    public float getAverageVideoBitrate() {
        return averageVideoBitrate;
    }

    public void setMediaDrmHash(String mediaDrmHash) {
        this.mediaDrmHash = mediaDrmHash;
    }

    public void setPrebufferTime(int prebufferTime) {
        this.prebufferTime = prebufferTime;
    }

    public boolean isContentAccessedValue() {
        return contentAccessedValue;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getDuration() {
        return duration;
    }

    public void setTotalRebufferTime(int totalRebufferTime) {
        this.totalRebufferTime = totalRebufferTime;
    }

    public void setStreamingMode(String streamingMode) {
        this.streamingMode = streamingMode;
    }

    public String getImsi() {
        return imsi;
    }

    public float getMaxBuffer() {
        return maxBuffer;
    }

    public void setWifiSpeed(int wifiSpeed) {
        this.wifiSpeed = wifiSpeed;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setWifiBssid(String getWifiBssid) {
        this.getWifiBssid = getWifiBssid;
    }

    public void setWifiCap(String getWifiCap) {
        this.getWifiCap = getWifiCap;
    }

    public void setWifiIp(String getWifiIp) {
        this.getWifiIp = getWifiIp;
    }

    public void setWifiSsid(String getWifiSsid) {
        this.getWifiSsid = getWifiSsid;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here. After a
     * null list, removeVideoEvents throws.
     */
    public void setVideoEvents(ArrayList<VideoEventLog> videoEvents) {
        this.videoEvents = videoEvents;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAverageBufferInMilliseconds(float averageBufferInMilliseconds) {
        this.averageBufferInMilliseconds = averageBufferInMilliseconds;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setBitrateBandwidth(float bitrateBandwidth) {
        this.bitrateBandwidth = bitrateBandwidth;
    }

    void setDeviceTimeZoneName(String deviceTimeZoneName) {
        this.deviceTimeZoneName = deviceTimeZoneName;
    }

    public void setVmos(float vmos) {
        this.vmos = vmos;
    }

    public float getAverageBufferInMilliseconds() {
        return averageBufferInMilliseconds;
    }

    public void setPrebufferBytes(int prebufferBytes) {
        this.prebufferBytes = prebufferBytes;
    }

    public int getAverageVideoResolution() {
        return averageVideoResolution;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setWifiFreq(int wifiFreq) {
        this.wifiFreq = wifiFreq;
    }

    public void setWifiRssi(int getWifiRssi) {
        this.getWifiRssi = getWifiRssi;
    }

    public String getMeasType() {
        return measType;
    }

    public String getMediaDrmHash() {
        return mediaDrmHash;
    }

    public String getModel() {
        return model;
    }

    /**
     * ArrayList.removeAll drops every element that has an equal item in the given list, judged by
     * VideoEventLog.equals, including repeated occurrences. A null argument throws
     * NullPointerException.
     */
    public void removeVideoEvents(List<VideoEventLog> videoEvents) {
        this.videoEvents.removeAll(videoEvents);
    }


    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAverageVideoResolution(int averageVideoResolution) {
        this.averageVideoResolution = averageVideoResolution;
    }

    public void setDownloadedBytes(int downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMaxBuffer(float maxBuffer) {
        this.maxBuffer = maxBuffer;
    }

    public void setNoRebuffer(int noRebuffer) {
        this.noRebuffer = noRebuffer;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMeasType(String measType) {
        this.measType = measType;
    }

    public void setResolutionTimes(ResolutionTimes resolutionTimes) {
        this.resolutionTimes = resolutionTimes;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setContentAccessedValue(boolean contentAccessedValue) {
        this.contentAccessedValue = contentAccessedValue;
    }

    public void setAverageAudioBitrate(float averageAudioBitrate) {
        this.averageAudioBitrate = averageAudioBitrate;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

}
