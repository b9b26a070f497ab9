/*
 * Holds the properties of one media item: identifier, source name, extension, frame rate, bitrate,
 * width, height and a live flag, on top of the inherited title and URI. It is a plain holder with
 * matching getters and setters; nothing checks or derives values. Default serialization writes
 * these fields after MediaItem's own data.
 */
package com.ericsson.mbbmeasurement.streaminfo;

import com.ericsson.mbbmeasurement.manifest.MediaItem;

import java.io.Serializable;

/**
 * MediaInfo holds the properties of a media item.
 */

@SuppressWarnings("unused")
public class MediaInfo extends MediaItem implements Serializable
{

    private String identifier;
    private String sourceName;
    private String extension;
    /**
     * The int fields read 0 and live reads false until they are set, so a 0 cannot be told apart
     * from a missing value.
     */
    private int frameRate;
    private int bitrate;
    private int height;
    private int width;
    private boolean live;


    public void setLive(boolean live)
    {
        this.live = live;
    }

    public void setExtension(String extension)
    {
        this.extension = extension;
    }

    public void setFrameRate(int frameRate)
    {
        this.frameRate = frameRate;
    }

    public void setBitrate(int bitrate)
    {
        this.bitrate = bitrate;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getBitrate()
    {
        return bitrate;
    }

    public int getFrameRate()
    {
        return frameRate;
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public String getExtension()
    {
        return extension;
    }

    public boolean isLive()
    {
        return live;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

}
