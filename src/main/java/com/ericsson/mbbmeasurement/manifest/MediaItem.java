package com.ericsson.mbbmeasurement.manifest;

import android.net.Uri;

import java.io.Serializable;

/**
 * MediaItem represents some playable content.
 */
public abstract class MediaItem implements Serializable
{
    /**
     * android.net.Uri is not Serializable, so serializing a subclass with a non-null uri fails.
     */
    private Uri uri;
    private String title;

    public Uri getUri()
    {
        return uri;
    }

    public String getTitle()
    {
        return title;
    }

    public void setUri(Uri uri)
    {
        this.uri = uri;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
