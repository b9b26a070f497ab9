/*
 * Before each test, the app is marked as activated by adding an account of the app's type and
 * setting the terms as accepted. The tests then build SplashActivity or MainPagerActivity under
 * Robolectric and drive it with menu and list-item clicks, idling the main looper after a page
 * change. They check text views, the default shared preferences, the state of the settings
 * fragment and the latest alert dialog.
 */
package com.ericsson.mbbmeasurement.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen after an earlier activation: its about and settings pages. */
@RunWith(RobolectricTestRunner.class)
public class MainPagerActivityTest {

    private Application app;

    @Before
    public void activated() {
        app = RuntimeEnvironment.getApplication();
        // The account's password uses the same digits that aboutPageShowsVersionAndImsi later sets
        // as the subscriber id.
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
    }

    @Test
    public void splashOpensTheMainScreen() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // With an account present and the terms accepted, the splash hands over directly to the
        // main screen.
        assertEquals(MainPagerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutPageShowsVersionAndImsi() {
        // Permission, SIM state and subscriber id are all set before the activity is built,
        // because setupActivity creates and resumes it immediately.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("240011234567890");
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        assertEquals("1.0", ((TextView) main.findViewById(R.id.app_version_value)).getText().toString());
        assertEquals("240011234567890", ((TextView) main.findViewById(R.id.imsi_value)).getText().toString());
    }

    @Test
    public void settingChangedOnTheSettingsPagePersists() {
        ActivityController<MainPagerActivity> controller = Robolectric.buildActivity(MainPagerActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.page_settings);
        ShadowLooper.idleMainLooper();
        PreferenceFragment settings = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.settings_list);
        // Row 0 of the preference list is the roaming checkbox; one click must store true where
        // the read falls back to false.
        shadowOf((ListView) settings.getView().findViewById(android.R.id.list)).performItemClick(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.roaming_key), false));

        // Settings chosen again while the settings page is shown: its rows stay on screen
        shadowOf(controller.get()).clickMenuItem(R.id.page_settings);
        ShadowLooper.idleMainLooper();
        // The fragment is looked up again because choosing the page again may have replaced it;
        // isShown also requires every ancestor view to be visible.
        View rows = controller.get().getFragmentManager().findFragmentById(R.id.settings_list).getView().findViewById(android.R.id.list);
        assertTrue(rows.isShown());

        // Recreating destroys and rebuilds the activity, so the checked state can only come from
        // the stored preference.
        controller.recreate();
        settings = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.settings_list);
        assertTrue(((CheckBoxPreference) settings.findPreference(app.getString(R.string.roaming_key))).isChecked());
    }

    @Test
    public void serverRowsAskForTheInternetWithoutAServerList() {
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        shadowOf(main).clickMenuItem(R.id.page_settings);
        ShadowLooper.idleMainLooper();
        // the speed test and traceroute rows, each with its server list first
        for (int row = 1; row <= 2; row++) {
            PreferenceFragment settings = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.settings_list);
            shadowOf((ListView) settings.getView().findViewById(android.R.id.list)).performItemClick(row);
            // Running pending transactions now makes the section fragment in settings_container
            // exist before it is looked up.
            main.getFragmentManager().executePendingTransactions();
            PreferenceFragment section = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
            // Row 0 of each section opens its server list; with no list stored, the dialog titled
            // internet_required is expected instead.
            shadowOf((ListView) section.getView().findViewById(android.R.id.list)).performItemClick(0);
            AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.internet_required), shadowOf(list).getTitle().toString());
            list.dismiss();
            // Popping the back stack returns to the top settings list, so the next row index
            // refers to that list again.
            main.getFragmentManager().popBackStackImmediate();
        }
    }
}
