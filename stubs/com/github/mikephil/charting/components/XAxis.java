package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's XAxis: the horizontal axis, labelled below the chart. */
public class XAxis extends AxisBase {

    /** Where the labels go; only below the chart is stood in for. */
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * MPAndroidChart's XAxis defaults to TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
