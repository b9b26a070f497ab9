package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis: a vertical axis, on the chart's left or right side. */
public class YAxis extends AxisBase {
}
