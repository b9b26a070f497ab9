/*
 * Hosts three web screens (browsing test, W3C configuration and web history) in a child container
 * switched by a bottom navigation bar. onCreateView inflates the layout, shows the browsing test
 * first and records the bar's selected item. Later selections replace the child fragment only when
 * the tapped id differs from the recorded one.
 */
package com.ericsson.mbbmeasurement.fragments.webfragments;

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

public class WebTabsFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

    /**
     * Id of the tab whose fragment is shown; each selection is compared with it so that tapping
     * the current tab does nothing.
     */
    private int selectedTabId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.three_tabs_container_fragment, container, false);
        BottomNavigationView navigation = root.findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning false for a reselected tab leaves the shown child fragment untouched.
                if (item.getItemId() != selectedTabId) {
                    Fragment selectedFragment = null;
                    switch (item.getItemId()) {
                        case R.id.action_test:
                            selectedFragment = WebBrowsingFragment.newInstance();
                            break;
                        case R.id.action_config:
                            selectedFragment = WebW3CConfigFragment.newInstance();
                            break;
                        case R.id.action_history:
                            // HistoryListFragment receives TestHistoryType.WEB under this bundle
                            // key.
                            Bundle args = new Bundle();
                            args.putSerializable("history_type_bundle_key", TestHistoryType.WEB);
                            selectedFragment = new HistoryListFragment();
                            selectedFragment.setArguments(args);
                            break;
                    }
                    showFragment(selectedFragment);
                    selectedTabId = item.getItemId();
                    return true;
                }
                return false;
            }
        });

        setActionBarTitle(getString(R.string.web_via_w3c_title));
        showFragment(WebBrowsingFragment.newInstance());
        // Records the bar's current selection, so a first tap on that item is treated as a
        // reselection.
        selectedTabId = navigation.getSelectedItemId();
        return root;
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // replace removes whatever child is in the container before adding the new one; commit
        // schedules the change rather than running it at once.
        fragmentTransaction.replace(R.id.video_frame_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void handleBack() {
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    /**
     * Reports that back can be handled here, and getChildHandler names this fragment, while
     * handleBack itself does nothing.
     */
    @Override
    public boolean canHandleBack() {
        return true;
    }
}
