/*
 * Lists vertical resolutions from 144 to 4320 lines, each carrying a display label returned by
 * getQuality.
 */
package com.ericsson.mbbmeasurement.media.format;

import java.io.Serializable;

/**
 * Enumeration of all the known video qualities of YouTube streams.
 */
public enum Quality implements Serializable {
    Low144("144p"),
    Low240("240p"),
    Medium360("360p"),
    Medium480("480p"),
    High720("720p"),
    High1080("1080p"),
    High1440("1440p"),
    High2160("2160p"),
    High3072("3072p"),
    High4320("4320p"),
    ;

    /**
     * Fixed at construction, e.g. High1080 holds "1080p".
     */
    private String quality;

    Quality(String quality){
        this.quality = quality;
    }

    public String getQuality() {
        return quality;
    }
}
