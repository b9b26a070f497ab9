/*
 * Models the root of a static on-demand DASH manifest: one period, a media duration, a base URL,
 * and fixed namespace, schema, profile and type attribute values.
 */
package com.ericsson.mbbmeasurement.manifest;

/**
 * Presentation is a XML, compliance with DASH standard.
 */

@SuppressWarnings("unused")
public class Presentation
{
    /**
     * Kept as a string and not parsed or checked here.
     */
    private String mediaDuration;
    /**
     * Holds a single Period, not a list, and is null until setPeriod is called.
     */
    private Period period;
    /**
     * These six values have getters but no setters, so every instance keeps these defaults.
     */
    private String xmlnsXsi = "http://www.w3.org/2001/XMLSchema-instance";
    private String xmlns = "urn:mpeg:DASH:schema:MPD:2011";
    private String xmlnsYt = "http://youtube.com/yt/2012/10/10";
    private String schemaLocation = "urn:mpeg:DASH:schema:MPD:2011 DASH-MPD.xsd";
    private String profiles = "urn:mpeg:dash:profile:isoff-on-demand:2011";
    private String type = "static";
    /**
     * Null until setBaseUrl is called.
     */
    private String baseUrl;

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public String getMediaDuration()
    {
        return mediaDuration;
    }

    public Period getPeriod()
    {
        return period;
    }

    public String getProfiles()
    {
        return profiles;
    }

    public String getType()
    {
        return type;
    }

    public String getXmlns()
    {
        return xmlns;
    }

    public String getXmlnsXsi()
    {
        return xmlnsXsi;
    }

    public String getXmlnsYt()
    {
        return xmlnsYt;
    }

    public String getSchemaLocation()
    {
        return schemaLocation;
    }

    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public void setMediaDuration(String mediaDuration)
    {
        this.mediaDuration = mediaDuration;
    }

    public void setPeriod(Period period)
    {
        this.period = period;
    }

}
