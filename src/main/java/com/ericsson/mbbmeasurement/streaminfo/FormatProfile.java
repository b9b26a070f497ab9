/*
 * Describes one transcoding profile as a MediaItem, with signature, codec, name, URL, height and
 * frame rate, and sorts profiles by URL in descending order. Static maps turn a quality alias into
 * a bitrate through getBitrateLimit, and that bitrate into a text description through
 * getQualityDescription.
 */
package com.ericsson.mbbmeasurement.streaminfo;

import androidx.annotation.NonNull;

import com.ericsson.mbbmeasurement.manifest.MediaItem;

import java.util.HashMap;
import java.util.Map;

/**
 * FormatProfile is a transcoding profile, ordered by its URL.
 */

public class FormatProfile extends MediaItem implements Comparable
{

    /**
     * Several keys share a label; for example, 2, 14 and 21 all map to "540p".
     */
    private static final Map<Integer, String> QUALITY_LABELS = new HashMap<>();

    static
    {
        QUALITY_LABELS.put(96, "210p");
        QUALITY_LABELS.put(1, "360p");
        QUALITY_LABELS.put(2, "540p");
        QUALITY_LABELS.put(14, "540p");
        QUALITY_LABELS.put(21, "540p");
        QUALITY_LABELS.put(4, "720p");
        QUALITY_LABELS.put(17, "720p");
        QUALITY_LABELS.put(5, "1080p");
        QUALITY_LABELS.put(18, "1080p");
        QUALITY_LABELS.put(10, "4k");
        QUALITY_LABELS.put(19, "4k");
    }


    /**
     * Mapping between quality aliases and approximate bitrates.
     */
    public final static Map<Integer, Integer> BITRATES = new HashMap<>();

    /**
     * The values 100, 200, 300 and 500 are exactly the keys of QUALITY_DESCRIPTIONS, so any
     * bitrate that getBitrateLimit returns has a description.
     */
    static
    {
        BITRATES.put(128, 100);
        BITRATES.put(4, 200);
        BITRATES.put(8, 300);
        BITRATES.put(16, 500);
    }

    private final static Map<Integer, String> QUALITY_DESCRIPTIONS = new HashMap<>();

    static
    {
        QUALITY_DESCRIPTIONS.put(100, "Extreme Speed (Low Definition)");
        QUALITY_DESCRIPTIONS.put(200, "Smooth (Standard Definition)");
        QUALITY_DESCRIPTIONS.put(300, "High Definition");
        QUALITY_DESCRIPTIONS.put(500, "720p");
    }

    private String signature;
    private String codec;
    private String name;
    private String url;
    private int height;
    private int frameRate;

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setCodec(String codec)
    {
        this.codec = codec;
    }

    public String getCodec()
    {
        return codec;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setFrameRate(int frameRate)
    {
        this.frameRate = frameRate;
    }

    public int getFrameRate()
    {
        return frameRate;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getHeight()
    {
        return height;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public int compareTo(@NonNull Object another)
    {
        // A non-FormatProfile argument throws ClassCastException here. The next line compares the
        // other URL to this one, which reverses natural order, so sorting puts "b" before "a"; a
        // null URL on either side throws NullPointerException.
        FormatProfile obj = (FormatProfile) another;
        return obj.getUrl().compareTo(this.getUrl());
    }

    public static int getBitrateLimit(int quality)
    {
        // Unboxes the map value, so a quality other than 128, 4, 8 or 16 gets null and throws
        // NullPointerException; for example, 8 gives 300.
        return BITRATES.get(quality);
    }

    public static String getQualityDescription(int height)
    {
        // Returns null for any value but the four keys; for example,
        // getQualityDescription(getBitrateLimit(4)) looks up 200 and gives "Smooth (Standard
        // Definition)".
        return QUALITY_DESCRIPTIONS.get(height);
    }
}
