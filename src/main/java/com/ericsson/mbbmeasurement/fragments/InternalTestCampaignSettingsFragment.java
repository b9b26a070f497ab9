/*
 * Shows the test campaign preference screen and, whenever any shared preference changes while it
 * is resumed, reschedules the campaign alarm through TestCampaignUpdaterReceiver. The listener is
 * added in onResume and removed in onPause, so changes made while the screen is paused do not
 * reschedule.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignUpdaterReceiver;

/**
 * This fragment is used to allow settings for the test campaign options
 */
public class InternalTestCampaignSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    private SharedPreferences prefs;
    /**
     * Factory with no arguments; the fragment reads nothing from a bundle.
     */
    public static InternalTestCampaignSettingsFragment newInstance() {
        InternalTestCampaignSettingsFragment fragment = new InternalTestCampaignSettingsFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        // Same padding as the other settings screens: -16 dp in pixels on the right, with 50 raw
        // pixels more on the left.
        int ab = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getResources().getDisplayMetrics());
        v.setPadding(ab + 50, 20, ab, 20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_test_campaign);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().
                getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.hasKey()) {
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().
                getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Both the screen's preferences and the default ones are registered; when they are the
        // same file the listener is held once, so the single removal in onPause clears it.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String key) {
        // Fires for every key, not only the campaign ones, so any change reschedules the alarm.
        TestCampaignUpdaterReceiver.scheduleAlarm(getActivity());
    }
}
