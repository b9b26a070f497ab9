package com.ericsson.mbbmeasurement.media.format;

import java.io.Serializable;

/**
 * Enumeration of all the known video codecs of YouTube streams.
 */
public enum VideoCodec implements Serializable {
    /**
     * In TrackFormatMapper, a null video codec marks an audio-only format.
     */
    H263,
    Mp4V,
    H264,
    Vp8,
    Vp9,
}
