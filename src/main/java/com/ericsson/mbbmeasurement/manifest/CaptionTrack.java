/*
 * Describes one caption track as a MediaItem, so it carries the inherited URI and title as well as
 * a track URL, language, numeric id, label and kind. Because it is Serializable, default
 * serialization writes its fields after MediaItem's own fields and URI string.
 */
package com.ericsson.mbbmeasurement.manifest;

import java.io.Serializable;

/**
 * CaptionTrack is an entity of subtitle information.
 */

@SuppressWarnings("unused")
public class CaptionTrack extends MediaItem implements Serializable
{
    private String trackUrl;
    private String language;
    /**
     * Stays 0 until setTrackId is called, so a 0 cannot be told apart from an unset id.
     */
    private int trackId;
    private String label;
    private String kind;
    /**
     * The id of the video the stream information described; null when it described none.
     */
    private String video;

    public void setTrackId(int trackId)
    {
        this.trackId = trackId;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getLabel()
    {
        return label;
    }

    public void setKind(String kind)
    {
        this.kind = kind;
    }

    public void setTrackUrl(String trackUrl)
    {
        this.trackUrl = trackUrl;
    }

    public String getKind()
    {
        return kind;
    }

    public String getTrackUrl()
    {
        return trackUrl;
    }

    public int getTrackId()
    {
        return trackId;
    }

    public String getVideo()
    {
        return video;
    }

    public void setVideo(String video)
    {
        this.video = video;
    }
}
