package com.ericsson.mbbmeasurement.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.fragments.AboutUsFragment;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.MediaMenuFragment;
import com.ericsson.mbbmeasurement.fragments.TestCampaignListFragment;
import com.ericsson.mbbmeasurement.fragments.TestMenuFragment;
import com.ericsson.mbbmeasurement.fragments.WebMenuFragment;
import com.ericsson.mbbmeasurement.fragments.history.HistoryMenuFragment;

/**
 * The main screen: a toolbar and one page at a time in frame_container, chosen from the
 * toolbar's menu of top-level pages. Back presses go to the page's back handler first. A settings
 * section opens over the settings list (platform preference fragments, in settings_container).
 */
public class MainPagerActivity extends AppCompatActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /** Answers back presses for a page; a container forwards them to the page it shows. */
    public interface BackHandler {
        /** True when back may go on as usual; false when the page took the press itself. */
        boolean canHandleBack();

        void handleBack();

        BackHandler getChildHandler();
    }

    /** A top-level page. */
    public interface PagerCallback extends BackHandler {
        default void onPagerAction() {
        }

        @Override
        default void handleBack() {
        }
    }

    /** Opens the test campaign list instead of the first page. */
    public static final String CAMPAIGNS_EXTRA = "campaigns";

    /**
     * Static, so it is shared by every instance of the activity and reset when the process
     * restarts.
     */
    private static boolean resultReceived;

    public static boolean isResultReceived() {
        return resultReceived;
    }

    public static void setResultReceived(boolean received) {
        resultReceived = received;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only on first creation. After recreation the fragment manager restores the page that was
        // shown.
        if (savedInstanceState == null) {
            // With the extra set to true the campaign list opens; otherwise the about page does.
            showPage(getIntent().getBooleanExtra(CAMPAIGNS_EXTRA, false) ? R.id.page_campaigns : R.id.page_about);
        } else {
            // a restored section screen would find no settings_container yet
            closeSettingsSections();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_pages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items that are not pages go on to the default handling.
        return showPage(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    private boolean showPage(int pageId) {
        Fragment page;
        if (pageId == R.id.page_network) {
            page = new TestMenuFragment();
        } else if (pageId == R.id.page_web) {
            page = new WebMenuFragment();
        } else if (pageId == R.id.page_media) {
            page = new MediaMenuFragment();
        } else if (pageId == R.id.page_campaigns) {
            page = new TestCampaignListFragment();
        } else if (pageId == R.id.page_history) {
            page = new HistoryMenuFragment();
        } else if (pageId == R.id.page_settings) {
            // the settings page stays: a new one would take over its view and list, and lose both
            if (getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsFragment) {
                closeSettingsSections();
                return true;
            }
            page = SettingsFragment.createInstance();
        } else if (pageId == R.id.page_about) {
            page = new AboutUsFragment();
        } else {
            return false;
        }
        closeSettingsSections();
        // the screens opened from the page before end with it
        getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit is asynchronous, so the page appears after this returns. A commit after the state
        // has been saved throws IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, page).commit();
        return true;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // The list is hidden, not removed, so popping the section shows the list again as it was.
        // pref.getFragment() must name a platform Fragment class.
        getFragmentManager().beginTransaction().hide(caller)
                .add(R.id.settings_container, android.app.Fragment.instantiate(this, pref.getFragment()))
                .addToBackStack(null).commit();
        return true;
    }

    private void closeSettingsSections() {
        // Pops every open section on the platform back stack. With none open it does nothing.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Only a BaseMeasurementFragment with a child handler is asked. A false answer means the
        // page took the press, and super is skipped.
        if (page instanceof BaseMeasurementFragment && ((BaseMeasurementFragment) page).getChildHandler() != null
                && !((BaseMeasurementFragment) page).getChildHandler().canHandleBack()) {
            return;
        }
        // Otherwise back goes the usual way, closing open screens before the activity.
        super.onBackPressed();
    }
}
