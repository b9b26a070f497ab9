/*
 * A dialog preference that lets the user pick a minimum and a maximum sampling interval, in
 * seconds, on a two-thumb range seek bar. Both bounds are kept in the default shared preferences
 * under the min and max sampling interval keys as one-based values. The seek bar works zero-based,
 * so reading subtracts one and saving adds one. setPersistent(false) stops the base class from
 * storing anything, so onDialogClosed is the only place that writes, and it writes only on a
 * positive result.
 */
package com.ericsson.mbbmeasurement.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;
import com.innovattic.rangeseekbar.RangeSeekBar;

public class RangeSeekbarPreference extends DialogPreference {

    private static final int DEFAULT_MIN_INTERVAL = 1;
    private static final int DEFAULT_MAX_INTERVAL = 3;
    private SharedPreferences preferences;
    private RangeSeekBar seekBar;
    private TextView progressText;

    public RangeSeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
        setDialogLayoutResource(R.layout.double_seekbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        progressText = view.findViewById(R.id.progress_text);
        seekBar = view.findViewById(R.id.rangeSeekBar);
        // If the inflated layout lacks either view, this returns early and the thumbs and label
        // are never set; a missing seek bar also makes onDialogClosed skip saving.
        if (seekBar == null || progressText == null) {
            return;
        }
        // Example: a stored minimum of 2 puts the thumb at 1, and the label adds one back to show
        // 2; a missing key falls back to 1 and gives thumb 0.
        seekBar.setMinThumbValue(preferences != null ? preferences.getInt(getContext()
                .getString(R.string.min_sampling_interval_key), DEFAULT_MIN_INTERVAL) - 1 : DEFAULT_MIN_INTERVAL);
        seekBar.setMaxThumbValue(preferences != null ? preferences.getInt(getContext()
                .getString(R.string.max_sampling_interval_key), DEFAULT_MAX_INTERVAL) - 1 : DEFAULT_MAX_INTERVAL);
        progressText.setText(String.format("[%s-%s] seconds",
                seekBar.getMinThumbValue() + 1, seekBar.getMaxThumbValue() + 1));
        seekBar.setSeekBarChangeListener(new RangeSeekBar.SeekBarChangeListener() {
            @Override
            public void onValueChanged(int min, int max) {
                // The label follows the thumbs live, but nothing is stored until the dialog is
                // confirmed.
                progressText.setText(String.format("[%s-%s] seconds", min + 1, max + 1));
            }

            @Override
            public void onStartedSeeking() {

            }

            @Override
            public void onStoppedSeeking() {

            }

        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        SharedPreferences.Editor editor = preferences.edit();
        // Cancelling, or having no seek bar, leaves the stored interval unchanged.
        if (!positiveResult || editor == null || seekBar == null) {
            super.onDialogClosed(positiveResult);
            return;
        }
        editor.putInt(getContext().getString(R.string.min_sampling_interval_key), seekBar.getMinThumbValue() + 1);
        editor.putInt(getContext().getString(R.string.max_sampling_interval_key), seekBar.getMaxThumbValue() + 1);
        editor.apply();
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Back presses and outside touches can't dismiss the dialog, so it closes only through its
        // buttons.
        builder.setCancelable(false);
    }

}
