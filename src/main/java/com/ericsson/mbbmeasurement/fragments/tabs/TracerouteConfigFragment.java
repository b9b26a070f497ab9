/*
 * Shows the traceroute settings layout and keeps the latest inflated view in the static
 * cachedView, shared across instances. Each onCreateView detaches the cached view from any parent
 * and inflates a new one. onDestroyView clears the cache only when it holds that fragment's own
 * view.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;

/**
 * Traceroute settings tab whose inflated view is kept in a static field until it is destroyed.
 */
public class TracerouteConfigFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

    private static View cachedView;

    @Override
    public void handleBack() {
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    public static TracerouteConfigFragment newInstance() {
        return new TracerouteConfigFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Detaching first lets the old view be returned if inflation below fails, since a view
        // that still has a parent cannot be added to a new container.
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }
        try {
            cachedView = inflater.inflate(R.layout.traceroute_config_fragment, container, false);
        } catch (InflateException e) { // keep the previously inflated view
        }
        return cachedView;
    }

    @Override
    public void onDestroyView() {
        // Comparing with getView keeps an older instance from clearing a newer instance's cached
        // view.
        if (cachedView != null && cachedView == getView()) {
            cachedView = null;
        }
        super.onDestroyView();
    }
}
