/*
 * Shows the top-level settings screen inflated from R.xml.settings and shifts its content with the
 * same padding as the other settings fragments.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.View;

import com.ericsson.mbbmeasurement.R;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Factory with no arguments; nothing is passed in a bundle.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v = getView();

        // -16 dp in pixels, truncated; at density 3.0 it is -48, giving 2 px left padding and -48
        // px right.
        int ab = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getResources().getDisplayMetrics());

        // getView is null when no view was created, so padding is applied only when one exists.
        if (v != null) {
            v.setPadding(ab+50, 20, ab, 20);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
