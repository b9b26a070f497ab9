package com.ericsson.mbbmeasurement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Wrapper class for viewpagers to allow us to disable swiping
 */
public class MBBViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    /**
     * Override of a constructor to create a view pager
     * @param context application context
     * @param attrs attributeSet
     */
    public MBBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for a swipe enabled view pager
     * @param context the application context
     */
    public MBBViewPager(Context context) {
        this(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is disabled the pager neither intercepts nor consumes touches, so swipes
        // pass through to the children. Turning it off mid-gesture ends the drag on the next
        // event.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
