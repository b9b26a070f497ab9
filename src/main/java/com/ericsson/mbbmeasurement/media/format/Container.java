package com.ericsson.mbbmeasurement.media.format;

import java.io.Serializable;

/**
 * Enumeration of all the known container of YouTube streams.
 */
public enum Container implements Serializable {
    /**
     * M4A appears only on audio-only entries in TrackFormatMapper.
     */
    Flv,
    Tgpp,
    Mp4,
    WebM,
    M4A,
}
