/*
 * Draws a live line chart of bitrate samples on an MPAndroidChart LineChart and copies summary
 * values into optional text views. Each addSample call adds a point. Consecutive samples with the
 * same error flag share one filled line, red for errors and green otherwise, and a change of flag
 * starts a new line. The x-axis shows a 30-second window that starts at zero and then follows the
 * latest sample time. Text views are supplied through setters, each text setter does nothing if
 * its view was never set, and reset blanks the texts and clears the chart.
 */
package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import com.ericsson.mbbmeasurement.R;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

public class ThroughputChart {

    /**
     * Width of the visible x range, in the same unit as sample times; the axis labels treat that
     * unit as milliseconds.
     */
    private static final int VISIBLE_WINDOW_MS = 30_000;
    private LineChart chart;
    private Context context;
    /**
     * Backing list of the newest line, replaced whenever a new line starts.
     */
    List<Entry> entries;
    /**
     * Holds every line drawn so far. clearChart replaces it and hands the new instance to the
     * chart, so the two always refer to the same object.
     */
    LineData dataSet;
    /**
     * Error flag of the previous sample. It starts false, but the empty-chart check still makes
     * the first sample open a line.
     */
    private boolean lastState;
    private TextView titleView;
    private TextView statusView;
    private TextView minView;
    private TextView maxView;
    private TextView avgView;
    private TextView currentView;

    public ThroughputChart(Context context, LineChart chart) {
        this.context = context;
        this.chart = chart;
        dataSet = new LineData();
        chart.setBackgroundColor(context.getResources().getColor(R.color.Dark_theme_palette_Application_L1));
        chart.setData(dataSet);
        chart.setTouchEnabled(false);
        configureXAxis(chart);
        configureYAxis(chart);
        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
    }

    protected void configureXAxis(LineChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum((float) VISIBLE_WINDOW_MS);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(context.getResources().getColor(R.color.Dark_theme_palette_Grey));
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.Dark_theme_palette_Grey));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast comes before integer division, so 12 500 ms is labelled 12s.
                return ((int) value / 1000) + "s";
            }
        });
    }

    protected void configureYAxis(LineChart chart) {
        YAxis yAxis = chart.getAxisLeft();

        // The true flag forces exactly five evenly spaced labels, from the minimum of 0 up to the
        // chart's maximum.
        yAxis.setLabelCount(5, true);
        yAxis.setAxisMinimum(0f);
        yAxis.setTextColor(context.getResources().getColor(R.color.Dark_theme_palette_Grey));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.Dark_theme_palette_Grey));
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return ((int) value / 1000) + "s";
            }
        });
    }

    /**
     * This setter and the other text setters only write when their view was injected, so callers
     * never need to check for null.
     */
    public void setAvgText(String avgText) {
        if (avgView != null) {
            avgView.setText(avgText);
        }
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public void setCurrentText(String currentText) {
        if (currentView != null) {
            currentView.setText(currentText);
        }
    }

    public void setMaxText(String maxText) {
        if (maxView != null) {
            maxView.setText(maxText);
        }
    }

    public void setStatusText(String statusText) {
        if (statusView != null) {
            statusView.setText(statusText);
        }
    }

    public void setAvgView(TextView avgView) {
        this.avgView = avgView;
    }

    public void setCurrentView(TextView currentView) {
        this.currentView = currentView;
    }

    public void setMaxView(TextView maxView) {
        this.maxView = maxView;
    }

    public void setMinText(String minText) {
        if (minView != null) {
            minView.setText(minText);
        }
    }

    /**
     * Until time passes 30 000 the axis stays at 0 to 30 000; after that it shows the last 30
     * seconds, so time 45 000 gives 15 000 to 45 000.
     */
    protected void updateXRange(long time) {
        long from = time - VISIBLE_WINDOW_MS;
        if (from > 0L) {
            AxisBase xAxis = chart.getXAxis();
            xAxis.setAxisMinimum(from);
            xAxis.setAxisMaximum(time);
        }
    }

    public void setMinView(TextView minView) {
        this.minView = minView;
    }

    /**
     * The average resets to 0, while the other fields show a dash.
     */
    public void reset() {
        setAvgText("0");
        setCurrentText("-");
        setMaxText("-");
        setTitleText("-");
        setMinText("-");
        setStatusText("-");
        clearChart();
    }

    /**
     * A sample starts a new line when the state changes, and the first sample starts the first
     * line whatever its state.
     */
    public void addSample(boolean error, long time, long bitrate) {

        /**
         * Start a new line when the state changes, and with the first sample.
         */
        if (lastState != error || dataSet.getDataSetCount() == 0) {
            // Example: samples at 1000 and 2000 with no error, at 3000 with an error, and at 4000
            // with no error. The green line gets 1000, 2000 and 3000; the red line gets 3000 and
            // 4000; a new green line starts at 4000. Sharing these boundary points keeps the
            // segments joined.
            entries = new ArrayList<>();
            LineDataSet dataLine = new LineDataSet(entries, "");
            /**
             * Complete marked previous line with last sample for the previous state.
             */
            if (dataSet.getDataSetCount() > 0) {
                // The point added here is the current sample, not an older one, so it becomes the
                // shared boundary between the two lines.
                ILineDataSet line = (ILineDataSet) dataSet.getDataSetByIndex(dataSet.getDataSetCount() - 1);
                line.addEntry(new Entry(time, bitrate));
            }
            if (error) {
                dataLine.setColor(context.getResources().getColor(R.color.Dark_theme_palette_Red));
                dataLine.setDrawFilled(true);
                dataLine.setFillColor(context.getResources().getColor(R.color.Dark_theme_palette_Red));
                // An alpha of 255 makes the fill fully opaque, so each segment's colour covers the
                // area below it.
                dataLine.setFillAlpha(255);
            } else {
                dataLine.setColor(context.getResources().getColor(R.color.Dark_theme_palette_Green));
                dataLine.setDrawFilled(true);
                dataLine.setFillColor(context.getResources().getColor(R.color.Dark_theme_palette_Green));
                dataLine.setFillAlpha(255);
            }
            dataLine.setDrawValues(false);
            dataLine.setDrawCircles(false);
            dataSet.addDataSet(dataLine);
        }
        // This is always the newest line, whether it was just created or is being continued.
        ILineDataSet line = (ILineDataSet) dataSet.getDataSetByIndex(dataSet.getDataSetCount() - 1);
        line.addEntry(new Entry(time, bitrate));

        // The window moves before redrawing, so the new point is on screen.
        updateXRange(time);
        // The data recomputes its bounds, the chart takes up the change, and invalidate redraws;
        // skipping any of these can leave the chart stale.
        dataSet.notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
        // Saved last, so the next call compares against this sample.
        lastState = error;
    }

    public void clearChart() {
        if (chart != null) {
            chart.clear();
            // A fresh LineData makes the next addSample find zero lines and start a new one
            // whatever its flag.
            dataSet = new LineData();
            chart.setData(dataSet);
        }
    }

    public void setTitleText(String titleText) {
        if(titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }


}
