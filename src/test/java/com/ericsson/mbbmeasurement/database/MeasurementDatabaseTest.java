package com.ericsson.mbbmeasurement.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import collection.CollectionServiceStandIn;

import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** The results database as the measurement services and history screens use it. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementDatabaseTest {

    private Application app;
    private MeasurementDatabase database;
    private CollectionServiceStandIn collection;

    /**
     * Drops the database handle an earlier test left in the static singleton, unclosed: a save that
     * test left running may still be opening it, and Room's close would then wait on it for ever.
     */
    public static void resetDatabase(Application app) throws Exception {
        // Reflection reaches AppDatabase's private static field. A static field needs no target
        // object, hence the first null in set.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetDatabase(app);
        collection = new CollectionServiceStandIn(0);
        // commit() writes synchronously, so the URL is stored before the database object is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("collection_url_address", collection.getUrl()).commit();
        database = new MeasurementDatabase(app);
    }

    @After
    public void tearDown() {
        collection.stop();
    }

    @Test
    public void savedResultsComeBackNewestFirst() throws Exception {
        // save waits for each id before returning, so second is written after first.
        long first = save("first");
        long second = save("second");

        List<MeasurementSummary> rows = history();
        assertEquals(2, rows.size());
        // The newest row comes first, and the older row keeps its video name as its media summary
        // name.
        assertEquals(second, rows.get(0).getMeasId());
        assertEquals(first, rows.get(1).getMeasId());
        assertEquals("first", rows.get(1).getMediaSummary().getName());
    }

    @Test
    public void removingHistoryFlagsUnsyncedRowsAndDeletesSyncedOnes() throws Exception {
        // This row must be uploaded and flagged synced before the second save. The two rows then
        // differ only in their synced flag when the history is cleared.
        long synced = save("synced");
        upload();
        waitFor(() -> worker(() -> database.getMeasurement(synced).getSynced()) == 1);
        long unsynced = save("unsynced");

        CountDownLatch done = new CountDownLatch(1);
        // The rows list is thrown away here; only the latch matters.
        database.clearHistory(callback(done, new ArrayList<>()), MeasurementDatabase.IQIYI_LABEL);
        assertTrue(done.await(5, TimeUnit.SECONDS));

        assertTrue(history().isEmpty());
        // After clearing, neither row is listed. The synced row is gone from the table, while the
        // unsynced one stays with its removed flag set to 1.
        assertNull(worker(() -> database.getMeasurement(synced)));
        assertEquals(1, (int) worker(() -> database.getMeasurement(unsynced).getRemoved()));
    }

    @Test
    public void uploadMarksRowsSyncedUnlessRefused() throws Exception {
        long sent = save("sent");
        upload();
        waitFor(() -> worker(() -> database.getMeasurement(sent).getSynced()) == 1);
        assertTrue(collection.getRecords("measurements").containsKey((int) sent));

        collection.setRefusing(true);
        long refused = save("refused");
        upload();
        waitFor(() -> collection.getRefused() == 3);
        assertEquals(0, (int) worker(() -> database.getMeasurement(refused).getSynced()));
        assertEquals(1, collection.getRecords("measurements").size());
    }

    /** Saves an iQIYI record as the media services do; returns its id. */
    private long save(String videoName) {
        DataSet dataSet = new DataSet(app);
        dataSet.setMeasType(MeasurementDatabase.IQIYI_LABEL);
        dataSet.setVideoName(videoName);
        TestRecord record = new TestRecord();
        record.setDataSet(dataSet);
        // id stays 0 until the save's callback sets it, so the wait relies on a saved id never
        // being 0.
        AtomicLong id = new AtomicLong();
        database.saveResultAsync(record).subscribe(id::set);
        waitFor(() -> id.get() != 0);
        return id.get();
    }

    /** Starts an upload once no earlier one is running, as the services do after a save. */
    private void upload() {
        // Waits until no AsyncTask pool thread is busy. It then idles the main looper, so anything
        // those tasks posted back has run before restartSessionTask starts the next upload.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        database.restartSessionTask();
    }

    private List<MeasurementSummary> history() throws InterruptedException {
        List<MeasurementSummary> rows = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // runQueryTask answers through the callback. The latch turns this into a blocking call of
        // up to five seconds, after which the assertion fails.
        database.runQueryTask(callback(done, rows), MeasurementDatabase.IQIYI_LABEL);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return rows;
    }

    /**
     * Only onResult adds rows and counts the latch down. An answer given through onResultArrays
     * would be ignored and leave the wait to time out.
     */
    private static ResultCallback callback(CountDownLatch done, List<MeasurementSummary> rows) {
        return new ResultCallback() {
            @Override
            public void onResult(ArrayList<MeasurementSummary> measurements,
                    ArrayList<GeneralInfo> generalInfos) {
                rows.addAll(measurements);
                done.countDown();
            }

            @Override
            public void onResultArrays(MeasurementSummary[] measurements,
                    GeneralInfo[] generalInfos) {
            }
        };
    }

    /** Room refuses the main thread, which is the test's. */
    private static <T> T worker(Callable<T> call) throws Exception {
        // Each call makes a new single-thread executor. get throws TimeoutException after five
        // seconds, and ExecutionException carries any exception the call threw.
        return Executors.newSingleThreadExecutor().submit(call).get(5, TimeUnit.SECONDS);
    }

    /**
     * Polls every 20 ms for up to ten seconds and idles the main looper between checks so posted
     * callbacks run. The timeout's AssertionError is an Error, so it passes the catch unchanged.
     * Exceptions from the check itself, such as a worker timeout, and interruptions of the sleep
     * are rethrown wrapped in an AssertionError.
     */
    private static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!check.holds()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Unlike BooleanSupplier, holds may throw checked exceptions, which lets a check call worker
     * directly.
     */
    private interface Check {
        boolean holds() throws Exception;
    }
}
