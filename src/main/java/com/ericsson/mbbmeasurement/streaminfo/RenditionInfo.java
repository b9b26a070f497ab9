/*
 * Pairs a rendition's label and codecs string with the inherited title and URI. It declares no
 * Serializable clause but inherits it from MediaItem, so both fields are saved too.
 */
package com.ericsson.mbbmeasurement.streaminfo;

import com.ericsson.mbbmeasurement.manifest.MediaItem;

/**
 * RenditionInfo has information of a video rendition. (label , codecs)
 */

@SuppressWarnings("unused")
public class RenditionInfo extends MediaItem
{
    private String codecs;
    private String label;

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setCodecs(String codecs)
    {
        this.codecs = codecs;
    }

    public String getLabel()
    {
        return label;
    }

    public String getCodecs()
    {
        return codecs;
    }
}
