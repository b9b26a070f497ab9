/*
 * Action describing a video to play: provider key, video id or URL, playback and transport flags,
 * and optional video and audio tracks. It can be parcelled, compared by value, and its provider
 * key turned into a display label; the scheduler also orders media actions by this key.
 */
package com.ericsson.mbbmeasurement.testcampaign.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MediaAction extends TestCampaignActionConfiguration implements Parcelable {

    private String videoIdUrl;      //Video url or id
    private String provider;        //Video provider
    private boolean adaptivePlayback;
    private boolean quicAsDefaultTransportProtocol;

    /**
     * Set only by setters or a parcel; they travel in the parcel but take no part in equals or
     * hashCode.
     */
    private String videoTrack;
    private String audioTrack;

    /**
     * Reads in the exact order writeToParcel writes: shared fields, provider, video id or URL, the
     * two flags as bytes where any non-zero byte is true, then both tracks.
     */
    protected MediaAction(Parcel in) {
        super(in);
        provider = in.readString();
        videoIdUrl = in.readString();
        adaptivePlayback = in.readByte() != 0;
        quicAsDefaultTransportProtocol = in.readByte() != 0;
        videoTrack = in.readString();
        audioTrack = in.readString();
    }

    /**
     * Leaves both tracks null; the shared fields come from the superclass's no-argument
     * constructor.
     */
    public MediaAction(String provider, String url, boolean adaptivePlayback, boolean quicAsDefaultTransportProtocol) {
        this.provider = provider;
        this.videoIdUrl = url;
        this.adaptivePlayback = adaptivePlayback;
        this.quicAsDefaultTransportProtocol = quicAsDefaultTransportProtocol;
    }

    public static final Creator<MediaAction> CREATOR = new Creator<MediaAction>() {
        @Override
        public MediaAction createFromParcel(Parcel in) {
            return new MediaAction(in);
        }

        @Override
        public MediaAction[] newArray(int size) {
            return new MediaAction[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (null == obj) {
            return false;
        }

        if (MediaAction.class != obj.getClass()) {
            return false;
        }

        MediaAction that = (MediaAction) obj;

        return adaptivePlayback == that.adaptivePlayback && quicAsDefaultTransportProtocol == that.quicAsDefaultTransportProtocol &&
                Objects.equals(provider, that.provider) && Objects.equals(videoIdUrl, that.videoIdUrl) && super.equals(obj);
    }

    public String getAudioTrack() {
        return this.audioTrack;
    }

    /**
     * For example, youtube_iframe gives YouTube IFrame and ericsson gives Video; any unlisted key,
     * including a differently cased one such as YouTube, gives Provider Undefined. A null provider
     * throws NullPointerException, as switching on a null String does.
     */
    public String getPrettyName() {
        String name;
        switch (this.provider) {
            case "youtube":
                name = "YouTube";
                break;
            case "youtube_iframe":
                name = "YouTube IFrame";
                break;
            case "youtube_native":
                name = "YouTube Native";
                break;
            case "youku":
                name = "Youku";
                break;
            case "netflix":
                name = "Netflix";
                break;
            case "iqiyi":
                name = "iQIYI";
                break;
            case "facebook":
                name = "Facebook";
                break;
            case "ericsson":
                name = "Video";
                break;
            default:
                name = "Provider Undefined";
        }
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public String getVideoIdUrl() {
        return videoIdUrl;
    }

    public String getVideoTrack() {
        return videoTrack;
    }

    @Override
    public int hashCode() {
        return Objects.hash(provider, videoIdUrl, adaptivePlayback, quicAsDefaultTransportProtocol);
    }

    public boolean isAdaptivePlayback() {
        return adaptivePlayback;
    }

    public boolean isQuicAsDefaultTransportProtocol() {
        return quicAsDefaultTransportProtocol;
    }

    public void setAdaptivePlayback(boolean adaptivePlayback) {
        this.adaptivePlayback = adaptivePlayback;
    }

    public void setAudioTrack(String audioTrack) {
        this.audioTrack = audioTrack;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setQuicAsDefaultTransportProtocol(boolean quicAsDefaultTransportProtocol) {
        this.quicAsDefaultTransportProtocol = quicAsDefaultTransportProtocol;
    }

    public void setVideoIdUrl(String url) {
        this.videoIdUrl = url;
    }

    public void setVideoTrack(String videoTrack) {
        this.videoTrack = videoTrack;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(provider);
        dest.writeString(videoIdUrl);
        dest.writeByte((byte) (adaptivePlayback ? 1 : 0));
        dest.writeByte((byte) (quicAsDefaultTransportProtocol ? 1 : 0));
        dest.writeString(videoTrack);
        dest.writeString(audioTrack);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
