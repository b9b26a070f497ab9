/*
 * Saves one video result and one network test result in the results database and checks that each
 * one's detail screen shows the stored values. Each test builds a record and saves it. It takes
 * the value countMeasurements emits for the record's action id as the row id and opens the screen
 * with that id in its intent. It then polls the main looper until the first expected text appears,
 * and only then asserts the rest. setUp drops the database singleton first, so each test opens its
 * own handle.
 */
package com.ericsson.mbbmeasurement.activity.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.android.network.common.model.TestSession;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** A result saved in the results database opens in the history details screen of its type. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDetailsTest {

    private Application app;
    private MeasurementDatabase database;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this, the handle an earlier test left in AppDatabase's static singleton would be
        // reused here.
        MeasurementDatabaseTest.resetDatabase(app);
        database = new MeasurementDatabase(app);
    }

    @Test
    public void videoResultShowsItsStoredValues() {
        DataSet dataSet = new DataSet(app);
        dataSet.setMeasType(MeasurementDatabase.YOUTUBE_LABEL);
        dataSet.setStartTime(1200);
        dataSet.setVmos(3.5f);
        TestRecord record = new TestRecord();
        record.setDataSet(dataSet);
        record.setActionId(8L);
        // subscribe() only starts the save. The blocking count query below is what holds the test
        // until a value comes back.
        database.saveResultAsync(record).subscribe();
        // blockingFirst returns the first value the query emits and fails after ten seconds. With
        // one row saved under action id 8, that value is passed on as the row id.
        long id = database.countMeasurements(8).timeout(10, TimeUnit.SECONDS).blockingFirst();

        // MediaHistoryFragment names the YouTube type by the key of its extra.
        Activity details = open(GenericVideoHistoryDetailsActivity.class, new Intent().putExtra("id", id).putExtra("youtube_history", "USUAL_HISTORY"));
        // Waiting on the start time first lets the worker thread's answer reach the views. The
        // start time 1200 is expected with an ms suffix, and the VMOS 3.5 with two decimals, as
        // 3.50.
        waitForText(details, R.id.txt_start_time, "1200 ms");
        assertEquals("3.50", text(details, R.id.txt_vmos));
        // The VMOS row must also be visible, not only filled.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_vmos).getVisibility());
    }

    @Test
    public void networkTestResultShowsItsStoredValues() {
        TestSession session = new TestSession(app, true);
        session.setActionId(7L);
        // Status code 200 is expected to show as Completed.
        session.setStatusCode(200);
        // Result 0 carries the URL and the throughput, and result 1 the latencies. The screen is
        // expected to show a throughput of 1024 * 1024 as 8.00 Mbps. The latencies 20 and 40
        // should show as a 30 ms ping, their mean, and a 20 ms jitter, their difference. The URL's
        // scheme should show as the protocol.
        session.getResults().get(0).setUrl("http://speed.example:8080/dl");
        session.getResults().get(0).setThroughput(1024 * 1024);
        session.getResults().get(1).setLatencies(new ArrayList<>(Arrays.asList(20L, 40L)));
        database.saveResult(session, MeasurementDatabase.NETWORK_TEST_LABEL);
        long id = database.countMeasurements(7).timeout(10, TimeUnit.SECONDS).blockingFirst();

        Activity details = open(HistoryDetailsActivity.class, new Intent().putExtra("id", id));
        waitForText(details, R.id.download_value, "8.00 Mbps");
        assertEquals("30 ms", text(details, R.id.ping_value));
        assertEquals("20 ms", text(details, R.id.jitter_value));
        assertEquals("http", text(details, R.id.protocol_value));
        assertEquals("Completed", text(details, R.id.status_value));
    }

    private Activity open(Class<? extends Activity> screen, Intent intent) {
        // setClass points the intent at the given screen. setup() takes it through create, start
        // and resume, so its database query is already under way before the test polls.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The database answers from a worker thread, which posts to the screen's looper. */
    private static void waitForText(Activity activity, int id, String expected) {
        // Polls for up to ten seconds of real time and runs the main looper's due tasks each
        // round. If the text never matches, the final assertion reports the last text seen.
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(text(activity, id)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, text(activity, id));
    }
}
