/*
 * Holds a provider name, a bitrate of 160, a segment duration of 30 and an AAC-LC codec. It does
 * not extend StreamProfile and offers getBitrate in place of getValue.
 */
package com.ericsson.mbbmeasurement.streaming;

import app.tree.FrameStats;

public class YoutubeIframeProfile {

    private static final double BITRATE = 160;

    private static final double SEGMENT_DURATION = 30;

    private static final String AUDIO_CODEC = "AAC-LC";

    public String getProvider() {
        return FrameStats.VideoProvider.YOUTUBE_IFRAME.getProvider();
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
