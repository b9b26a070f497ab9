package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.widget.TextView;

import c.b.a.a.e.a_2;

import com.ericsson.mbbmeasurement.R;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of samples over a scrolling 30 s window, one line segment per run of same state.
 */
public class ThroughputChart {

    private static final int VISIBLE_WINDOW_MS = 30_000;
    private LineChart chart;
    private Context context;
    List<c.b.a.a.f.q> entries;
    /**
     * A single data set holds all segments; the last one is always the active line.
     */
    c.b.a.a.f.r dataSet;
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
        dataSet = new c.b.a.a.f.r();
        chart.setBackgroundColor(context.getResources().getColor(R.color.Dark_theme_palette_Application_L1));
        chart.setData(dataSet);
        chart.setTouchEnabled(false);
        configureXAxis(chart);
        configureYAxis(chart);
        chart.getAxisRight().a(false);
        chart.getDescription().a(false);
        chart.getLegend().a(false);
    }

    protected void configureXAxis(LineChart chart) {
        c.b.a.a.e.j xAxis = chart.getXAxis();
        xAxis.h(0f);
        xAxis.f((float) VISIBLE_WINDOW_MS);
        xAxis.a(c.b.a.a.e.j.a_2.BOTTOM);
        xAxis.a(context.getResources().getColor(R.color.Dark_theme_palette_Grey));
        xAxis.d(context.getResources().getColor(R.color.Dark_theme_palette_Grey));
        xAxis.a(new c.b.a.a.h.e_2() {
            @Override
            public String a(float value, a_2 axis) {
                // Values are in ms, shown as whole seconds; 12500 reads "12s".
                return ((int) value / 1000) + "s";
            }
        });
    }

    protected void configureYAxis(LineChart chart) {
        c.b.a.a.e.k yAxis = chart.getAxisLeft();

        // Five labels, forced evenly spaced.
        yAxis.a(5, true);
        yAxis.h(0f);
        yAxis.a(context.getResources().getColor(R.color.Dark_theme_palette_Grey));
        yAxis.d(context.getResources().getColor(R.color.Dark_theme_palette_Grey));
        yAxis.a(new c.b.a.a.h.e_2() {
            @Override
            public String a(float value, a_2 axis) {
                return ((int) value / 1000) + "s";
            }
        });
    }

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

    protected void updateXRange(long time) {
        long from = time - VISIBLE_WINDOW_MS;
        // The window only scrolls once 30 s have passed, so early samples stay on a fixed 0 to 30
        // s axis.
        if (from > 0L) {
            a_2 xAxis = chart.getXAxis();
            xAxis.h(from);
            xAxis.f(time);
        }
    }

    public void setMinView(TextView minView) {
        this.minView = minView;
    }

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
     * lastState starts false, so a first non-error sample appends to the last line without
     * creating one and needs an existing line.
     */
    public void addSample(boolean error, long time, long bitrate) {

        /**
         * Start a new line when the state changes.
         */
        if (lastState != error) {
            entries = new ArrayList<>();
            c.b.a.a.f.s dataLine = new c.b.a.a.f.s(entries, "");
            /**
             * Complete marked previous line with last sample for the previous state.
             */
            if (dataSet.d() > 0) {
                // The previous segment also gets this point so the two segments join without a
                // gap.
                c.b.a.a.j.b.f_2 line = (c.b.a.a.j.b.f_2) dataSet.a(dataSet.d() - 1);
                line.c(new c.b.a.a.f.q(time, bitrate));
            }
            if (error) {
                dataLine.i(context.getResources().getColor(R.color.Dark_theme_palette_Red));
                dataLine.c(true);
                dataLine.l(context.getResources().getColor(R.color.Dark_theme_palette_Red));
                dataLine.k(255);
            } else {
                dataLine.i(context.getResources().getColor(R.color.Dark_theme_palette_Green));
                dataLine.c(true);
                dataLine.l(context.getResources().getColor(R.color.Dark_theme_palette_Green));
                dataLine.k(255);
            }
            dataLine.e(false);
            dataLine.j(false);
            dataSet.a(dataLine);
        }
        c.b.a.a.j.b.f_2 line = (c.b.a.a.j.b.f_2) dataSet.a(dataSet.d() - 1);
        line.c(new c.b.a.a.f.q(time, bitrate));

        updateXRange(time);
        // Data must be refreshed before the chart recomputes and redraws, or new points are not
        // shown.
        dataSet.n();
        chart.r();
        chart.invalidate();
        // Saved last so the next call compares against this sample.
        lastState = error;
    }

    public void clearChart() {
        if (chart != null) {
            chart.f();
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
