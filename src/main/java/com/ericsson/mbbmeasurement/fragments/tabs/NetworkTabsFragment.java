/*
 * Hosts the network speed test's config, test and history tabs under a bottom navigation bar. Each
 * tab change swaps a freshly built child fragment into video_frame_container through the child
 * fragment manager. The test tab is placed when no child exists yet. Back handling asks every
 * child's handler in turn. No tab state is kept in fields; the selected tab is read from the
 * BottomNavigationView itself.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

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

public class NetworkTabsFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

    @Override
    public boolean canHandleBack() {
        boolean canHandleBack = false;
        // Returns true if any child fragment can handle back; every child fragment is cast to
        // BaseMeasurementFragment, so a fragment of another type there
        // would throw.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f != this) {
                canHandleBack |= ((BaseMeasurementFragment) f).getChildHandler().canHandleBack();
            }
        }
        return canHandleBack;
    }

    /**
     * Takes no action itself; the container only reports through canHandleBack whether a child can
     * handle back.
     */
    @Override
    public void handleBack() {
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        // Returns itself so a parent calling getChildHandler reaches the aggregated canHandleBack
        // above.
        return this;
    }

    @Nullable

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.three_tabs_container_fragment, container, false);
        BottomNavigationView bottomNavigationView = rootView.findViewById(R.id.bottom_navigation);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Reselecting the current tab returns false and builds nothing, so the shown
                // fragment is not replaced by a new instance of itself.
                if (item.getItemId() != bottomNavigationView.getSelectedItemId()) {
                    Fragment selectedFragment = null;
                    switch (item.getItemId()) {
                        case R.id.action_config:
                            selectedFragment = SpeedTestConfigFragment.newInstance();
                            break;
                        case R.id.action_test:
                            selectedFragment = NetworkTestFragment.newInstance();
                            break;
                        case R.id.action_history:
                            Bundle arguments = new Bundle();
                            // The history list learns which history to show from this serializable
                            // enum stored under history_type_bundle_key.
                            arguments.putSerializable("history_type_bundle_key", TestHistoryType.NETWORK_SPEED_TEST);
                            selectedFragment = new HistoryListFragment();
                            selectedFragment.setArguments(arguments);
                            break;
                    }
                    showFragment(selectedFragment);
                    // Returning true lets the navigation view mark the tapped item as selected.
                    return true;
                }
                return false;
            }
        });
        // The test tab is shown first unless a child was restored, before any item is selected.
        if (getChildFragmentManager().findFragmentById(R.id.video_frame_container) == null) {
            showFragment(NetworkTestFragment.newInstance());
        }
        setActionBarTitle(getString(R.string.network_test_item_title));
        return rootView;
    }

    private void showFragment(Fragment fragment) {
        // Uses the child fragment manager, so tab fragments live with this container and are what
        // canHandleBack iterates over.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.video_frame_container, fragment);
        // commit is asynchronous, so the new child appears in getFragments only after the
        // transaction has run.
        transaction.commit();
    }


}
