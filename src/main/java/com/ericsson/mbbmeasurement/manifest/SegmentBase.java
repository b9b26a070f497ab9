/*
 * Holds a segment's index range as an unparsed string and an optional content protection entry
 * that is null until set. Its enabled flag always reads "true" because it has no setter.
 */
package com.ericsson.mbbmeasurement.manifest;

/**
 * SegmentBase encapsulates data of a segment of media.
 */

@SuppressWarnings("unused")
public class SegmentBase
{
    private String indexRange;
    private String enabled = "true";
    private ContentProtection contentProtection;

    public String getIndexRange()
    {
        return indexRange;
    }

    public void setIndexRange(String indexRange)
    {
        this.indexRange = indexRange;
    }

    public String getEnabled()
    {
        return enabled;
    }

    public ContentProtection getContentProtection()
    {
        return contentProtection;
    }

    public void setContentProtection(ContentProtection contentProtection)
    {
        this.contentProtection = contentProtection;
    }

}
