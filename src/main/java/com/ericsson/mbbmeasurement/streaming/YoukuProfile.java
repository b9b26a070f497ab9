/*
 * Provider profile with 50 ms start and resume buffers, buffer limits of 270000 and 630000 ms, a
 * bitrate value of 128, a segment duration of 30 and an AAC-LC codec.
 */
package com.ericsson.mbbmeasurement.streaming;

import app.tree.FrameStats;

public class YoukuProfile extends StreamProfile {

    /**
     * These are the largest limits among the profiles here: 630000 ms is 10.5 minutes and 270000
     * ms is 4.5 minutes.
     */
    private static final int MAX_BUFFER_MS = 630000;

    private static final int MIN_BUFFER_MS = 270000;

    /**
     * Shared by start and resume, so both thresholds move together.
     */
    private static final int START_BUFFER_MS = 50;

    private static final double BITRATE = 128;

    private static final double SEGMENT_DURATION = 30;

    private static final String AUDIO_CODEC = "AAC-LC";

    @Override
    public String getProvider() {
        return FrameStats.VideoProvider.YOUKU.getProvider();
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
    public int getStartBufferMs() {
        return START_BUFFER_MS;
    }

    @Override
    public int getResumeBufferMs() {
        return START_BUFFER_MS;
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
}
