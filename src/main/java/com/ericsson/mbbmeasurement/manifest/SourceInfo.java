/*
 * Pairs a source id with its base URL. Both start null and are set independently, so a caller may
 * see one without the other.
 */
package com.ericsson.mbbmeasurement.manifest;

/**
 * SourceInfo contains the information of the source.
 */

public class SourceInfo
{
    private String baseUrl;
    private String sourceId;


    public String getBaseUrl()
    {
        return baseUrl;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

}
