package com.ericsson.mbbmeasurement.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.database.AppDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;
import com.ericsson.mbbmeasurement.service.NetworkTestService;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.ericsson.mbbmeasurement.view.AlertDialogView;

import app.activation.ListParser;

import measurement.MeasurementServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The speed test from the network page against the measurement server's stand-in on loopback,
 * chosen as the custom server in the settings; the test plays the system, which creates, binds
 * and starts the app's service when the app asks.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedTest {

    /**
     * One background thread for the whole class; stored() submits each query here and blocks on
     * get(), so the database is never queried on the test's main thread.
     */
    private static final ExecutorService READER = Executors.newSingleThreadExecutor();

    private Application app;
    private MeasurementServerStandIn server;
    /**
     * Built by hostTheService; runUntil calls onStartCommand on this same instance, so
     * hostTheService must run before runUntil in each test.
     */
    private ServiceController<NetworkTestService> service;
    /**
     * Pre-incremented before each start, so the first start gets id 1; it keeps rising across the
     * runs inside one test.
     */
    private int startId;

    @Before
    public void accountAndCustomServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
        // Starts each test with no rows, so stored().length counts only this test's runs.
        MeasurementDatabaseTest.resetDatabase(app);
        // the settings are read through singletons that an earlier test's application built
        for (Class<?> settings : new Class<?>[]{AppSettings.class, AppPreferences.class}) {
            // Nulls the static field so the next access builds the singleton again from the
            // preferences written below.
            Field instance = settings.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        server = new MeasurementServerStandIn(0, 0, 0);
        // commit() writes synchronously, so the values are in place before the activity and the
        // service read them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.ud_selected_teck_key), "1") // HTTP
                .putString(app.getString(R.string.download_file_size_key), "500") // KB, the least
                .putString(app.getString(R.string.uplink_file_size_key), "100") // KB, the least
                .putString(app.getString(R.string.downlink_initial_skip_time), "0")
                .putString(app.getString(R.string.uplink_initial_skip_time), "0")
                .commit();
        customServer(server.getHttpPort());
    }

    /** The custom server at 127.0.0.1:port and the stored server list, which names the server behind an address. */
    private void customServer(int port) {
        String host = "127.0.0.1:" + port;
        // The address entry is three parts joined by ListParser.SEPARATOR: host and port, download
        // path, upload path.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.admin_dedicated_measurement_server_address), host
                        + ListParser.SEPARATOR + MeasurementServerStandIn.DOWNLOAD_PATH
                        + ListParser.SEPARATOR + MeasurementServerStandIn.UPLOAD_PATH)
                .commit();
        // The "value" field holds a JSON string that itself holds JSON, hence the doubled
        // escaping; its one entry gives host as both "ip" and "url".
        app.getSharedPreferences("settingPrefs", 0).edit().putString("dns_servers",
                "{\"value\":\"{\\\"us2\\\":{\\\"ip\\\":\\\"" + host + "\\\",\\\"url\\\":\\\"" + host + "\\\"}}\"}").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aRunStoresAndShowsPingDownloadAndUpload() {
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        openTest(main);
        // Must happen before the click, so the app's bind finds the binder already registered.
        hostTheService();
        main.findViewById(R.id.start).performClick();
        // Waits for at least one saved row and returns every stored row.
        MeasurementSummary[] saved = runUntil(main, () -> stored().length > 0);

        SpeedTestResult result = saved[0].getNetworkSummary();
        // Ping may be zero; download and upload speeds must be positive.
        assertTrue(result.getAvgPing() >= 0);
        assertTrue(result.getDlAvgSpeed() > 0);
        assertTrue(result.getUlAvgSpeed() > 0);
        assertNotNull(result.getWebHttpDlTime());
        assertEquals("http", result.getDlUlProtocol());
        // Each figure on screen must differ from the "--" placeholder.
        for (int view : new int[]{R.id.ping_time, R.id.download_speed, R.id.upload_speed, R.id.web_download_time}) {
            assertNotEquals("--", ((TextView) main.findViewById(view)).getText().toString());
        }
    }

    /**
     * FTP (the client's own login, two parallel streams and ABOR) and UDP (the burst exchange) take other paths
     * than HTTP; UDP goes to the address's port, where the stand-in's UDP socket shares the HTTP
     * port's number.
     */
    @Test
    public void ftpAndUdpRunsStorePingDownloadAndUpload() throws Exception {
        int port = server.getHttpPort();
        server.stop();
        server = new MeasurementServerStandIn(0, port, port);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.admin_dedicated_measurement_server_username), MeasurementServerStandIn.FTP_USER)
                .putString(app.getString(R.string.admin_dedicated_measurement_server_password), MeasurementServerStandIn.FTP_PASSWORD)
                .commit();
        // The database is not reset between runs, so runs is the expected row count: 1 after the
        // FTP run, 2 after the UDP run.
        String[] protocols = {"ftp", "udp"};
        for (int run = 0; run < protocols.length; run++) {
            String protocol = protocols[run];
            int runs = run + 1;
            customServer(protocol.equals("ftp") ? server.getFtpPort() : port);
            // The branches pair "0" and 2 streams with FTP, and "3" and 1 stream with UDP.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(app.getString(R.string.ud_selected_teck_key), protocol.equals("ftp") ? "0" : "3")
                    .putString(app.getString(R.string.ud_parallel_streams_key), protocol.equals("ftp") ? "2" : "1").commit();
            // A fresh activity for each run, built after the preferences change.
            MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
            openTest(main);
            hostTheService();
            main.findViewById(R.id.start).performClick();
            // Waits until this run's row has joined the earlier ones.
            MeasurementSummary[] saved = runUntil(main, () -> stored().length == runs);
            SpeedTestResult result = saved[0].getNetworkSummary();
            // The row order is not assumed: in the UDP run, if saved[0] is the FTP row, saved[1]
            // (runs - 1) is used instead.
            if (!protocol.equals(result.getDlUlProtocol())) {
                result = saved[runs - 1].getNetworkSummary();
            }

            assertEquals(protocol, result.getDlUlProtocol());
            assertEquals(protocol.equals("ftp") ? 2 : 1, result.getParallelStreams().intValue());
            // Each message is the protocol, so a failure names the run.
            assertTrue(protocol, result.getAvgPing() >= 0);
            assertTrue(protocol, result.getDlAvgSpeed() > 0);
            assertTrue(protocol, result.getUlAvgSpeed() > 0);
        }
    }

    @Test
    public void anUnreachableServerEndsWithTheDownloadError() {
        server.stop();
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        openTest(main);
        hostTheService();
        main.findViewById(R.id.start).performClick();
        runUntil(main, () -> ShadowDialog.getLatestDialog() instanceof AlertDialogView);

        // code 3, a failed download: the app offers the other protocol
        AlertDialogView dialog = (AlertDialogView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // On failure, the message shows all the text gathered from the dialog.
        assertTrue(textOf(dialog), textOf(dialog).contains("Download with HTTP failed"));
        // A failed run leaves no stored row.
        assertEquals(0, stored().length);
    }

    /** Opens the network test from the main screen's network page. */
    private void openTest(MainPagerActivity main) {
        NetworkPage.open(main, R.string.network_test_item_title);
        idle();
    }

    /** The saved speed tests, read off the main thread as Room asks. */
    private MeasurementSummary[] stored() {
        try {
            // Queries network speed test rows through the DAO, waiting for the executor's result.
            return READER.submit(() -> AppDatabase.getInstance(app).getMeasurementDao()
                    .queryMeasurements(new String[]{"FG", "BG"}, TestHistoryType.NETWORK_SPEED_TEST.getActionType(), false)).get();
        } catch (Exception e) {
            // Any failure, including an ExecutionException from the query, fails the test.
            throw new AssertionError(e);
        }
    }

    /** The system's part at a bind: the service, created, answers it with its binder. */
    private void hostTheService() {
        // The mapping is keyed on this intent, and it is the same intent the service is built
        // with.
        Intent bind = new Intent(app, NetworkTestService.class);
        // Only created, not started; starts reach it one by one through runUntil.
        service = Robolectric.buildService(NetworkTestService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, NetworkTestService.class), service.get().onBind(bind));
    }

    /** Plays the system's part until the check holds: hands the service each start the app asks for. */
    private MeasurementSummary[] runUntil(MainPagerActivity main, BooleanSupplier check) {
        // Wall-clock limit of 60 seconds; the assertion below fails the test once it passes.
        long end = System.currentTimeMillis() + 60000;
        while (!check.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent started;
            // Drains every queued start; starts without a "type_key" extra are dropped without
            // reaching the service.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.hasExtra("type_key")) {
                    service.get().onStartCommand(started, 0, ++startId);
                }
            }
            // Lets work posted to the main thread, such as screen updates, run between polls.
            idle();
            try {
                // Gives background threads time to progress before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reads the rows once more after the check holds.
        return stored();
    }

    private static String textOf(AlertDialogView dialog) {
        StringBuilder text = new StringBuilder();
        // Starts at the window's decor view so the whole dialog tree is walked.
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Depth first: a TextView, Button included, adds its text and a newline; a ViewGroup recurses
     * into its children in order; other views add nothing.
     */
    private static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms, running tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
}
