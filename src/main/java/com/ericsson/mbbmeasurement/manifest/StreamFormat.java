/*
 * Describes one playable stream format as Gson reads it from JSON: size, tag, frame rate, URL,
 * bitrate, MIME type, audio sample rate, cipher, and the init and index byte ranges. Most fields
 * can only be filled by deserialization; setters exist only for width, tag, quality, height and
 * MIME type. Numbers are kept as strings, so callers must parse them.
 */
package com.ericsson.mbbmeasurement.manifest;

import com.google.gson.annotations.SerializedName;

/**
 * StreamFormat describes one of the formats that can be played.
 */

public class StreamFormat
{
    @SerializedName("width")
    private String width;
    @SerializedName("itag")
    private String itag;
    @SerializedName("fps")
    private String fps;
    @SerializedName("url")
    private String url;
    private String quality;
    @SerializedName("bitrate")
    private String bitrate;
    @SerializedName("height")
    private String height;
    @SerializedName("mimeType")
    private String mimeType;
    /**
     * Nested JSON objects become ByteRange instances; either range is null when its key is absent.
     */
    @SerializedName("initRange")
    private ByteRange initRange;
    @SerializedName("indexRange")
    private ByteRange indexRange;
    @SerializedName("audioSampleRate")
    private String audioSampleRate;
    /**
     * Filled from either "cipher" or "signatureCipher"; if a document carries both, Gson keeps the
     * value it reads last.
     */
    @SerializedName(value = "cipher", alternate = "signatureCipher")
    private String cipher;


    public void setWidth(String width)
    {
        this.width = width;
    }

    public void setItag(String itag)
    {
        this.itag = itag;
    }

    public void setQuality(String quality)
    {
        this.quality = quality;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getWidth()
    {
        return width;
    }

    public String getBitrate()
    {
        return bitrate;
    }

    public String getQuality()
    {
        return quality;
    }

    public ByteRange getInitRange()
    {
        return initRange;
    }

    public String getAudioSampleRate()
    {
        return audioSampleRate;
    }

    public String getItag()
    {
        return itag;
    }

    public String getUrl()
    {
        return url;
    }

    public String getFps()
    {
        return fps;
    }

    /**
     * @return the cipher part, if present.
     */
    public String getCipher()
    {
        return cipher;
    }

    public String getHeight()
    {
        return height;
    }

    public ByteRange getIndexRange()
    {
        return indexRange;
    }

    public String getMimeType()
    {
        return mimeType;
    }
}
