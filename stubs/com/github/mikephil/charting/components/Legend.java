package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: the chart's legend. The stand-in draws none, as a
 * disabled legend is drawn.
 */
public class Legend extends ComponentBase {
}
