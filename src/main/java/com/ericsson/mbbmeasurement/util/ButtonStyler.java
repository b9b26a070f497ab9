/*
 * Sets the text, colour, visibility and enabled state of start buttons depending on whether they
 * are the reference button, and returns the same button instance. Text is compared
 * case-insensitively with string resources, and a button already showing its expected label keeps
 * it and only gets its background colour.
 */
package com.ericsson.mbbmeasurement.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.ericsson.mbbmeasurement.R;

public class ButtonStyler {

    /**
     * Outcomes: a non-reference button reading start or ping turns green; a reference button
     * reading NPT_measurement_active turns grey; anything else is rewritten, e.g. a non-reference
     * button reading stop becomes a visible, enabled, green start button and a reference button a
     * disabled, grey NPT_measurement_active one.
     */
    public static Button styleButton(Button button, Context context, boolean isReference) {
        // Without a context the resources cannot be read, so the button is returned untouched.
        if (context == null) {
            return button;
        }
        if(!button.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.start))||isReference){
        if (button.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.ping))&&
        !isReference) {
            button.setBackgroundColor(context.getResources().getColor(R.color.Dark_theme_palette_Green));
            return button;
        } else if (button.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.NPT_measurement_active))&&
        isReference) {
            button.setBackgroundColor(context.getResources().getColor(R.color.Dark_theme_palette_Grey));

            return button;
        }
        else{
        String txt=isReference?context.getResources().getString(R.string.NPT_measurement_active):context.getResources().getString(R.string.start);
        int color=isReference?context.getResources().getColor(R.color.Dark_theme_palette_Grey):context.getResources().getColor(R.color.Dark_theme_palette_Green);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(!isReference);
        button.setVisibility(View.VISIBLE);
        button.setText(txt);
        button.setBackgroundColor(color);
        button.setVisibility(View.VISIBLE);
        }
        }
        
        else{
            button.setBackgroundColor(context.getResources().getColor(R.color.Dark_theme_palette_Green));
            return button;
        }
  
        return button;
    }

    /**
     * Same rules as styleButton, except that ping gets no special case and a null context is not
     * checked.
     */
    public static ToggleButton styleToggleButton(ToggleButton button, Context context, boolean isReference) {

       if (button.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.start))&&
        !isReference) {
            button.setBackgroundColor(context.getResources().getColor(R.color.Dark_theme_palette_Green));
            return button;
        } else if (button.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.NPT_measurement_active))&&
        isReference) {
            button.setBackgroundColor(context.getResources().getColor(R.color.Dark_theme_palette_Grey));

            return button;
        }
        else{
        String txt=isReference?context.getResources().getString(R.string.NPT_measurement_active):context.getResources().getString(R.string.start);
        int color=isReference?context.getResources().getColor(R.color.Dark_theme_palette_Grey):context.getResources().getColor(R.color.Dark_theme_palette_Green);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(!isReference);
        button.setVisibility(View.VISIBLE);
        button.setText(txt);
        button.setBackgroundColor(color);
        button.setVisibility(View.VISIBLE);
        }
        return button;
    }
}
