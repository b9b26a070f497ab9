package com.ericsson.mbbmeasurement.media.format;

import java.io.Serializable;

/**
 * Enumeration of all the known audio codecs of YouTube streams.
 */
public enum AudioCodec implements Serializable {
    /**
     * In TrackFormatMapper, a null audio codec marks a video-only format.
     */
    Mp3,
    Aac,
    Vorbis,
    Opus,
}
