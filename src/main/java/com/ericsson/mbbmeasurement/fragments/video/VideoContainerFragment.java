/*
 * Hosts the video tab as a container whose bottom navigation bar swaps a single child fragment
 * inside one frame: the video test screen by default, or a history list limited to video records.
 * Back handling is delegated. The container names itself as its own handler and passes handleBack
 * and canHandleBack on to the handler of every child fragment, so whichever child is showing
 * decides what back does.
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

public class VideoContainerFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

  @Override
  public void handleBack() {

    // Every child fragment is cast to BaseMeasurementFragment; a
    // fragment of another type there throws ClassCastException.
    for (Fragment fragment : getChildFragmentManager().getFragments()) {
      if (fragment != this) {
        ((BaseMeasurementFragment) fragment).getChildHandler().handleBack();
      }
    }
  }

  @Override
  public boolean canHandleBack() {
    boolean canHandleBack = false;

    // The result is true when at least one child can handle back; the |= keeps looping over all
    // children instead of stopping at the first true.
    for (Fragment fragment : getChildFragmentManager().getFragments()) {
      if (fragment != this) {
        canHandleBack |= ((BaseMeasurementFragment) fragment).getChildHandler().canHandleBack();
      }
    }

    return canHandleBack;
  }

  @Override
  public MainPagerActivity.BackHandler getChildHandler() {
    // Returning the container itself means a caller asking for the handler reaches the fan-out in
    // handleBack and canHandleBack above.
    return VideoContainerFragment.this;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater
        .inflate(R.layout.two_tabs_container_fragment, container, false);
    BottomNavigationView navigationView = view.findViewById(R.id.bottom_navigation);
    navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
      @Override
      public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Reselecting the item already shown returns false and replaces nothing, so the current
        // child and its state stay as they are.
        if (item.getItemId() != navigationView.getSelectedItemId()) {
          Fragment fragment = null;
          switch (item.getItemId()) {
            case R.id.action_test:
              fragment = VideoOttFragment.newInstance();
              break;
            case R.id.action_history:
              // The history list reads its record type from this argument key; VIDEO limits it to
              // video tests.
              Bundle args = new Bundle();
              args.putSerializable("history_type_bundle_key", TestHistoryType.VIDEO);
              fragment = new HistoryListFragment();
              fragment.setArguments(args);
              break;
          }
          showFragment(fragment);
          // Returning true lets the navigation bar mark the tapped item as selected.
          return true;
        }
        return false;
      }
    });
    setActionBarTitle(getString(R.string.video_item_title));
    // Only an empty frame gets the default test screen; when the child fragment manager has
    // restored a child after recreation, that child is kept rather than replaced.
    if (getChildFragmentManager().findFragmentById(R.id.video_frame_container) == null) {
      showFragment(VideoOttFragment.newInstance());
    }
    return view;
  }

  private void showFragment(Fragment fragment) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // replace removes any child already in the frame before adding the new one; commit schedules
    // the change instead of running it at once.
    transaction.replace(R.id.video_frame_container, fragment);
    transaction.commit();
  }
}
