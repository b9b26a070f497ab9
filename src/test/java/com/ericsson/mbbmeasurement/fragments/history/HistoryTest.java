/*
 * Saves two web page loads an hour apart at different latitudes. It then walks from the main
 * screen's history page into the W3C web history and checks its list, opening a row's details, CSV
 * sharing, removal and the map page. Setup registers an account, accepts the terms and drops the
 * database singleton before saving, so the screen reads just these two runs. It takes the intent
 * the history menu starts and builds the history activity from it. Every test starts once both
 * rows are laid out and finds views by position, with row 0 being the newer run, as the first test
 * asserts.
 */
package com.ericsson.mbbmeasurement.fragments.history;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.android.network.common.model.WBPerformance;
import com.ericsson.android.network.common.model.codeperformance.PerformanceTiming;
import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericHistoryPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.WebW3CDetailHistoryActivity;
import com.ericsson.mbbmeasurement.config.DateFormats;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.newcommon.model.EnvironmentReading;

import net.lanberio.radio.RadioInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The web test history, opened from the main screen's history page after an earlier activation. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * SECOND is 3,600,000 ms, one hour, after FIRST, so the two runs differ in time of day and
     * sort in a known order.
     */
    private static final long FIRST = 1600000000000L;
    private static final long SECOND = FIRST + 3600000L;

    private Application app;
    private GenericHistoryPagerActivity history;
    private RecyclerView list;

    @Before
    public void twoManualWebRuns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
        // Dropped before saving, so both saves and the screen use a handle opened in this test.
        MeasurementDatabaseTest.resetDatabase(app);
        // save blocks until its write task has finished, so the second run is written after the
        // first.
        save(FIRST, 59.33);
        save(SECOND, 57.70);

        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        shadowOf(main).clickMenuItem(R.id.page_history);
        idle();
        ExpandableListView menu = main.findViewById(R.id.exp_list_view);
        menu.expandGroup(2);
        menu.performItemClick(null, 3, 3); // Web via W3C, the web group's only row
        // The menu click only records the intent; the test builds the activity from it itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        history = Robolectric.buildActivity(GenericHistoryPagerActivity.class, open).setup().get();
        list = history.findViewById(R.id.list_container);
        // Two children means both rows are loaded and laid out, which every test below depends on.
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void savedRunsAreListedNewestFirst() {
        TextView date = list.getChildAt(0).findViewById(R.id.date);
        // The date label must end with the newer run's time of day, formatted with
        // DateFormats.TIME_FORMAT.
        assertTrue(date.getText().toString().endsWith(DateFormats.TIME_FORMAT.format(SECOND)));
        assertEquals(app.getString(R.string.history_foreground_measurement_type),
                ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aRowOpensItsDetails() {
        list.getChildAt(0).performLongClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(WebW3CDetailHistoryActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(WebW3CDetailHistoryActivity.class, open).setup();
    }

    @Test
    public void selectedRowsGoOutAsCsvThroughTheShareIntent() throws Exception {
        // The click on row 0 starts the selection. The second click, after idling, adds row 1.
        list.getChildAt(0).performClick();
        idle();
        list.getChildAt(1).performClick();
        List<String> lines = share();
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).contains("57.7") && lines.get(2).contains("59.33"));

        // "Select all" selects every time, also after an earlier one
        for (int i = 0; i < 2; i++) {
            // Each round clicks row 0 to open a selection again before Select all. The share must
            // then again yield three lines.
            idle();
            list.getChildAt(0).performClick();
            idle();
            shadowOf(history).clickMenuItem(R.id.history_multichoise_check);
            assertEquals(3, share().size());
        }
    }

    /** Shares the selected rows and reads the CSV that the share intent carries. */
    private List<String> share() throws Exception {
        // The menu starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent. The
        // CSV travels as that intent's EXTRA_STREAM, a content Uri from the app's own provider,
        // and is read back line by line through the content resolver.
        shadowOf(history).clickMenuItem(R.id.history_mail);
        Intent chooser = shadowOf(history).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ericsson.mbbmeasurement.provider", csv.getAuthority());
        return new BufferedReader(new InputStreamReader(
                app.getContentResolver().openInputStream(csv))).lines().collect(Collectors.toList());
    }

    @Test
    public void removeEmptiesTheList() {
        shadowOf(history).clickMenuItem(R.id.menu_remove);
        // The delete view in the confirmation dialog performs the removal. The list empties later,
        // hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void mapPageGetsEachRunsFirstLocation() {
        // The map page arrives through loadDataWithBaseURL, so the test waits for that load and
        // searches its HTML. Pushpin 0 is the newer run at 57.7 and pushpin 1 the older run at
        // 59.33, both at longitude 18.06.
        WebView map = history.findViewById(R.id.bing_map);
        waitFor(() -> shadowOf(map).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(map).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("pushpinInfos[0] = { 'lat': 57.7, 'lng': 18.06"));
        assertTrue(page.contains("pushpinInfos[1] = { 'lat': 59.33, 'lng': 18.06"));
    }

    /** Saves a finished page load as WebService does, one save at a time. */
    private void save(long startTime, double latitude) throws InterruptedException {
        // A minimal finished load: status 200, the given start time, an empty performance timing,
        // one Wi-Fi radio and a GPS location at the given latitude and longitude 18.06.
        WBPerformance page = new WBPerformance(app, "http://192.0.2.1/");
        page.setStatusCode(200);
        page.setStartTime(startTime);
        page.setPerformanceTiming(new PerformanceTiming());
        RadioInfo radio = new RadioInfo();
        radio.setWifiConnected(true);
        page.setRadios(Collections.singletonList(radio));
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(18.06);
        page.setLocationData(new EnvironmentReading(location, null, null));
        // Records the AsyncTask pool's completed-task count before the save and sleeps until it
        // rises, that is, until one more pool task has finished. This keeps one save from
        // overtaking the other.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        new MeasurementDatabase(app).saveResult(page, MeasurementDatabase.WEB_W3C_LABEL);
        while (pool.getCompletedTaskCount() == done) {
            Thread.sleep(10);
        }
    }

    /**
     * Every wait in this class goes through MainLooper.waitFor with the same limit of 10.
     */
    private static void waitFor(BooleanSupplier check) {
        MainLooper.waitFor(check, 10);
    }
}
