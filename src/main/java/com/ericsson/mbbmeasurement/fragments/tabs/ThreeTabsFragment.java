/*
 * Hosts the call screen's three tabs in a child fragment container. Bottom navigation swaps in a
 * CallFragment for test, a HistoryListFragment preset to CALL history, or a CallConfigFragment for
 * configuration. selectedItemId remembers the current tab, so tapping it again creates nothing.
 * Back handling asks every child fragment's handler whether it can handle the press.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity.PagerCallback;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.history.HistoryListFragment;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/*
* Call container with bottom navigation tabs for test, history and configuration.
* */
public class ThreeTabsFragment extends BaseMeasurementFragment implements PagerCallback{

    /**
     * Id of the navigation item whose fragment is currently shown; it is compared on each
     * selection.
     */
    private int selectedItemId;

    public ThreeTabsFragment() {
    }

    @Override
    public boolean canHandleBack() {

        boolean handled = false;
        // Queries every tab of this host. A fragment that is not a BaseMeasurementFragment would
        // throw ClassCastException. Back is treated as handled if any of them can handle it.
        for(Fragment f : getChildFragmentManager().getFragments()) {
            if(f != this) {
                handled |= ((BaseMeasurementFragment)f).getChildHandler().canHandleBack();
            }
        }
        return handled;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View threeTabsLayout = inflater.inflate(R.layout.three_tabs_container_fragment, container, false);

        BottomNavigationView navView = threeTabsLayout.findViewById(R.id.bottom_navigation);
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Reselecting the current tab returns false and keeps the existing fragment, so
                // its state is not rebuilt.
                if (item.getItemId() == selectedItemId) {
                    return false;
                }

                Fragment fragment = null;
                switch (item.getItemId()) {
                    case R.id.action_test:
                        fragment = CallFragment.newInstance();
                        break;
                    case R.id.action_history:
                        Bundle bundle = new Bundle();
                        // The history list reads this key to know which test type to list.
                        bundle.putSerializable("history_type_bundle_key", TestHistoryType.CALL);
                        fragment = new HistoryListFragment();

                        fragment.setArguments(bundle);
                        break;
                    case R.id.action_config:
                        fragment = CallConfigFragment.newInstance();
                        break;
                }
                showFragment(fragment);
                // Recorded only after the swap, so the next tap on the same item is ignored.
                selectedItemId = item.getItemId();
                return true;
            }
        });


        // set Default Fragment
        showFragment(CallFragment.newInstance());
        // set action bar title
        setActionBarTitle(getString(R.string.call_item_title));
        // set selected item
        selectedItemId =  navView.getSelectedItemId();

        return threeTabsLayout;
    }

    /*
     * This displays the Fragment that is passed to it
     * */
    private void showFragment(Fragment fragment) {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes the current tab's fragment; the child fragment manager scopes the tabs
        // to this host.
        transaction.replace(R.id.video_frame_container, fragment);
        // commit schedules the transaction; the swap does not happen immediately.
        transaction.commit();

    }

    @Override
    public void handleBack() {
        //Nothing
    }

    @Override
    public PagerCallback getChildHandler() {
        return this;
    }
}
