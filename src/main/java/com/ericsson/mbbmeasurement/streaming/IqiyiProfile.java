/*
 * Provider profile with a 50 ms start and resume buffer, buffer limits of 80000 and 450000 ms, a
 * bitrate value of 128, a segment duration of 25 and an HE-AAC v2 codec.
 */
package com.ericsson.mbbmeasurement.streaming;

import app.tree.FrameStats;

public class IqiyiProfile extends StreamProfile {

    private static final int MAX_BUFFER_MS = 450000;

    private static final int MIN_BUFFER_MS = 80000;

    /**
     * One constant serves both getStartBufferMs and getResumeBufferMs, so changing it moves both
     * thresholds together.
     */
    private static final int START_BUFFER_MS = 50;

    private static final double BITRATE = 128;

    /**
     * Differs from the 30 returned by most other profiles here.
     */
    private static final double SEGMENT_DURATION = 25;

    private static final String AUDIO_CODEC = "HE-AAC v2";

    @Override
    public String getProvider() {
        return FrameStats.VideoProvider.IQIYI.getProvider();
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
