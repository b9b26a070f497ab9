/*
 * Provider profile with a 120000 to 129000 ms buffer window, a bitrate value of 128, a segment
 * duration of 30 and an AAC-LC codec. It is the one profile here that reports itself as not
 * allowed.
 */
package com.ericsson.mbbmeasurement.streaming;

import app.playback.metrics.ScreenUtils;
import app.tree.FrameStats;

public class YoutubeProfile extends StreamProfile {

    /**
     * Start and resume buffers are not overridden, so they stay at the base 5000 and 2500 ms.
     */
    private static final int MAX_BUFFER_MS = 129000;

    private static final int MIN_BUFFER_MS = 120000;

    private static final double BITRATE = 128;

    private static final double SEGMENT_DURATION = 30;

    private static final String AUDIO_CODEC = "AAC-LC";

    @Override
    public String getProvider() {
        return FrameStats.VideoProvider.YOUTUBE.getProvider();
    }

    @Override
    public int getMaxTotalBytes() {
        return ScreenUtils.getScreenWidth();
    }

    @Override
    public int getMaxDataBytes() {
        return ScreenUtils.getScreenHeight();
    }

    @Override
    public double getValue() {
        return BITRATE;
    }

    @Override
    public String getAudioCodec() {
        return AUDIO_CODEC;
    }

    @Override
    public int getMaxBufferMs() {
        return MAX_BUFFER_MS;
    }

    @Override
    public int getMinBufferMs() {
        return MIN_BUFFER_MS;
    }

    @Override
    public double getSegmentDuration() {
        return SEGMENT_DURATION;
    }

    /**
     * This is the only StreamProfile shown whose isAllowed returns false; every other profile
     * keeps the base value of true.
     */
    @Override
    public boolean isAllowed() {
        return false;
    }

}
