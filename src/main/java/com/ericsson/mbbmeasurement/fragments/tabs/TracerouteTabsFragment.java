/*
 * Hosts the traceroute screen as three bottom-navigation tabs: the item listener builds the test,
 * config or history child fragment and showFragment swaps it into the shared container through the
 * child fragment manager. The selectedItemId field tracks the tab on screen, so tapping that tab
 * again swaps nothing and the listener returns false. Each view creation shows the test tab and
 * sets the action bar title.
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

public class TracerouteTabsFragment extends BaseMeasurementFragment implements View.OnClickListener, MainPagerActivity.PagerCallback {

    /**
     * Id of the tab whose child is on screen; it is updated only after a successful swap and read
     * by the listener to ignore repeat taps.
     */
    private int selectedItemId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.three_tabs_container_fragment, container, false);

        BottomNavigationView bottomNavigationView = view.findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment = null;
                // Example: with history showing, tapping history again takes the else branch,
                // returns false and leaves the current child untouched.
                if(item.getItemId() != selectedItemId) {

                    switch (item.getItemId()) {
                        case R.id.action_test:
                            fragment = TracerouteTestFragment.newInstance();
                            break;
                        case R.id.action_config:
                            fragment = TracerouteConfigFragment.newInstance();
                            break;
                        case R.id.action_history:
                            // The history list learns which test type to list from this bundle
                            // under "history_type_bundle_key", so one HistoryListFragment class
                            // serves several tests.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("history_type_bundle_key", TestHistoryType.TRACEROUTE);
                            fragment = new HistoryListFragment();
                            fragment.setArguments(bundle);
                            break;
                        default:
                            break;
                    }

                    showFragment(fragment);
                    // Recorded after showFragment, so the next tap is compared against the tab
                    // just shown.
                    selectedItemId = item.getItemId();
                    // Returning true lets the bar mark the tapped item as selected.
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Runs on every view creation, replacing any child already in the container, so a
        // recreated view starts on the test tab.
        showFragment(TracerouteTestFragment.newInstance());
        setActionBarTitle(getString(R.string.traceroute_item_title));

        // Seeded from the bar's initial selection as the layout sets it, so the first tap on that
        // item counts as a repeat.
        selectedItemId = bottomNavigationView.getSelectedItemId();

        return view;
    }

    /**
     * Replaces whatever sits in the shared container with the given fragment through this
     * fragment's child fragment manager.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.video_frame_container, fragment);
        // commit() only schedules the transaction; the swap is applied on a later pass of the main
        // thread.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void handleBack() {

    }

    @Override
    public MainPagerActivity.PagerCallback getChildHandler() {
        // The fragment serves as its own pager callback, so the back queries below are answered
        // here.
        return this;
    }

    @Override
    public boolean canHandleBack() {
        // Returns true in every case, while handleBack above does nothing, so a back press routed
        // here causes no change in this fragment.
        return true;
    }
}
