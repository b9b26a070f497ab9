/*
 * Provider profile with a 47000 to 49000 ms buffer window, a bitrate value of 128, a segment
 * duration of 30 and an AAC-LC codec. Its start and resume buffers stay at the base 5000 and 2500
 * ms.
 */
package com.ericsson.mbbmeasurement.streaming;

import app.tree.FrameStats;

public class FacebookProfile extends StreamProfile {

    /**
     * 49000 minus 47000 leaves only a 2000 ms gap between the two limits.
     */
    private static final int MAX_BUFFER_MS = 49000;

    private static final int MIN_BUFFER_MS = 47000;

    private static final double BITRATE = 128;

    private static final double SEGMENT_DURATION = 30;

    private static final String AUDIO_CODEC = "AAC-LC";
    
    @Override
    public String getProvider() {
        return FrameStats.VideoProvider.FACEBOOK.getProvider();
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

}
