/*
 * Hosts three tab pages in one child fragment container and switches between them from a bottom
 * navigation bar: a test page, a history list given the YOUKU history type, and the config page.
 * It opens on the test page when the container is empty. It answers the back query by asking each
 * child fragment's handler and OR-ing the answers.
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

public class YoukuContainerFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

    @Override
    public boolean canHandleBack() {
        // Starts false and ORs in each child's answer, so one child able to handle back is enough
        // for true.
        boolean res = false;
        // Every fragment in the child manager has to be a BaseMeasurementFragment, or
        // this cast throws.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for(Fragment fragment : fragments){
            if(fragment != this){
                res |= ((BaseMeasurementFragment)fragment).getChildHandler().canHandleBack();
            }
        }
        return res;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.three_tabs_container_fragment, container, false);

        BottomNavigationView menu = rootView.findViewById(R.id.bottom_navigation);
        menu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                boolean res = false;
                // Reselecting the current tab returns false and leaves the shown page untouched.
                if (item.getItemId() != menu.getSelectedItemId()) {
                    Fragment fragment = null;
                    switch (item.getItemId()) {
                        case R.id.action_test:
                            fragment = YoukuTestFragment.newInstance();

                            break;
                        case R.id.action_history:
                            Bundle bundle = new Bundle();
                            // The history list reads which test history to show from this argument
                            // key.
                            bundle.putSerializable("history_type_bundle_key", TestHistoryType.YOUKU);

                            fragment = new HistoryListFragment();
                            fragment.setArguments(bundle);
                            break;
                        case R.id.action_config:
                            fragment = ConfigFragment.newInstance();
                            break;
                    }
                    showFragment(fragment);
                    res = true;
                }

                return res;
            }

        });
        setActionBarTitle(getString(R.string.youku_item_title));
        // Adds the test page only when the container holds nothing, so a child restored after
        // recreation is kept rather than replaced.
        if (getChildFragmentManager().findFragmentById(R.id.video_frame_container) == null) {
            showFragment(YoukuTestFragment.newInstance());
        }

        return rootView;
    }

    private void showFragment(Fragment fragment) {
        // The child fragment manager is used, so the tab fragments live with this container and
        // appear in the list that canHandleBack walks.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes whatever page was in the container, so one tab page is shown at a time.
        transaction.replace(R.id.video_frame_container, fragment);
        transaction.commit();
    }

    @Override
    public void handleBack() {
        //empty interface implementation
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }
}
