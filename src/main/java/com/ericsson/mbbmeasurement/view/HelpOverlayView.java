/*
 * Shows a full-screen overlay whose layout is chosen by HelperType, on the HelperBackgroundColor
 * background. As soon as the view is constructed, it records in the default SharedPreferences that
 * this helper was shown. isHelperShown reads the same key, so callers can skip an overlay that was
 * already created once. Any touch removes the overlay from its parent, and each draw makes the
 * hint view for the current type visible.
 */
package com.ericsson.mbbmeasurement.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ericsson.mbbmeasurement.R;

/**
 * The helper overlay with special images.
 */
public class HelpOverlayView extends FrameLayout {

    /**
     * Chooses both the layout that is inflated and the hint that draw reveals. The XML
     * constructors default it to MAIN_HELPER.
     */
    private HelperType helperType;

    private View helperLayout;

    public HelpOverlayView(Context context, HelperType helperType) {
        this(context, null, 0, helperType);
    }

    public HelpOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpOverlayView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, HelperType.MAIN_HELPER);
    }

    public HelpOverlayView(Context context, AttributeSet attrs, int defStyle, HelperType helperType) {
        super(context, attrs, defStyle);
        this.helperType = helperType;
        // Passing this as root attaches the inflated layout as a child and returns this view, so
        // helperLayout.findViewById searches the inflated children.
        this.helperLayout = View.inflate(context, this.helperType.getLayoutId(), this);
        this.setBackgroundColor(context.getResources().getColor(R.color.HelperBackgroundColor));

        // The flag is written when the view is constructed, before it is attached or seen. The key
        // is the type's name, and commit writes it synchronously.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.edit().putBoolean(helperType == null ? "default" : helperType.getName(), true)
                .commit();
    }

    /**
     * Returns false for a null type or a key that was never written, and true once an overlay of
     * that type has been constructed.
     */
    public static boolean isHelperShown(Context context, HelperType helperType) {
        boolean isHelperShown = false;
        if (helperType != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            isHelperShown = preferences.getBoolean(helperType.getName(), false);
        }

        return isHelperShown;
    }


    private void showMainHelperHint(Canvas canvas) {
        helperLayout.findViewById(R.id.main_helper_sliding_touch).setVisibility(View.VISIBLE);
    }

    private void showHistoryHelperHint(Canvas canvas) {
        helperLayout.findViewById(R.id.main_helper_history).setVisibility(View.VISIBLE);
    }

    /**
     * Every touch event, including ACTION_DOWN, is treated as a click, so the first touch
     * dismisses the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return performClick();
    }

    /**
     * Detaches the overlay before the normal click handling runs. The parent must be a ViewGroup.
     */
    @Override
    public boolean performClick() {
        ((ViewGroup) getParent()).removeView(this);
        return super.performClick();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Reveals the hint for the current type on every draw pass.
        switch (helperType) {
            case MAIN_HELPER:
                showMainHelperHint(canvas);
                break;
            case HISTORY_HELPER:
                showHistoryHelperHint(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Each constant pairs the SharedPreferences key with the layout to inflate.
     */
    public enum HelperType {
        MAIN_HELPER("main_helper_view", R.layout.main_helper_view),
        HISTORY_HELPER("history_helper_view", R.layout.history_helper_view);
        
        private String name;
        private int layoutId;

        HelperType(String name, int layoutId) {
            this.name = name;
            this.layoutId = layoutId;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public String getName() {
            return name;
        }
    }
}
