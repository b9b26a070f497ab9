/*
 * Checks CSV export against rows stored through MeasurementDatabase under Robolectric. Each test
 * saves records, reads them back with runQueryTask in export() as the history list does, and
 * checks the lines CsvExportUtil writes. save() stores one video record and polls until its id
 * comes back. export() waits on a latch for the query callback before exporting, so the rows are
 * complete before the file is written.
 */
package com.ericsson.mbbmeasurement.util.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.android.network.common.model.TestSession;
import com.ericsson.android.network.common.model.ThroughputResult;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.ericsson.newcommon.model.EnvironmentReading;

import net.lanberio.radio.RadioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** CSV export of history rows read back from the results database. */
@RunWith(RobolectricTestRunner.class)
public class CsvExportUtilTest {

    @Test
    public void exportOfTwoRowsHoldsBoth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MeasurementDatabaseTest.resetDatabase(app);
        MeasurementDatabase database = new MeasurementDatabase(app);
        save(database, app, "https://video.example/one");
        save(database, app, "https://video.example/two");

        // The expected line count and order rest on the two rows saved just above.
        List<String> lines = export(database, MeasurementDatabase.IQIYI_LABEL, TestHistoryType.IQIYI);
        // One header line plus one line per saved row gives 1 + 2 = 3.
        assertEquals(3, lines.size());
        // The later save is expected first, so the newest row is at the top.
        assertTrue(lines.get(1).contains("https://video.example/two"));
        assertTrue(lines.get(2).contains("https://video.example/one"));
    }

    @Test
    public void networkRowCarriesItsDownloadUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MeasurementDatabaseTest.resetDatabase(app);
        MeasurementDatabase database = new MeasurementDatabase(app);
        TestSession session = new TestSession(app, true);
        // Action id 7 ties this session to the count query that waits for the save below.
        session.setActionId(7L);
        // each part of the run leaves its samples, as a finished run does
        for (ThroughputResult result : session.getResults()) {
            result.setThroughputSamples(new ArrayList<>(Arrays.asList(8f)));
            result.setLatencySamples(new ArrayList<>(Arrays.asList(20L)));
            result.setLatencies(new ArrayList<>(Arrays.asList(20L)));
        }
        session.getResults().get(0).setUrl("http://speed.example:8080/dl");
        RadioInfo radio = new RadioInfo();
        radio.setWifiConnected(true);
        // Radio and location data are set as in save(), so the row carries them.
        session.setRadios(Collections.singletonList(radio));
        session.setLocationData(new EnvironmentReading(new Location("gps"), null, null));
        database.saveResult(session, MeasurementDatabase.NETWORK_TEST_LABEL);
        // Blocks until the count query for action id 7 emits, up to 10 seconds, throwing on
        // timeout, before the export reads the rows.
        database.countMeasurements(7).timeout(10, TimeUnit.SECONDS).blockingFirst();

        List<String> lines = export(database, MeasurementDatabase.NETWORK_TEST_LABEL, TestHistoryType.NETWORK_SPEED_TEST);
        // The column is found by its header name, so the check doesn't depend on column order.
        int column = Arrays.asList(lines.get(0).split(",")).indexOf("download_url");
        assertEquals("http://speed.example:8080/dl", lines.get(1).split(",")[column]);
    }

    /** The rows of one type, read back as the history list reads them, written out as CSV. */
    private static List<String> export(MeasurementDatabase database, String label, TestHistoryType type)
            throws Exception {
        // These lists are filled from the callback and read only after the latch opens.
        List<MeasurementSummary> rows = new ArrayList<>();
        List<GeneralInfo> generals = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        database.runQueryTask(new ResultCallback() {
            @Override
            public void onResult(ArrayList<MeasurementSummary> measurements,
                    ArrayList<GeneralInfo> generalInfos) {
                rows.addAll(measurements);
                generals.addAll(generalInfos);
                done.countDown();
            }

            // Only the list form of the result is used, so this one does nothing.
            @Override
            public void onResultArrays(MeasurementSummary[] measurements,
                    GeneralInfo[] generalInfos) {
            }
        }, label);
        // Fails the test if the query has not answered within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // exportCsv writes a file for the given type, and its lines are read back whole.
        return Files.readAllLines(CsvExportUtil.exportCsv(rows, generals, type).toPath());
    }

    private static void save(MeasurementDatabase database, Application app, String url)
            throws Exception {
        DataSet dataSet = new DataSet(app);
        dataSet.setMeasType(MeasurementDatabase.IQIYI_LABEL);
        dataSet.setVideoUrl(url);
        RadioInfo radio = new RadioInfo();
        radio.setWifiConnected(true);
        TestRecord record = new TestRecord();
        record.setDataSet(dataSet);
        record.setRadios(Collections.singletonList(radio));
        record.setLocationData(new EnvironmentReading(new Location("gps"), null, null));
        AtomicLong id = new AtomicLong();
        // The id is set when the save emits; 0 means it has not emitted yet.
        database.saveResultAsync(record).subscribe(id::set);
        // The loop polls at most 500 times, each 20 ms apart plus the looper's work, which is
        // about 10 seconds.
        for (int i = 0; id.get() == 0 && i < 500; i++) {
            // The test thread is the main looper, so nothing posted there runs while this loop
            // waits unless the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
