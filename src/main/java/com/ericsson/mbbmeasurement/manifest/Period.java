/*
 * Groups adaptation sets under an id. The list has no setter, so it is built by adding to the live
 * list that getAdaptationSets returns.
 */
package com.ericsson.mbbmeasurement.manifest;

import java.util.ArrayList;

/**
 * Period groups the adaptation sets of a presentation.
 */

public class Period
{
    private String id;
    private ArrayList<AdaptationSet> adaptationSets = new ArrayList<>();

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public ArrayList<AdaptationSet> getAdaptationSets()
    {
        return adaptationSets;
    }
}
