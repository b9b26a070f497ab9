/*
 * Holds the same bitrate, segment duration and codec as the iframe profile and differs only in the
 * provider name. It does not extend StreamProfile, so it cannot be passed where one is expected.
 */
package com.ericsson.mbbmeasurement.streaming;

import app.tree.FrameStats;

public class YoutubeNativeProfile {

    private static final double BITRATE = 160;

    private static final double SEGMENT_DURATION = 30;

    private static final String AUDIO_CODEC = "AAC-LC";

    public String getProvider() {
        return FrameStats.VideoProvider.YOUTUBE_NATIVE.getProvider();
    }

    public double getBitrate() {
        return BITRATE;
    }

    public String getAudioCodec() {
        return AUDIO_CODEC;
    }

    public double getSegmentDuration() {
        return SEGMENT_DURATION;
    }

}
