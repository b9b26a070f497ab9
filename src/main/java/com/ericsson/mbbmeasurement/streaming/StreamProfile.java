/*
 * Holds playback settings for one streaming provider. Subclasses must supply the provider name,
 * bitrate value, audio codec and segment duration. They can override any default here, such as
 * buffer thresholds, retry and timeout limits, size caps and network restrictions. Callers can
 * toggle an active flag on each profile.
 */
package com.ericsson.mbbmeasurement.streaming;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Default playback settings; provider profiles override the values they need.
 */
public abstract class StreamProfile {

    private String tag = null;

    private String label = null;

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Builds a new DefaultBandwidthMeter on every call, so sessions do not share bandwidth
     * estimates.
     */
    public BandwidthMeter createSession() {
        return new DefaultBandwidthMeter();
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public abstract double getValue();

    public abstract String getAudioCodec();

    public boolean isPausable() {
        return true;
    }

    public boolean isResumable() {
        return true;
    }

    public boolean isLive() {
        return false;
    }

    public boolean isMuted() {
        return false;
    }

    public boolean isRetryable() {
        return true;
    }

    public float getBufferRatio() {
        return 0.75f;
    }

    public float getRecoveryRatio() {
        return 0.75f;
    }

    /**
     * Defaults are 5000 ms before first playback and 2500 ms before resuming. Several profiles
     * here lower both to 50.
     */
    public int getStartBufferMs() {
        return 5000;
    }

    public int getResumeBufferMs() {
        return 2500;
    }

    /**
     * The defaults give a 15000 to 50000 ms window. Each provider subclass shown overrides both
     * ends together.
     */
    public int getMaxBufferMs() {
        return 50000;
    }

    public int getMinBufferMs() {
        return 15000;
    }

    public int getMaxRetries() {
        return -1;
    }

    public abstract double getSegmentDuration();

    /**
     * The overall and read timeouts both default to 25000 ms, and the connect timeout defaults to
     * 10000 ms.
     */
    public int getTimeoutMs() {
        return 25000;
    }

    public int getMaxWidth() {
        return Integer.MAX_VALUE;
    }

    public int getMaxHeight() {
        return Integer.MAX_VALUE;
    }

    public int getMaxBitrate() {
        return Integer.MAX_VALUE;
    }

    public int getConnectTimeoutMs() {
        return 10000;
    }

    public int getReadTimeoutMs() {
        return 25000;
    }

    public long getPollIntervalMs() {
        return 2000;
    }

    public abstract String getProvider();

    public int getMaxTotalBytes() {
        return Integer.MAX_VALUE;
    }

    public int getMaxDataBytes() {
        return Integer.MAX_VALUE;
    }

    public boolean isBackground() {
        return false;
    }

    /**
     * Only YoutubeProfile overrides this, returning false.
     */
    public boolean isAllowed() {
        return true;
    }

    /**
     * Defaults to true, and no profile shown overrides it.
     */
    public boolean isWifiOnly() {
        return true;
    }

}
