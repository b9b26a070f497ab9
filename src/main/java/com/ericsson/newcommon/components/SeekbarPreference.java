/*
 * Lets the user pick an integer with a seek bar in the preference's dialog, keeps it persisted as
 * an int and shows it as the summary. Each opening builds a fresh seek bar from the current value.
 * Only a positive close that the change listener accepts writes the new progress back.
 */
package com.ericsson.newcommon.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference that picks a whole number from 0 to android:max (100 unless set) with a seek bar in
 * its dialog, and stores it as an int.
 */
public class SeekbarPreference extends DialogPreference {

    private final int max;
    private int value;
    private SeekBar seekBar;

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:max is read from the raw XML attributes, so with no attributes, or none named
        // max, the range is 0 to 100.
        max = attrs == null ? 100 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current field value (0 on first use) is the fallback if nothing was
        // persisted yet.
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
        setSummary(String.valueOf(value));
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        seekBar.setProgress(value);
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A change listener returning false vetoes the choice, leaving the value, the stored int
        // and the summary as they were.
        if (positiveResult && callChangeListener(seekBar.getProgress())) {
            value = seekBar.getProgress();
            persistInt(value);
            setSummary(String.valueOf(value));
        }
    }
}
