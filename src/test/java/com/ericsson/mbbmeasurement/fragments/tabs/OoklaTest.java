package com.ericsson.mbbmeasurement.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.service.accessibility.CustomAccessibilityService;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;

import ookla.SpeedtestAppStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Ookla test from the network page, the Speedtest app played by its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OoklaTest {

    private Application app;
    private SpeedtestAppStandIn speedtest;
    private MainPagerActivity main;

    @Before
    public void prerequisitesMet() throws Exception {
        // bindService creates the app's own services, as the system does
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
        MeasurementDatabaseTest.resetDatabase(app);

        // Installed under the package name the app reads from its resources; the server name given
        // here is expected back in the saved row.
        speedtest = new SpeedtestAppStandIn(app.getString(R.string.ookla_package_name), "Telia", "Stockholm", "Multi");
        speedtest.install(app, "4.4.32");
        // Accessibility is switched on and this app's service listed by its flattened component
        // name.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CustomAccessibilityService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        CustomAccessibilityService accessibility = Robolectric.setupService(CustomAccessibilityService.class);
        // Invoked by reflection, as the system would on connecting an accessibility service.
        ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected");
        speedtest.connect(accessibility);

        // Built last, after every prerequisite is in place, so that start() finds the start button
        // enabled.
        main = Robolectric.setupActivity(MainPagerActivity.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void resultScreenIsReadSavedAndShown() throws Exception {
        // In order: ping 12, jitter 3, packet loss 0.5, download 48.2, upload 9.7, as the
        // assertions below read them back.
        speedtest.setResult(12, 3, 0.5, 48.2, 9.7);
        openTest(main);
        start();

        // Starting must have asked for an activity in the speed test app's package; the launch
        // itself happens on the next line.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.ookla_package_name), launch.getComponent().getPackageName());
        speedtest.launch();
        waitFor(() -> saved().size() == 1);

        MeasurementSummary row = saved().get(0);
        assertEquals(StatusCode.OK.getValue(), row.getStatusCode());
        SpeedTestResult figures = row.getNetworkSummary();
        assertEquals("Telia", figures.getServerName());
        // The getters return boxed values, so the expected values are boxed to compare as objects.
        assertEquals(Long.valueOf(12), figures.getAvgPing());
        assertEquals(Long.valueOf(3), figures.getJitter());
        assertEquals(0.5f, figures.getPacketLoss(), 0.001);
        assertEquals(48.2f, figures.getDlAvgSpeed(), 0.001);
        assertEquals(9.7f, figures.getUlAvgSpeed(), 0.001);
        // The shown text adds units, e.g. 48.2 becomes "48.2 Mbps", and the button reads start
        // again after the finish.
        assertEquals("48.2 Mbps", text(R.id.txt_download_speed));
        assertEquals("12 ms", text(R.id.txt_ping));
        assertEquals(app.getString(R.string.start), text(R.id.btn_start_stop));
        // back leaves the finished test
        main.onBackPressed();
        idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof OoklaTabsFragment);
    }

    @Test
    public void appRemovedBeforeStartStopsWithItsCode() throws Exception {
        openTest(main);
        // Removed after the page is opened but before start, so start() still finds the button
        // enabled.
        shadowOf(app.getPackageManager()).deletePackage(app.getString(R.string.ookla_package_name));
        start();

        waitFor(() -> saved().size() == 1);
        assertEquals(StatusCode.OOKLA_NOT_INSTALLED_ERROR.getValue(), saved().get(0).getStatusCode());
        // The shown status is the same code's string form.
        assertEquals(StatusCode.getStatusCodeStringRepresentation(app, StatusCode.OOKLA_NOT_INSTALLED_ERROR.getValue()),
                text(R.id.txt_status_code));
    }

    /** Opens the Ookla test from the main screen's network page. */
    private void openTest(MainPagerActivity main) {
        NetworkPage.open(main, R.string.ookla_test_item_title);
        idle();
    }

    private void start() {
        Button start = main.findViewById(R.id.btn_start_stop);
        // Fails early if any prerequisite left the button disabled.
        assertTrue("prerequisites met", start.isEnabled());
        start.performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Only onResult fills the list; onResultArrays is ignored.
     */
    private List<MeasurementSummary> saved() throws InterruptedException {
        List<MeasurementSummary> rows = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        new MeasurementDatabase(app).runQueryTask(new ResultCallback() {
            @Override
            public void onResult(ArrayList<MeasurementSummary> measurements, ArrayList<GeneralInfo> generalInfos) {
                rows.addAll(measurements);
                done.countDown();
            }

            @Override
            public void onResultArrays(MeasurementSummary[] measurements, GeneralInfo[] generalInfos) {
            }
        }, MeasurementDatabase.OOKLA_SPEED_TEST_LABEL);
        // Polls the latch every 10 ms for up to 5 s, idling the main looper between waits so a
        // callback posted there can run.
        long end = System.currentTimeMillis() + 5000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            assertTrue("query timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows;
    }

    private static void idle() {
        // Each idle advances the main looper's clock by 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitFor(Check check) throws Exception {
        // Up to 10 s of wall-clock time; a check may throw, as saved() does, which is why Check is
        // used here.
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * Like BooleanSupplier, but able to throw checked exceptions.
     */
    private interface Check {
        boolean holds() throws Exception;
    }
}
