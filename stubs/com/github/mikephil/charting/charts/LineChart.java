package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart (MPAndroidChart is not served by the registries here):
 * a view, also usable in layout XML, that draws each line of its data as straight segments
 * between its entries, scaled to the x axis and the left axis, with the fill, circles and values
 * its data set asks for, clipped to the area inside the axes. Each enabled axis gets its axis line
 * and its labels, spread evenly over its range and written by its formatter. Axis bounds that were
 * not set follow the data as of the last {@link #notifyDataSetChanged}. The stand-in has no
 * description, legend or touch gestures; without data it draws nothing.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Takes the axis bounds that were not set from the data, as of its last notifyDataChanged. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        // Bounds are the data's own; MPAndroidChart's YAxis pads 10% of the range above and below.
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
    }

    /** Drops the data, so the chart is empty until setData. */
    public void clear() {
        data = null;
        invalidate();
    }

    /** The stand-in has no touch gestures (drag, zoom, highlight) to switch on or off. */
    public void setTouchEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * dp);
        paint.setStrokeWidth(dp);
        float text = paint.getTextSize();
        float left = getPaddingLeft() + labelWidth(axisLeft, dp);
        float right = getWidth() - getPaddingRight() - labelWidth(axisRight, dp);
        float top = getPaddingTop() + text;
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? 2 * text : text);
        if (right <= left || bottom <= top) {
            return;
        }
        drawXAxis(canvas, left, right, bottom, dp);
        drawYAxis(canvas, axisLeft, left, top, bottom, left - 4 * dp, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, right, top, bottom, right + 4 * dp, Paint.Align.LEFT);

        float xMin = xAxis.getAxisMinimum();
        float xSpan = span(xAxis);
        float yMin = axisLeft.getAxisMinimum();
        float ySpan = span(axisLeft);
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = left + (entry.getX() - xMin) / xSpan * (right - left);
                float y = bottom - (entry.getY() - yMin) / ySpan * (bottom - top);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(left + (set.getEntryForIndex(set.getEntryCount() - 1).getX() - xMin)
                        / xSpan * (right - left), bottom);
                fill.lineTo(left + (set.getEntryForIndex(0).getX() - xMin) / xSpan * (right - left),
                        bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = left + (entry.getX() - xMin) / xSpan * (right - left);
                float y = bottom - (entry.getY() - yMin) / ySpan * (bottom - top);
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, 4 * dp, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    // String.valueOf writes 12 as 12.0; MPAndroidChart formats through the data
                    // set's value formatter.
                    canvas.drawText(String.valueOf(entry.getY()), x, y - 6 * dp, paint);
                }
            }
        }
        canvas.restore();
    }

    /** The width the labels of a y axis take beside the chart, none when it is disabled. */
    private float labelWidth(YAxis axis, float dp) {
        if (!axis.isEnabled()) {
            return 0;
        }
        float width = 0;
        for (int i = 0; i < axis.getLabelCount(); i++) {
            width = Math.max(width, paint.measureText(label(axis, i)));
        }
        return width + 8 * dp;
    }

    /**
     * A zero range counts as 1, putting equal values on the lower edge; MPAndroidChart widens such
     * bounds by 1 each way.
     */
    private static float span(AxisBase axis) {
        float span = axis.getAxisMaximum() - axis.getAxisMinimum();
        return span > 0 ? span : 1;
    }

    /** The text of an axis's i-th label; the labels go evenly from its minimum to its maximum. */
    private static String label(AxisBase axis, int i) {
        float value = axis.getAxisMinimum() + span(axis) * i / (axis.getLabelCount() - 1);
        return axis.getValueFormatter().getFormattedValue(value, axis);
    }

    private void drawXAxis(Canvas canvas, float left, float right, float bottom, float dp) {
        if (!xAxis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        int count = xAxis.getLabelCount();
        for (int i = 0; i < count; i++) {
            canvas.drawText(label(xAxis, i), left + (right - left) * i / (count - 1),
                    bottom + paint.getTextSize() + 2 * dp, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, float top, float bottom,
            float labelX, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getAxisLineColor());
        canvas.drawLine(x, top, x, bottom, paint);
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(align);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            canvas.drawText(label(axis, i), labelX,
                    bottom - (bottom - top) * i / (count - 1) + paint.getTextSize() / 3, paint);
        }
    }
}
