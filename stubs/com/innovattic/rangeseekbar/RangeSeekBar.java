/*
 * Thumb values map linearly across the width, inset by a quarter of the height at each end; a
 * touch's x maps back to a value clamped to 0..max, which moves the nearer thumb (ties go to the
 * minimum) and is reported to the listener, with start and stop sent only on down and up.
 */
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for Innovattic's RangeSeekBar (not served by the registries here): a bar with a minimum
 * and a maximum thumb over the whole values 0..max (9 unless set), moved by touch; the nearer
 * thumb follows the finger and the listener hears each change.
 */
public class RangeSeekBar extends View {

    public interface SeekBarChangeListener {
        void onValueChanged(int min, int max);

        void onStartedSeeking();

        void onStoppedSeeking();
    }

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint range = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 9;
    private int minThumb;
    private int maxThumb = max;
    private SeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.GRAY);
        range.setColor(Color.rgb(0x00, 0x82, 0xF0));
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMinThumbValue() {
        return minThumb;
    }

    public void setMinThumbValue(int value) {
        minThumb = Math.max(0, Math.min(value, maxThumb));
        invalidate();
    }

    public int getMaxThumbValue() {
        return maxThumb;
    }

    public void setMaxThumbValue(int value) {
        maxThumb = Math.min(max, Math.max(value, minThumb));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float y = getHeight() / 2f;
        canvas.drawRect(radius, y - 2, getWidth() - radius, y + 2, track);
        canvas.drawRect(x(minThumb), y - 4, x(maxThumb), y + 4, range);
        canvas.drawCircle(x(minThumb), y, radius, range);
        canvas.drawCircle(x(maxThumb), y, radius, range);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = getHeight() / 4f;
        int value = Math.round((event.getX() - radius) / (getWidth() - 2 * radius) * max);
        value = Math.max(0, Math.min(max, value));
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartedSeeking();
        }
        if (Math.abs(value - minThumb) <= Math.abs(value - maxThumb) && value <= maxThumb) {
            minThumb = value;
        } else {
            maxThumb = Math.max(value, minThumb);
        }
        if (listener != null) {
            listener.onValueChanged(minThumb, maxThumb);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onStoppedSeeking();
            }
        }
        invalidate();
        return true;
    }

    private float x(int value) {
        float radius = getHeight() / 4f;
        return radius + (getWidth() - 2 * radius) * value / (float) max;
    }
}
