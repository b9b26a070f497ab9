/*
 * Contains the native YouTube test behind a three-item bottom navigation bar that replaces one
 * child in a shared frame: the native test screen at start, its configuration screen, or the
 * history list for YOUTUBE_NATIVE records. Back handling passes through the container, which names
 * itself as handler and relays each back call and query to the handlers of all its child
 * fragments.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.history.HistoryListFragment;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class YoutubeNativeContainerFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

  @Override
  public void handleBack() {

    // Every child fragment is cast to
    // BaseMeasurementFragment; any other fragment type there throws ClassCastException.
    for (Fragment fragment : getChildFragmentManager().getFragments()) {
      if (fragment != this) {
        ((BaseMeasurementFragment) fragment).getChildHandler().handleBack();
      }
    }
  }

  @Override
  public boolean canHandleBack() {
    boolean canHandleBack = false;

    // Reports true if any child's handler can handle back; the |= still visits every child before
    // returning.
    for (Fragment fragment : getChildFragmentManager().getFragments()) {
      if (fragment != this) {
        canHandleBack |= ((BaseMeasurementFragment) fragment).getChildHandler().canHandleBack();
      }
    }

    return canHandleBack;
  }

  @Override
  public MainPagerActivity.BackHandler getChildHandler() {
    // Handing back this container routes back presses into the loops above, which then reach the
    // children.
    return YoutubeNativeContainerFragment.this;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater
        .inflate(R.layout.three_tabs_container_fragment, container, false);
    BottomNavigationView navigationView = view.findViewById(R.id.bottom_navigation);
    navigationView.setOnNavigationItemSelectedListener(item -> {
      // A tap on the item already selected returns false and leaves the current child in place.
      if (item.getItemId() != navigationView.getSelectedItemId()) {
        Fragment fragment = null;
        switch (item.getItemId()) {
          case R.id.action_test:
            fragment = YoutubeNativeFragment.newInstance();
            break;
          case R.id.action_config:
            fragment = YoutubeNativeConfigFragment.newInstance();
            break;
          case R.id.action_history:
            Bundle args = new Bundle();
            // The list uses this argument to show only records of the YOUTUBE_NATIVE test type.
            args.putSerializable("history_type_bundle_key", TestHistoryType.YOUTUBE_NATIVE);
            fragment = new HistoryListFragment();
            fragment.setArguments(args);
            break;
        }
        showFragment(fragment);
        // Returning true makes the navigation bar show the tapped item as selected.
        return true;
      }
      return false;
    });
    setActionBarTitle(getString(R.string.youtube_native_item_title));
    // The native test screen is put in only when the frame is empty, so a child restored after
    // recreation is not replaced.
    if (getChildFragmentManager().findFragmentById(R.id.video_frame_container) == null) {
      showFragment(YoutubeNativeFragment.newInstance());
    }
    return view;
  }

  /**
   * Replaces the current child in the child fragment manager.
   */
  private void showFragment(Fragment fragment) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // The commit is not immediate; the swap runs when the child fragment manager executes its
    // pending transactions.
    transaction.replace(R.id.video_frame_container, fragment);
    transaction.commit();
  }
}
