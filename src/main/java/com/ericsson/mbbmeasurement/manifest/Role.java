package com.ericsson.mbbmeasurement.manifest;

/**
 * Role holds the DASH role scheme and value.
 */

public class Role
{
    /**
     * Fixed DASH main-role values with no setters; every role is identical.
     */
    private String schemeIdUri = "urn:mpeg:DASH:role:2011";
    private String value = "main";

    public String getSchemeIdUri()
    {
        return schemeIdUri;
    }

    public String getValue()
    {
        return value;
    }

}
