/*
 * Holds one DASH adaptation set: its MIME and content type, an optional role and an ordered list
 * of representations. Its enabled flag stays "true" because nothing here changes it. Callers fill
 * it through the setters or by adding to the list that getRepresentations returns.
 */
package com.ericsson.mbbmeasurement.manifest;

import java.util.ArrayList;

/**
 * AdaptationSet encapsulates all sets of the playable media content.
 */

@SuppressWarnings("unused")
public class AdaptationSet
{
    private String mimeType;
    private String contentType;
    private String enabled = "true";
    private Role role;
    /**
     * Starts empty rather than null, so getRepresentations can be iterated before anything is set.
     */
    private ArrayList<Representation> representations = new ArrayList<>();

    public String getMimeType()
    {
        return mimeType;
    }

    public String getContentType()
    {
        return contentType;
    }

    public ArrayList<Representation> getRepresentations()
    {
        return representations;
    }

    public Role getRole()
    {
        return role;
    }

    public String getEnabled()
    {
        return enabled;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setRole(Role role)
    {
        this.role = role;
    }

    public void setRepresentations(ArrayList<Representation> representations)
    {
        this.representations = representations;
    }

}
