package com.ericsson.mbbmeasurement.manifest;

import com.google.gson.annotations.SerializedName;

/**
 * ByteRange yields the values of the range, as offset, between parts of the stream.
 */

@SuppressWarnings("unused")
public class ByteRange
{
    /**
     * Offsets are kept as JSON strings; callers must parse them and handle null when a key is
     * absent.
     */
    @SerializedName("start")
    String start;
    @SerializedName("end")
    String end;

    public String getEnd()
    {
        return end;
    }

    public String getStart()
    {
        return start;
    }

}
