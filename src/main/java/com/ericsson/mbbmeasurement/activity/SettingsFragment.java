/*
 * Settings page of the main pager. The settings layout is inflated into one static view that all
 * instances share, after that view is detached from any parent it still has. The fragment is its
 * own child handler and claims every back press while doing nothing with it.
 */
package com.ericsson.mbbmeasurement.activity;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;

public class SettingsFragment extends BaseMeasurementFragment
        implements MainPagerActivity.PagerCallback {
    private static View v;


    public static SettingsFragment createInstance() {
        SettingsFragment settingsFragment = new SettingsFragment();
        return settingsFragment;
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setActionBarTitle(getString(R.string.settings));
        if (v != null) {
            // The shared view may still be attached to an earlier container; it must be removed
            // before it can be returned and attached again.
            ViewGroup root = (ViewGroup) v.getParent();
            if (root != null) {
                root.removeView(v);
            }
        }
        try {
            v = layoutInflater.inflate(R.layout.settings_fragment, viewGroup, false);
        } catch (InflateException e) {
            // keep the previously inflated view
        }
        return v;
    }

    @Override
    public void handleBack() {
    }

    @Override
    public MainPagerActivity.PagerCallback getChildHandler() {
        return this;
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }
}
