/*
 * Each test stores a campaign through CampaignPage and builds TestCampaignDetailsActivity. The
 * activity comes either from the intent the campaign page starts or from an explicit campaign id.
 * The test then uses MainLooper.waitFor to run the main looper until the screen shows loaded
 * values, before asserting on the text views, the expandable action list and the scheduled alarm.
 * MediaPage.activate and MediaPage.release surround every test.
 */
package com.ericsson.mbbmeasurement.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.AppDatabase;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.fragments.CampaignPage;
import com.ericsson.mbbmeasurement.fragments.video.MediaPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Executors;

/** A stored campaign's details screen, opened from the campaign page that the campaign notification opens. */
@RunWith(RobolectricTestRunner.class)
public class TestCampaignDetailsTest {

    private Application app;
    private ActivityController<MainPagerActivity> main;
    /**
     * Every test sets this, so close() destroys it without a null check; main is built only by the
     * first test.
     */
    private ActivityController<TestCampaignDetailsActivity> details;

    @Before
    public void activated() throws Exception {
        app = MediaPage.activate();
    }

    @After
    public void close() {
        details.destroy();
        if (main != null) {
            main.destroy();
        }
        MediaPage.release();
    }

    @Test
    public void showsTheCampaignAndStartsItNow() throws Exception {
        // The daily window 00:00:00 to 23:59:59 contains the current time whenever the test runs,
        // which the alarm checks at the end rely on.
        CampaignPage.store(app, CampaignPage.campaign("00:00:00", "23:59:59"));
        // an earlier run of the traceroute action (2)
        MeasurementSummary traceroute = new MeasurementSummary();
        traceroute.setTcActionId(2L);
        // The insert runs on its own thread and get() blocks until it is done, so the summary is
        // stored before the screen loads.
        Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(app).getMeasurementDao().insertMeasurement(traceroute)).get();

        // The campaigns extra opens the main screen on its campaign page, whose first row starts
        // the details activity.
        main = Robolectric.buildActivity(MainPagerActivity.class, new Intent(app, MainPagerActivity.class).putExtra("campaigns", true)).setup();
        CampaignPage.list(main.get()).getChildAt(0).performClick();
        details = Robolectric.buildActivity(TestCampaignDetailsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        Button start = details.get().findViewById(R.id.btn_start_stop);
        // Waits up to 20 s of real time until the button shows the start label.
        MainLooper.waitFor(() -> start.getText().toString().equals(app.getString(R.string.test_campaign_buttton_start)), 20);
        assertEquals("Cellular", text(R.id.access_technology_value));
        assertEquals("Daily", text(R.id.recurrence_value));
        assertEquals("1 day", text(R.id.recur_every_value));
        // The end is shown as hours and minutes, so 23:59:59 appears as 23:59.
        assertEquals("23:59", text(R.id.booked_end_value));
        ExpandableListAdapter actions = ((ExpandableListView) details.get().findViewById(R.id.test_campaigns_list_view)).getExpandableListAdapter();
        assertEquals(2, actions.getGroupCount());
        assertEquals(app.getString(R.string.youtube_item_title), actions.getGroup(0));
        assertEquals(app.getString(R.string.traceroute_item_title), actions.getGroup(1));
        // Only the traceroute group gets the finished mark, which comes from the stored summary
        // with action id 2; the first group shows no mark.
        MainLooper.waitFor(() -> app.getString(R.string.test_campaign_action_finished).equals(mark(actions, 1)), 20);
        assertEquals("", mark(actions, 0));

        // Starting now must schedule an alarm for this campaign's id, with a trigger time no later
        // than now and an end time still in the future.
        start.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(CampaignPage.ID, shadowOf(alarm.operation).getSavedIntent().getIntExtra(TestCampaignDetailsActivity.EXTRA_TEST_CAMPAIGN_ID, -1));
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime <= now);
        assertTrue(now < shadowOf(alarm.operation).getSavedIntent().getLongExtra("TEST_CAMPAIGN_EXECUTION_END_TIME", 0));
    }

    @Test
    public void showsTimesItCannotReadAsGiven() {
        // Times without seconds are stored here; the screen must show them unchanged.
        CampaignPage.store(app, CampaignPage.campaign("08:00", "18:00"));
        details = Robolectric.buildActivity(TestCampaignDetailsActivity.class, new Intent(app, TestCampaignDetailsActivity.class)
                .putExtra(TestCampaignDetailsActivity.EXTRA_TEST_CAMPAIGN_ID, CampaignPage.ID)).setup();
        // A non-empty access technology is the sign that the details have loaded.
        MainLooper.waitFor(() -> !text(R.id.access_technology_value).isEmpty(), 20);
        assertEquals("08:00", text(R.id.booked_start_value));
        assertEquals("18:00", text(R.id.booked_end_value));
    }

    @Test
    public void leavesOutAMediaActionOfAnUnknownProvider() {
        // Renaming the media provider must leave only the traceroute action in the list.
        CampaignPage.store(app, CampaignPage.campaign("00:00:00", "23:59:59").replace("\"youtube\"", "\"unknown\""));
        details = Robolectric.buildActivity(TestCampaignDetailsActivity.class, new Intent(app, TestCampaignDetailsActivity.class)
                .putExtra(TestCampaignDetailsActivity.EXTRA_TEST_CAMPAIGN_ID, CampaignPage.ID)).setup();
        MainLooper.waitFor(() -> !text(R.id.access_technology_value).isEmpty(), 20);
        ExpandableListAdapter actions = ((ExpandableListView) details.get().findViewById(R.id.test_campaigns_list_view)).getExpandableListAdapter();
        assertEquals(1, actions.getGroupCount());
        assertEquals(app.getString(R.string.traceroute_item_title), actions.getGroup(0));
    }

    private String text(int id) {
        return ((TextView) details.get().findViewById(id)).getText().toString();
    }

    /** The mark of the group's first action: running, finished or none. */
    private String mark(ExpandableListAdapter actions, int group) {
        // The child view is built with no view to reuse and no parent, and its second text line is
        // read.
        return ((TextView) actions.getChildView(group, 0, false, null, null).findViewById(android.R.id.text2)).getText().toString();
    }
}
