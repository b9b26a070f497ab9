/*
 * Shows the static speed-test configuration layout. The inflated view is kept in a static field
 * that all instances share. Before each new inflation, the old cached view is detached from any
 * parent it still has. The field is cleared only when the fragment whose view it is destroys that
 * view.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity.PagerCallback;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;

public class SpeedTestConfigFragment extends BaseMeasurementFragment implements PagerCallback {

    /**
     * This view is static, so it is shared by every instance; it is cleared when the view of the
     * fragment that inflated it is destroyed.
     */
    private static View cachedView = null;

    public SpeedTestConfigFragment() {
    }
    public static SpeedTestConfigFragment newInstance() {
        return new SpeedTestConfigFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view still attached to an old parent is removed from it first, so the cached view is
        // not left inside two hierarchies.
        if(cachedView != null) {
            ViewGroup parent = (ViewGroup)(cachedView.getParent());
            if(parent != null) {
                parent.removeView(cachedView);
            }
        }
        try {
            // A fresh view is inflated on every call. If an InflateException occurs, it is
            // swallowed, and the previous, now detached, cached view is returned instead.
            cachedView = inflater.inflate(R.layout.speedtest_config_fragment, container, false);
        } catch (InflateException e) {
        }

        return cachedView;
    }

    @Override
    public void onDestroyView() {
        // The identity check means another instance cannot clear a view it did not create.
        if(cachedView != null && cachedView == getView()) {
            cachedView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public void handleBack() {

    }

    @Override
    public PagerCallback getChildHandler() {
        return this;
    }
}
