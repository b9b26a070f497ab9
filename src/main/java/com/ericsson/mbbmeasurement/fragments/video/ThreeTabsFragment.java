package com.ericsson.mbbmeasurement.fragments.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.history.HistoryListFragment;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Hosts the config, test and history tabs. Each tab is a fragment swapped into the video frame
 * container, and back-press handling is delegated to whatever fragments the child manager
 * holds.
 */
public class ThreeTabsFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

    @Override
    public boolean canHandleBack() {
        boolean canHandleBack = false;

        // Visits every fragment in the child manager. Each one
        // other than this must be a BaseMeasurementFragment, or the cast fails.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != this) {
                BaseMeasurementFragment childFragment = (BaseMeasurementFragment) fragment;
                // The |= visits every child even after one answers true, so each child's
                // canHandleBack side effects always run.
                canHandleBack |= childFragment.getChildHandler().canHandleBack();
            }
        }
        return canHandleBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.three_tabs_container_fragment, container, false);

        BottomNavigationView bottomNavigationItemView = rootView.findViewById(R.id.bottom_navigation);

        bottomNavigationItemView.setOnNavigationItemSelectedListener(item -> {
            // Reselecting the current tab returns false and does not recreate its fragment.
            if (item.getItemId() != bottomNavigationItemView.getSelectedItemId()) {
                Fragment newFragment = null;
                switch (item.getItemId()) {
                    // This case commits the tab itself and returns early, so it never
                    // reaches the shared code below.
                    case R.id.action_config: {
                        newFragment = FacebookConfigFragment.newInstance();
                        showTabFragment(newFragment);
                        return true;
                    }
                    case R.id.action_test: {
                        newFragment = VideoTestFragment.newInstance();
                        break;
                    }
                    case R.id.action_history: {
                        Bundle bundle = new Bundle();
                        // The history list reads this key to decide which kind of history to show.
                        // The key must match the one HistoryListFragment reads.
                        bundle.putSerializable("history_type_bundle_key", TestHistoryType.FACEBOOK);
                        newFragment = new HistoryListFragment();
                        newFragment.setArguments(bundle);
                        break;
                    }
                }
                // If an id matches no case, newFragment stays null and is still passed to the
                // transaction.
                showTabFragment(newFragment);
                return true;
            }
            return false;
        });
        setActionBarTitle(getString(R.string.facebook_item_title));
        // Shows the test tab on first creation. The listener compares against the bar's current
        // selection, so the first tap on the default tab counts as a reselect.
        if (getChildFragmentManager().findFragmentById(R.id.video_frame_container) == null) {
            showTabFragment(VideoTestFragment.newInstance());
        }

        return rootView;
    }

    /**
     * Replaces the tab content through the child fragment manager, so the tab fragments are
     * children of this one.
     */
    private void showTabFragment(Fragment tabFragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.video_frame_container, tabFragment);
        transaction.commit();
    }

    @Override
    public void handleBack() {

        // Forwards the back press to every child fragment, with the same cast
        // requirement as canHandleBack.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != this) {
                BaseMeasurementFragment childFragment = (BaseMeasurementFragment) fragment;
                childFragment.getChildHandler().handleBack();
            }
        }

    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }
}
