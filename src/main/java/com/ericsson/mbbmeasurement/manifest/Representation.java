/*
 * Describes one DASH representation of the content: its id, bandwidth, codecs, size, MIME and
 * content type, label, language, duration and URL, all held as strings, plus an optional
 * SegmentBase and the FormatProfile it came from. It is a plain holder: nothing here parses or
 * checks the values, so a bandwidth or width is stored exactly as given.
 */
package com.ericsson.mbbmeasurement.manifest;

import com.ericsson.mbbmeasurement.streaminfo.FormatProfile;

/**
 * Representation is a meaning of the playable content.
 */

@SuppressWarnings("unused")
public class Representation
{
    private String id;
    private String bandwidth;
    /**
     * Null until setSegmentBase is called, so callers that read index ranges must check for null.
     */
    private SegmentBase segmentBase;
    private String mimeType;
    private String contentType;
    private String label;
    private String duration;
    /**
     * scaleFactor and timeScale have getters but no setters, so both always read "1".
     */
    private String scaleFactor = "1";
    private String timeScale = "1";
    private String url;
    private String codecs;
    /**
     * Width and height are strings here, while FormatProfile stores height as an int, so moving a
     * value between them needs a conversion.
     */
    private String width;
    private String height;
    /**
     * Links to a FormatProfile, which is itself a MediaItem with its own URL; this class does not
     * keep the two URLs in step.
     */
    private FormatProfile format;
    private String language;

    public void setCodecs(String codecs)
    {
        this.codecs = codecs;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public void setBandwidth(String bandwidth)
    {
        this.bandwidth = bandwidth;
    }

    public String getCodecs()
    {
        return codecs;
    }

    public String getScaleFactor()
    {
        return scaleFactor;
    }

    public String getTimeScale()
    {
        return timeScale;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getId()
    {
        return id;
    }

    public String getWidth()
    {
        return width;
    }

    public String getHeight()
    {
        return height;
    }

    public FormatProfile getFormat()
    {
        return format;
    }

    public String getLabel()
    {
        return label;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getBandwidth()
    {
        return bandwidth;
    }

    public String getDuration()
    {
        return duration;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public SegmentBase getSegmentBase()
    {
        return segmentBase;
    }

    public void setSegmentBase(SegmentBase segmentBase)
    {
        this.segmentBase = segmentBase;
    }

    public String getUrl()
    {
        return url;
    }

    public void setFormat(FormatProfile format)
    {
        this.format = format;
    }

}
