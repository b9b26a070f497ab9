/*
 * Restyles a button for a new label and enabled state. A stop label turns the background red and a
 * start label turns it green. A disabled button gets a grey color filter and dimmed text, and an
 * enabled one has the filter cleared.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.graphics.PorterDuff;
import android.widget.Button;

import com.ericsson.mbbmeasurement.R;

public class ButtonStyleFragment extends BaseMeasurementFragment {

    /**
     * A null button is ignored. Labels other than the start and stop strings keep their current
     * background color, and only the filter and text color change.
     */
    public void setButtonState(Button button, String newStateText, boolean newState) {
        if (button != null) {
            button.setText(newStateText);
            button.setEnabled(newState);
            if (newStateText.equals(getResources().getString(R.string.stop))) {
                button.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Red));
            }
            if (newStateText.equals(getResources().getString(R.string.start))) {
                button.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Green));
            }
            if (newState) {
                button.getBackground().setColorFilter(null);
                button.setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));
            } else {
                button.getBackground().setColorFilter(getResources().getColor(R.color.bright_foreground_disabled_material_light),
                        PorterDuff.Mode.SRC_ATOP);
                button.setTextColor(getResources().getColor(R.color.dim_foreground_disabled_material_dark));
            }
        }
    }
}
