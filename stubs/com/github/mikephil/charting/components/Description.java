package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description: the chart's description text. The stand-in has no
 * text to set and draws none, as a disabled description is drawn.
 */
public class Description extends ComponentBase {
}
