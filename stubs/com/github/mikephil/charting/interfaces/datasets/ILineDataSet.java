package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart's ILineDataSet: a line's points and how it is drawn. */
public interface ILineDataSet {

    boolean addEntry(Entry entry);

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    int getFillColor();

    int getFillAlpha();

    boolean isDrawFilledEnabled();

    boolean isDrawValuesEnabled();

    boolean isDrawCirclesEnabled();
}
