/*
 * Hosts the Ookla config, test and history tabs under a bottom navigation bar and swaps a new
 * child fragment into the container on each tab change. Opening the config tab raises a pending
 * flag and records that fragment. While the flag is set, leaving the tab must first pass
 * validateConfig. validateConfig reads the two config fields and refuses the switch with a warning
 * dialog when exactly one is filled. The selected tab id is tracked in a field rather than read
 * from the navigation view.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.history.HistoryListFragment;
import com.ericsson.mbbmeasurement.util.DialogFactory;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class OoklaTabsFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler{

    /**
     * Item id of the tab last switched to. It starts as the navigation view's selected id, read
     * after the first fragment is shown.
     */
    private int selectedTabId;

    /**
     * Set whenever the config tab is built; cleared only when validateConfig accepts the fields.
     */
    private boolean configPending = false;

    /**
     * Set only in the config case, so it holds the config fragment last built, which
     * validateConfig casts to OoklaConfigFragment.
     */
    private Fragment currentFragment;

    @Override
    public boolean canHandleBack() {
        boolean canHandleBack = false;
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f != this) {
                canHandleBack |= ((BaseMeasurementFragment) f).getChildHandler().canHandleBack();
            }
        }
        return canHandleBack;
    }

    @Override
    public void handleBack() {
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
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
                // A refused validation returns false, so the bar keeps the config tab selected and
                // no fragment is replaced.
                if(configPending) {
                    if(validateConfig(item) == false)
                        return false;
                }
                // createTabFragment runs twice for a known id. The first call only checks for
                // null, yet for config it already sets configPending and currentFragment. The
                // second call builds the instance that is shown and overwrites currentFragment
                // with it, so validation later reads the visible fragment.
                if (item.getItemId() != selectedTabId && createTabFragment(item.getItemId()) != null) {
                    showFragment(createTabFragment(item.getItemId()));
                    selectedTabId = item.getItemId();
                    return true;
                }
                return false;
            }});
        // The test tab is placed on every view creation, with no check for a restored child.
        showFragment(OoklaTestFragment.newInstance());
        setActionBarTitle(getString(R.string.ookla_test_item_title));
        selectedTabId = bottomNavigationView.getSelectedItemId();
        return rootView;
    }

    private Fragment createTabFragment(int itemId){
        switch (itemId) {
            case R.id.action_config:
                Fragment configFragment = OoklaConfigFragment.newInstance();
                configPending = true;
                currentFragment = configFragment;
                return configFragment;
            case R.id.action_test:
                return OoklaTestFragment.newInstance();

            case R.id.action_history:
                Bundle arguments = new Bundle();
                arguments.putSerializable("history_type_bundle_key", TestHistoryType.OOKLA);
                Fragment selectedFragment = new HistoryListFragment();
                selectedFragment.setArguments(arguments);
                return selectedFragment;
            // Unknown ids give null, which onNavigationItemSelected treats as a refused selection.
            default:
                return null;
        }
    }

    private boolean validateConfig(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.action_config) {
            // switching to the config tab needs no validation
            return true;
        }
        // Relies on the config tab having been opened earlier, because configPending is only ever
        // set together with currentFragment.
        OoklaConfigFragment configFragment = (OoklaConfigFragment) currentFragment;

        EditText serverNameInput = configFragment.getServerNameInput();
        EditText serverLocationInput = configFragment.getServerLocationInput();
        // Null fields mean the config view has not been created yet. This returns true but leaves
        // configPending set, so the next switch validates again.
        if(serverNameInput == null || serverLocationInput == null)
            return true;
        else{
            // For example, name "srv" with an empty location shows the first warning and blocks
            // the switch. Unlike saveServer, no trimming is done here, so a space-only field
            // counts as filled.
            if(serverNameInput.getText().length() != 0 && serverLocationInput.getText().length() == 0){
                DialogFactory.createPlainDialog(getContext(),getContext().getString(R.string.ookla_warning_message_title1),getContext().getString(R.string.ookla_warning_message_message1)).show();
                return false;
            }
            else if(serverNameInput.getText().length() == 0 && serverLocationInput.getText().length() != 0){
                DialogFactory.createPlainDialog(getContext(),getContext().getString(R.string.ookla_warning_message_title2),getContext().getString(R.string.ookla_warning_message_message2)).show();
                return false;
            }
            // Both filled or both empty counts as consistent. The flag is cleared, and later
            // switches skip validation until the config tab is opened again.
            configPending = false;
            return true;
        }

    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.video_frame_container, fragment);
        transaction.commit();
    }
}
