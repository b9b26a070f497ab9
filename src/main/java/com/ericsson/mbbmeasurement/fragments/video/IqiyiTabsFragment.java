/*
 * Hosts the iQIYI screen as three bottom-navigation tabs: the listener builds the test, video
 * config or history child and showFragment swaps it into the shared container. Repeat taps are
 * caught by comparing with the bar's own current selection, so no selected-id field is kept. Back
 * queries and back presses go to each child fragment through its getChildHandler(). The test child
 * is only added when the container is empty, so a child restored with the fragment stays on
 * screen.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.history.HistoryListFragment;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class IqiyiTabsFragment extends BaseMeasurementFragment implements MainPagerActivity.PagerCallback {

    /**
     * whether fragment can handle back
     */
    @Override
    public boolean canHandleBack() {
        // OR-combines the answers of every child fragment, so one child that can
        // handle back is enough; with no child fragments the result is false.
        boolean backBoolean = false;
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for(Fragment f : fragments) {
            // Every child other than this host is cast to BaseMeasurementFragment, so a child of
            // any other type would throw ClassCastException here.
            if(f != IqiyiTabsFragment.this)
                backBoolean |= ((BaseMeasurementFragment) f).getChildHandler().canHandleBack();
        }

        return backBoolean;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.three_tabs_container_fragment, container, false);

        BottomNavigationView bottomNavigationView = view.findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment = null;
                // The bar still reports the previous item while this listener runs. Tapping the
                // tab already shown returns false and keeps the current child.
                if(item.getItemId() != bottomNavigationView.getSelectedItemId()) {


                    switch (item.getItemId()) {
                        case R.id.action_test:
                            fragment = IqiyiTestFragment.newInstance();
                            break;
                        case R.id.action_config:
                            fragment = VideoConfigFragment.newInstance();
                            break;
                        case R.id.action_history:
                            Bundle bundle = new Bundle();
                            // Tags the shared history list with the IQIYI type under the same key
                            // the history fragment reads.
                            bundle.putSerializable("history_type_bundle_key", TestHistoryType.IQIYI);
                            fragment = new HistoryListFragment();
                            fragment.setArguments(bundle);
                            break;
                        default:
                            break;
                    }

                    showFragment(fragment);
                    // Returning true makes the bar select the tapped item, which is what the check
                    // above compares against on the next tap.
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The test screen is shown if no child was restored.
        setActionBarTitle(getString(R.string.iqiyi_item_title));
        // findFragmentById searches this fragment's child manager for whatever occupies the
        // container, which includes a child restored after recreation.
        if (getChildFragmentManager().findFragmentById(R.id.video_frame_container) == null) {
            showFragment(IqiyiTestFragment.newInstance());
        }

        return view;
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.video_frame_container, fragment);
        // The transaction is scheduled, not run at once, so the container still holds the old
        // child right after this call.
        transaction.commit();
    }

    @Override
    public void handleBack() {
        /*Handles back on iQIYI Fragment*/
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Passes back to every child fragment, skipping this host so it does not
        // recurse into itself.
        for(Fragment f : fragments) {
            if(f != IqiyiTabsFragment.this)
                ((BaseMeasurementFragment) f).getChildHandler().handleBack();
        }

    }

    @Override
    public MainPagerActivity.PagerCallback getChildHandler() {
        // Returns itself, so the host's back calls reach the forwarding loops in canHandleBack and
        // handleBack.
        return this;
    }
}
