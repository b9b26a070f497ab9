/*
 * Hosts a bottom-navigation screen with test, config and history tabs, keeping one child fragment
 * at a time in video_frame_container and forwarding back handling to the children. The Test tab is
 * created when no child is present, and selecting another item builds a new fragment through
 * createTabFragment and replaces the current one.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.history.HistoryListFragment;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class TabsContainerFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

    /**
     * Maps a menu item id to a new fragment; the history tab gets a bundle with
     * TestHistoryType.NETFLIX under "history_type_bundle_key", and any other id returns null.
     */
    private Fragment createTabFragment (int tabId) {

        Fragment tabFragment = null;
        Bundle bundle;

        switch (tabId) {
            case R.id.action_test:
                tabFragment = NetflixFragment.newInstance();
                break;
            case R.id.action_config:
                tabFragment = NetflixConfigFragment.newInstance();
                break;
            case R.id.action_history:
                bundle = new Bundle();
                bundle.putSerializable("history_type_bundle_key", TestHistoryType.NETFLIX);
                tabFragment = new HistoryListFragment();
                tabFragment.setArguments(bundle);
                break;
            default:
                break;
        }

        return tabFragment;
    }

    @Override
    public boolean canHandleBack() {
        // ORs every child's answer; |= does not short-circuit, so each child's canHandleBack runs
        // even after one returns true. Every child other than this fragment must be a
        // BaseMeasurementFragment or the cast throws.
        FragmentManager fm = getChildFragmentManager();
        boolean canHandle = false;
        for (Fragment f : fm.getFragments()) {
            if (f == this) {
                continue;
            }
            BaseMeasurementFragment lowerFragment = (BaseMeasurementFragment) f;
            canHandle |= lowerFragment.getChildHandler().canHandleBack();
        }
        return canHandle;
    }

    @Override
    public void handleBack() {
        FragmentManager fm = getChildFragmentManager();
        // Every child gets handleBack, not only the first one that could handle it.
        for (Fragment f : fm.getFragments()) {
            if (f == this) {
                continue;
            }
            BaseMeasurementFragment lowerFragment = (BaseMeasurementFragment) f;
            lowerFragment.getChildHandler().handleBack();
        }
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.three_tabs_container_fragment, container, false);

        BottomNavigationView bottomNavigationView = v.findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return false;
            }
        });
        // This listener replaces the one set just above, so only it stays in effect.
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {

            // Reselecting the current tab returns false, so its fragment is not rebuilt.
            if (menuItem.getItemId() == bottomNavigationView.getSelectedItemId()){
                return false;
            }

            // Unknown ids yield null and return false, which leaves the selection unchanged.
            if (createTabFragment(menuItem.getItemId()) != null){
                showTabFragment(createTabFragment(menuItem.getItemId()));
                return true;
            }

            return false;

        });
        setActionBarTitle(getString(R.string.netflix_item_title));
        // The Test tab is shown first unless a child was restored.
        if (getChildFragmentManager().findFragmentById(R.id.video_frame_container) == null) {
            showTabFragment(NetflixFragment.newInstance());
        }

        return v;
    }

    /**
     * replace removes whatever child is in the container first; commit is asynchronous, so the new
     * child appears once the transaction runs.
     */
    private void showTabFragment(Fragment fragment) {
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.video_frame_container, fragment);
        transaction.commit();
    }


}
