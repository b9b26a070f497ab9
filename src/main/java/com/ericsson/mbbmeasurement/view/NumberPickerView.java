/*
 * Each addView override first adds the child through NumberPicker and then passes it to applyFont,
 * which changes only EditText children and leaves all other views as they are.
 */
package com.ericsson.mbbmeasurement.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.ericsson.mbbmeasurement.R;

/**
 * Number picker that applies the app's default font to its text field whenever it is added
 *
 * @see NumberPicker
 */
public class NumberPickerView extends NumberPicker {
    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the typeface again from the asset path named by the default_font string resource on
     * every call. If loading throws, the error is logged and the text field keeps its current
     * typeface.
     */
    private void applyFont(View view) {
        if (view instanceof EditText) {
            Typeface tf = null;
            try {
                tf = Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.default_font));
            } catch (Exception e) {
                Log.e("NumberPickerView", "Unable to load typeface: " + e.getMessage());
            }
            if (tf != null)
                ((EditText) view).setTypeface(tf);
        }
    }

    @Override
    public void addView(View child) {
        // The font is applied after super.addView returns, so the child is already part of the
        // picker when its typeface is set.
        super.addView(child);
        applyFont(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyFont(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyFont(child);
    }

}
