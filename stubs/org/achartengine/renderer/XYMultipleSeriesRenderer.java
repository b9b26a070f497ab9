/*
 * Keeps chart-wide settings in plain fields and draws nothing itself. The per-scale y settings are
 * arrays sized by the constructor, so any scale index outside 0 to scales minus 1 throws, and the
 * y bound methods without a scale act on scale 0.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (AChartEngine is not served by the
 * registries here): the settings of a whole chart with one y axis per scale (1 unless given) and
 * the series renderers in series order. An axis bound that was never set is NaN, and the chart
 * view then takes it from the data. The chart view uses the bounds, the margins, the axes colour
 * and the series renderers; the other settings are only kept.
 */
public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private float axisTitleTextSize;
    private float chartTitleTextSize;
    private float labelsTextSize;
    private float legendTextSize;
    private boolean showAxes = true;
    private boolean showLegend = true;
    private boolean showGrid;
    private boolean zoomButtonsVisible;
    private boolean inScroll;
    private boolean antialiasing = true;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private final double[] yAxisMin;
    private final double[] yAxisMax;
    private final Align[] yLabelsAlign;
    private final Align[] yAxisAlign;
    private final int[] yLabelsColor;
    private Align xLabelsAlign = Align.CENTER;
    private int gridColor = Color.GRAY;
    private int axesColor = Color.GRAY;
    private int marginsColor;
    private int backgroundColor;
    private int labelsColor = Color.GRAY;
    private int xLabelsColor = Color.GRAY;
    private int xLabels;
    private int yLabels;
    private float yLabelsPadding;
    private float yLabelsVerticalPadding;
    private int[] margins = new int[4];
    private double[] zoomLimits;

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scales) {
        yAxisMin = new double[scales];
        yAxisMax = new double[scales];
        Arrays.fill(yAxisMin, Double.NaN);
        Arrays.fill(yAxisMax, Double.NaN);
        yLabelsAlign = new Align[scales];
        yAxisAlign = new Align[scales];
        yLabelsColor = new int[scales];
    }

    public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
        seriesRenderers.add(index, renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    /** Nothing here adds text labels to the x axis, so there are none to clear. */
    public void clearTextLabels() {
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setShowAxes(boolean show) {
        showAxes = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        setYAxisMin(min, 0);
    }

    public void setYAxisMin(double min, int scale) {
        yAxisMin[scale] = min;
    }

    public double getYAxisMin() {
        return yAxisMin[0];
    }

    public void setYAxisMax(double max) {
        setYAxisMax(max, 0);
    }

    public void setYAxisMax(double max, int scale) {
        yAxisMax[scale] = max;
    }

    public double getYAxisMax() {
        return yAxisMax[0];
    }

    public void setXLabelsAlign(Align align) {
        xLabelsAlign = align;
    }

    public void setYLabelsAlign(Align align, int scale) {
        yLabelsAlign[scale] = align;
    }

    public void setYAxisAlign(Align align, int scale) {
        yAxisAlign[scale] = align;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColor[scale] = color;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setYLabelsVerticalPadding(float padding) {
        yLabelsVerticalPadding = padding;
    }

    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    /** Minimum x, maximum x, minimum y, maximum y. */
    public void setZoomLimits(double[] limits) {
        zoomLimits = limits;
    }
}
