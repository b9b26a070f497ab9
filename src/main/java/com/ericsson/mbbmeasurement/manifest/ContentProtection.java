package com.ericsson.mbbmeasurement.manifest;

/**
 * ContentProtection holds a single protection value.
 */

public class ContentProtection
{
    /**
     * Null until set; a segment may carry no protection at all.
     */
    private String value;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
