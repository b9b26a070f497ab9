/*
 * Holds the feature flags of a license, filled by Gson from the JSON keys named in each
 * @SerializedName, with licenseType read from the key "name". Field initializers act as defaults,
 * so a key missing from the JSON keeps the value set here when Gson builds the object through the
 * default constructor. Each flag is read through its is... getter, and nothing in this class
 * changes a value after construction. toString prints every field, id included.
 */
package com.ericsson.mbbmeasurement.util.csv;

import com.google.gson.annotations.SerializedName;

/**
 * License information class, containing the various licensed flags the user possesses
 */
@SuppressWarnings("unused")
public class LicenseInfo {

    /**
     * Gson neither reads nor writes transient fields, and nothing in this class assigns id, so it
     * stays 0 here and only appears in toString.
     */
    private transient int id;

    /**
     * Maps the JSON key "name" onto licenseType, which stays "Trial" when that key is absent.
     * Renaming the field leaves the JSON untouched, but changing the annotation changes which key
     * is read.
     */
    @SerializedName("name")
    private String licenseType = "Trial";


    /**
     * The four network flags all default to true, so a license JSON that leaves them out keeps
     * these tests enabled.
     */
    @SerializedName("networkOoklaSpeedTestFlag")
    private boolean networkOoklaSpeedTestFlag = true;

    @SerializedName("networkSpeedTestFlag")
    private boolean networkSpeedTestFlag = true;

    @SerializedName("networkTracerouteFlag")
    private boolean networkTracerouteFlag = true;

    @SerializedName("networkCallFlag")
    private boolean networkCallFlag = true;

    /**
     * Among the three web flags only the basic one defaults to true; the extended and RT flags are
     * off unless the JSON sets them.
     */
    @SerializedName("webW3cNtApiBasicFlag")
    private boolean webW3cNtApiBasicFlag = true;

    @SerializedName("webW3cNtApiExtendedFlag")
    private boolean webW3cNtApiExtendedFlag = false;

    @SerializedName("webW3cRtApiFlag")
    private boolean webW3cRtApiFlag = false;

    /**
     * Media defaults are mixed: the three flags whose names end in ExoplayerFlag and
     * mediaVideoEventsFlag default to false, and the other media flags default to true.
     */
    @SerializedName("mediaYoutubeIframeFlag")
    private boolean mediaYoutubeIframeFlag = true;

    @SerializedName("mediaYoutubeExoplayerFlag")
    private boolean mediaYoutubeExoplayerFlag = false;

    @SerializedName("mediaYoutubeNativeFlag")
    private boolean mediaYoutubeNativeFlag = true;

    @SerializedName("mediaFacebookExoplayerFlag")
    private boolean mediaFacebookExoplayerFlag = false;

    @SerializedName("mediaYoukuExoplayerFlag")
    private boolean mediaYoukuExoplayerFlag = false;

    @SerializedName("mediaEricssonVideoFlag")
    private boolean mediaEricssonVideoFlag = true;

    @SerializedName("mediaVideoEventsFlag")
    private boolean mediaVideoEventsFlag = false;

    /**
     * Off by default, so capture is only enabled when the JSON sets this key to true.
     */
    @SerializedName("pcapCapturingFlag")
    private boolean pcapCapturingFlag = false;

    @SerializedName("mediaNetflixFlag")
    private boolean mediaNetflixFlag = true;

    @SerializedName("automotiveFlag")
    private boolean automotiveFlag = true;

    public String getLicenseType() {
        return licenseType;
    }

    public boolean isAutomotiveFlag() {
        return automotiveFlag;
    }

    public boolean isMediaEricssonVideoFlag() {
        return mediaEricssonVideoFlag;
    }

    public boolean isMediaFacebookExoplayerFlag() {
        return mediaFacebookExoplayerFlag;
    }

    public boolean isMediaNetflixFlag() {
        return mediaNetflixFlag;
    }

    public boolean isNetworkSpeedTestFlag() {
        return networkSpeedTestFlag;
    }

    public boolean isNetworkTracerouteFlag() {
        return networkTracerouteFlag;
    }

    public boolean isNetworkCallFlag() {
        return networkCallFlag;
    }

    public boolean isNetworkOoklaSpeedTestFlag() {
        return networkOoklaSpeedTestFlag;
    }

    public boolean isPcapCapturingFlag() {
        return pcapCapturingFlag;
    }

    public boolean isMediaVideoEventsFlag() {
        return mediaVideoEventsFlag;
    }

    public boolean isWebW3cNtApiBasicFlag() {
        return webW3cNtApiBasicFlag;
    }

    public boolean isWebW3cNtApiExtendedFlag() {
        return webW3cNtApiExtendedFlag;
    }

    public boolean isWebW3cRtApiFlag() {
        return webW3cRtApiFlag;
    }

    public boolean isMediaYoutubeExoplayerFlag() {
        return mediaYoutubeExoplayerFlag;
    }

    public boolean isMediaYoutubeIframeFlag() {
        return mediaYoutubeIframeFlag;
    }

    public boolean isMediaYoutubeNativeFlag() {
        return mediaYoutubeNativeFlag;
    }

    public boolean isMediaYoukuExoplayerFlag() {
        return mediaYoukuExoplayerFlag;
    }

    /**
     * The labels here are not the serialized keys; for example networkCallFlag prints as
     * networkVoiceCall, so this string is not the JSON form of the object.
     */
    @Override
    public String toString() {
        return "LicenseInfo{" +
                "id=" + id +
                ", licenseType='" + licenseType + '\'' +
                ", ooklaSpeedtest=" + networkOoklaSpeedTestFlag +
                ", networkSpeed=" + networkSpeedTestFlag +
                ", networkTraceroute=" + networkTracerouteFlag  +
                ", networkVoiceCall=" + networkCallFlag +
                ", webW3CNTBasic=" + webW3cNtApiBasicFlag +
                ", webW3CNTExtended=" + webW3cNtApiExtendedFlag +
                ", webW3CRT=" + webW3cRtApiFlag +
                ", netflixApp=" + mediaNetflixFlag +
                ", youTubeIFrame=" + mediaYoutubeIframeFlag +
                ", youTubeExoPlayer=" + mediaYoutubeExoplayerFlag +
                ", youTubeApp=" + mediaYoutubeNativeFlag +
                ", facebook=" + mediaFacebookExoplayerFlag +
                ", youku=" + mediaYoukuExoplayerFlag +
                ", ericsson=" + mediaEricssonVideoFlag +
                ", videoEventLevelDetails=" + mediaVideoEventsFlag +
                ", pcapCapturing=" + pcapCapturingFlag  +
                ", automotive=" + automotiveFlag +
                '}';
    }
}
