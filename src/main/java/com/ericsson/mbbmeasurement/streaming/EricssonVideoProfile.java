/*
 * Profile whose start and resume buffers are 50 ms and whose min and max buffers are
 * Integer.MAX_VALUE. It reports 0 for value and segment duration and no audio codec.
 */
package com.ericsson.mbbmeasurement.streaming;

import app.tree.FrameStats;

public class EricssonVideoProfile extends StreamProfile {

    @Override
    public String getProvider() {
        return FrameStats.VideoProvider.ERICSSON_VIDEO.getProvider();
    }

    @Override
    public double getValue() {
        return 0;
    }

    @Override
    public String getAudioCodec() {
        // Returns null, so code reading the codec from a profile must handle a missing value.
        return null;
    }

    @Override
    public int getStartBufferMs() {
        return 50;
    }

    @Override
    public int getResumeBufferMs() {
        return 50;
    }

    @Override
    public int getMaxBufferMs() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMinBufferMs() {
        return Integer.MAX_VALUE;
    }

    @Override
    public double getSegmentDuration() {
        return 0;
    }

}
