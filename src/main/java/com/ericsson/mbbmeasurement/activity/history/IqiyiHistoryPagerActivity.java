package com.ericsson.mbbmeasurement.activity.history;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.fragments.history.IqiyiHistoryListFragment;
import com.ericsson.mbbmeasurement.util.HistoryTabType;

/**
 * Hosts the iQIYI history list in R.id.iqiyi_history_main. While the list is in selection mode the
 * menu offers select all and send.
 */
public class IqiyiHistoryPagerActivity extends AppCompatActivity {

    private IqiyiHistoryListFragment list;
    /**
     * Decides what onCreateOptionsMenu inflates, and each change rebuilds the menu through
     * invalidateOptionsMenu.
     */
    private boolean selectionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iqiyi_history_pager);
        // A new list is added on every onCreate, including after recreation, and it replaces
        // whatever the fragment manager restored into the container.
        list = new IqiyiHistoryListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(IqiyiHistoryListFragment.HISTORY_TYPE_BUNDLE_KEY, HistoryTabType.IQIYI_HISTORY);
        list.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.iqiyi_history_main, list).commit();
    }

    /** Called by the list when its selection mode turns on or off. */
    public void onSelectionModeChanged(boolean enabled) {
        selectionMode = enabled;
        // Makes onCreateOptionsMenu run again so the items appear or disappear with the mode.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Outside selection mode nothing is inflated, so neither select all nor send is offered.
        if (selectionMode) {
            getMenuInflater().inflate(R.menu.history_menu, menu);
            CheckBox selectAll = (CheckBox) menu.findItem(R.id.menu_select_all).getActionView();
            // The check box is the item's action view, and its checked state is passed to
            // list.selectAll.
            selectAll.setOnCheckedChangeListener((button, checked) -> list.selectAll(checked));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            // in selection mode the list shares the selected rows
            list.showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
