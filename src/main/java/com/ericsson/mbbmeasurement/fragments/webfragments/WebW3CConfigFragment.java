/*
 * Shows the W3C web test configuration layout, keeping one inflated view in a static field shared
 * by all instances. onCreateView detaches that view from any earlier parent before inflating a new
 * one, and onDestroyView clears the field only for the fragment whose view it is.
 */
package com.ericsson.mbbmeasurement.fragments.webfragments;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity.BackHandler;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;

public class WebW3CConfigFragment extends BaseMeasurementFragment implements OnClickListener, BackHandler {

    /**
     * Static, so it is shared by every instance of this class; it is cleared when the view of the
     * fragment that inflated it is destroyed.
     */
    private static View configView;

    /**
     * @return fragment instance
     */
    public static WebW3CConfigFragment newInstance() {
        final WebW3CConfigFragment frag = new WebW3CConfigFragment();
        return frag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is removed from its old container
        // first; it is returned as is when the inflate below throws.
        if (configView != null) {
            final ViewGroup parent = (ViewGroup) configView.getParent();
            if (parent != null) {
                parent.removeView(configView);
            }
        }

        // When inflation throws, the previous, now detached view is returned; on the very first
        // creation that is null.
        try {
            configView = inflater.inflate(R.layout.webtest_w3c_config_fragment, container, false);
        } catch (final InflateException e) {
            // keep the previously inflated view
        }
        return configView;
    }

    @Override
    public void onClick(View arg0) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Comparing with getView keeps the destruction of an older instance from dropping the view
        // a newer instance is showing.
        if (configView != null && configView == getView()) {
            configView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void handleBack() {
        return;
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public BackHandler getChildHandler() {
        return this;
    }
}
