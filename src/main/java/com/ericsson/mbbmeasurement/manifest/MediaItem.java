/*
 * Base for the playable items, holding a title and a URI that survives Java serialization through
 * the custom writeObject and readObject hooks.
 */
package com.ericsson.mbbmeasurement.manifest;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * MediaItem represents some playable content.
 */
public abstract class MediaItem implements Serializable
{
    /**
     * android.net.Uri is not Serializable, so it is written and read as its string form.
     */
    private transient Uri uri;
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

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        // Written after the default fields, so readObject must read in the same order: default
        // fields first, then this string or null.
        out.writeObject(uri == null ? null : uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        String uriString = (String) in.readObject();
        // A null string restores a null URI, so an item saved without a URI comes back without
        // one.
        uri = uriString == null ? null : Uri.parse(uriString);
    }
}
