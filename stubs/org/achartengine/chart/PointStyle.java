package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's PointStyle (AChartEngine is not served by the registries here): the
 * point marker a series renderer is given; only the circle is asked for.
 */
public enum PointStyle {
    /**
     * AChartEngine also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
     */
    CIRCLE
}
