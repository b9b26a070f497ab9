/*
 * Acts as the YouTube tab container: a three-item bottom navigation bar swaps the child in one
 * frame between the YouTube test screen, its configuration screen and a history list filtered to
 * YouTube records. The container hands back to itself when asked for its handler, and it forwards
 * handleBack and canHandleBack to every child fragment.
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

public class YoutubeContainerFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

  @Override
  public void handleBack() {

    // Back is forwarded to every child fragment; each one must be a
    // BaseMeasurementFragment or the cast fails.
    for (Fragment fragment : getChildFragmentManager().getFragments()) {
      if (fragment != this) {
        ((BaseMeasurementFragment) fragment).getChildHandler().handleBack();
      }
    }
  }

  @Override
  public boolean canHandleBack() {
    boolean canHandleBack = false;

    // Every child is asked, even after one has answered true, and the answers are ORed together.
    for (Fragment fragment : getChildFragmentManager().getFragments()) {
      if (fragment != this) {
        canHandleBack |= ((BaseMeasurementFragment) fragment).getChildHandler().canHandleBack();
      }
    }

    return canHandleBack;
  }

  @Override
  public MainPagerActivity.BackHandler getChildHandler() {
    // Yields the container itself, so back requests come through the forwarding methods above.
    return YoutubeContainerFragment.this;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater
        .inflate(R.layout.three_tabs_container_fragment, container, false);
    BottomNavigationView navigationView = view.findViewById(R.id.bottom_navigation);
    navigationView.setOnNavigationItemSelectedListener(item -> {
      // Tapping the item that is already selected returns false, so the shown child is not
      // rebuilt.
      if (item.getItemId() != navigationView.getSelectedItemId()) {
        Fragment fragment = null;
        switch (item.getItemId()) {
          case R.id.action_test:
            fragment = YoutubeVideoFragment.newInstance();
            break;
          case R.id.action_config:
            fragment = YoutubeConfigFragment.newInstance();
            break;
          case R.id.action_history:
            Bundle args = new Bundle();
            // HistoryListFragment takes its filter from this key; YOUTUBE selects the records of
            // this test type.
            args.putSerializable("history_type_bundle_key", TestHistoryType.YOUTUBE);
            fragment = new HistoryListFragment();
            fragment.setArguments(args);
            break;
        }
        showFragment(fragment);
        // True marks the tapped item as selected in the navigation bar.
        return true;
      }
      return false;
    });
    setActionBarTitle(getString(R.string.youtube_item_title));
    // The default test screen is added only if the frame has no child yet, which keeps a child
    // restored by the child fragment manager after recreation.
    if (getChildFragmentManager().findFragmentById(R.id.video_frame_container) == null) {
      showFragment(YoutubeVideoFragment.newInstance());
    }
    return view;
  }

  private void showFragment(Fragment fragment) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // Whatever child occupies the frame is swapped for the given one; the commit runs
    // asynchronously.
    transaction.replace(R.id.video_frame_container, fragment);
    transaction.commit();
  }
}
