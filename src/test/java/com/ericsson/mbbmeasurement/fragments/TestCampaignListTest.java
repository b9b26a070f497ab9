/*
 * Checks two things on the main screen's campaign page. Switching a campaign off cancels its
 * scheduled alarms and stores it disabled, and switching it back on starts the scheduler service
 * and stores it enabled. Setup activates the app through MediaPage, stores one campaign through
 * CampaignPage and runs the scheduler service's start command, so alarms can be set. The test then
 * drives the row's switch and polls the stored campaign, which CampaignPage reads off the main
 * thread.
 */
package com.ericsson.mbbmeasurement.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.video.MediaPage;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignSchedulerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's campaign page, with one campaign from the account backend whose alarms the scheduler service has set. */
@RunWith(RobolectricTestRunner.class)
public class TestCampaignListTest {

    private Application app;
    private ActivityController<MainPagerActivity> main;

    @Before
    public void scheduledCampaign() throws Exception {
        app = MediaPage.activate();
        // A window from midnight to one second before the next midnight covers the whole day,
        // whatever time the test runs.
        CampaignPage.store(app, CampaignPage.campaign("00:00:00", "23:59:59"));
        Robolectric.buildService(TestCampaignSchedulerService.class).create().startCommand(0, 1);
    }

    @After
    public void close() {
        // main is assigned only inside the test, so close relies on the test having opened the
        // screen.
        main.destroy();
        MediaPage.release();
    }

    @Test
    public void disablingCancelsTheAlarmsAndEnablingStartsTheScheduler() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarms must exist before disabling, or the cancel loop below would pass over an
        // empty list and check nothing.
        MainLooper.waitFor(() -> !alarms.getScheduledAlarms().isEmpty(), 20);
        main = Robolectric.buildActivity(MainPagerActivity.class).setup();
        // The menu item switches the main screen to its campaign page, whose list holds the one
        // stored campaign.
        shadowOf(main.get()).clickMenuItem(R.id.page_campaigns);
        View row = CampaignPage.list(main.get()).getChildAt(0);
        assertEquals("Daily checks", ((TextView) row.findViewById(R.id.title)).getText().toString());

        SwitchCompat enabled = row.findViewById(R.id.switch_enabled);
        // Switching off asks for confirmation, and the dialog's positive button gives it.
        enabled.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted before each scheduled alarm's PendingIntent
        // is checked for cancellation.
        MainLooper.idle();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertTrue(shadowOf(alarm.operation).isCanceled());
        }
        // The stored flag changes off the main thread, so it is polled rather than read once.
        MainLooper.waitFor(() -> !CampaignPage.stored(app).isEnabled(), 20);

        // Switching back on shows no dialog here. The next started service must already be the
        // scheduler service.
        enabled.performClick();
        assertEquals(TestCampaignSchedulerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        MainLooper.waitFor(() -> CampaignPage.stored(app).isEnabled(), 20);
    }
}
