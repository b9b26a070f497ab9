/*
 * Tests the media page's Netflix test under Robolectric, with NetflixAppStandIn installed under a
 * version and connected to the app's accessibility service. Setup activates the app, installs
 * NetflixAppStandIn, turns accessibility on and builds the one main screen the helpers share. Each
 * test opens the Netflix row, then sets NetflixAppStandIn's behaviour or removes its package. It
 * then starts the run and polls the database for the saved row and its status code. One test puts
 * ActivationServerStandIn behind TLS to exercise the version row's install link, and one drives
 * the config tab's duration sheet.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.security.Provider;
import java.security.Security;

import activation.ActivationServerStandIn;
import app.playback.metrics.TimeFormatter;
import netflix.NetflixAppStandIn;

/** The Netflix test of the media page, the Netflix app played by its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetflixTest {

    private Application app;
    private NetflixAppStandIn netflix;
    /**
     * Built once in setup; text, label, open and start all act on this one screen.
     */
    private MainPagerActivity main;

    @Before
    public void prerequisitesMet() throws Exception {
        app = MediaPage.activate();

        // Created before install and connect, which both act on this instance.
        netflix = new NetflixAppStandIn("The Long Night", 20);
        netflix.install(app, "7.38.0");
        // accessibilityOn enables the service, allows overlays and calls onServiceConnected; the
        // connected service is handed to connect.
        netflix.connect(MediaPage.accessibilityOn(app));
        main = Robolectric.setupActivity(MainPagerActivity.class);
    }

    @After
    public void tearDown() {
        // Only the system property needs clearing; this class starts no server.
        MediaPage.release();
    }

    @Test
    public void theTitlePlaysWithAStallAndTheHistoryShowsItsFigures() {
        // With one stall set, the saved row must count exactly one rebuffer and a positive total
        // rebuffer time.
        netflix.setLoading(2000);
        netflix.setStall(5, 3000);
        openAndStart();
        // The title is opened only after the run started, so the run's accessibility service is
        // connected while its screens show.
        netflix.open();
        MainLooper.waitFor(() -> stored().length == 1, 20);

        MeasurementSummary row = stored()[0];
        // The run ends normally, so the row carries StatusCode.OK.
        assertEquals(StatusCode.OK.getValue(), row.getStatusCode());
        MediaSummary saved = row.getMediaSummary();
        assertTrue(saved.getPrebufferTime() > 0);
        assertEquals(1, (int) saved.getNumOfRebuffers());
        assertTrue(saved.getTotalRebufferTime() > 0);
        assertTrue(saved.getContentAccessed());
        // The result view formats the prebuffer time with TimeFormatter.formatDuration, while the
        // details screen below shows raw milliseconds with " ms".
        assertEquals(TimeFormatter.formatDuration(saved.getPrebufferTime()), text(R.id.res_prebuffer_time));
        assertEquals("1", text(R.id.res_num_of_rebuff));
        // label reads the first child of the value's parent, so these check that each value sits
        // beside its own label.
        assertEquals(app.getString(R.string.details_prebuffer_time), label(R.id.res_prebuffer_time));
        assertEquals(app.getString(R.string.details_rebuffers), label(R.id.res_num_of_rebuff));

        // details long-clicks the one history row and builds the details activity from the started
        // intent; its fields fill in later, hence the wait.
        GenericVideoHistoryDetailsActivity details = MediaPage.details(main);
        TextView prebuffer = details.findViewById(R.id.txt_prebuffer_time);
        MainLooper.waitFor(() -> prebuffer.getText().toString().equals(saved.getPrebufferTime() + " ms"), 20);
        assertEquals("1", ((TextView) details.findViewById(R.id.txt_rebuffers_num)).getText().toString());
    }

    @Test
    public void aSignInScreenEndsTheRunAsSessionNotInitiated() {
        // A signed-out screen still yields one saved row, with SESSION_NOT_INITIATED as its
        // status.
        netflix.setSignedOut(true);
        openAndStart();
        netflix.open();
        MainLooper.waitFor(() -> stored().length == 1, 20);

        assertEquals(StatusCode.SESSION_NOT_INITIATED.getValue(), stored()[0].getStatusCode());
        // The status view shows the localized string for the saved code.
        assertEquals(StatusCode.getStatusCodeStringRepresentation(app, StatusCode.SESSION_NOT_INITIATED.getValue()),
                text(R.id.txt_status_code));
    }

    @Test
    public void theAppRemovedBeforeStartStopsWithItsCode() {
        // Opened while the app is installed, so the checklist passes and start stays enabled; the
        // package is removed only between open and start.
        open();
        shadowOf(app.getPackageManager()).deletePackage(app.getString(R.string.netflix_package_name));
        start();
        MainLooper.waitFor(() -> stored().length == 1, 20);

        // The run still saves a row, carrying the not-installed code.
        assertEquals(StatusCode.NETFLIX_NOT_INSTALLED_ERROR.getValue(), stored()[0].getStatusCode());
        assertEquals(StatusCode.getStatusCodeStringRepresentation(app, StatusCode.NETFLIX_NOT_INSTALLED_ERROR.getValue()),
                text(R.id.txt_status_code));
    }

    /** The version row's Install asks the account backend for the app; its stand-in refuses. */
    @Test
    public void installingTheMissingAppFromTheRefusingBackendEndsFailed() throws Exception {
        // Removing the package before open makes the version check fail, so the first checklist
        // card is the version row and start is disabled.
        shadowOf(app.getPackageManager()).deletePackage(app.getString(R.string.netflix_package_name));
        open();
        RecyclerView checks = main.findViewById(R.id.error_recycle_view);
        View version = checks.getChildAt(0);
        assertEquals(app.getString(R.string.netflix_version_label),
                ((TextView) version.findViewById(R.id.prerequisite_card_title)).getText().toString());
        assertFalse(main.findViewById(R.id.btn_start_stop).isEnabled());

        // The backend listens on the port of the fecs_url_address string, so the app's request
        // reaches it.
        int port = new URL(app.getString(R.string.fecs_url_address)).getPort();
        ActivationServerStandIn backend = new ActivationServerStandIn(port);
        // These standard JSSE properties make the JDK's TLS trust the backend's certificate from
        // its PKCS12 store.
        System.setProperty("javax.net.ssl.trustStore", backend.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", ActivationServerStandIn.PASSWORD);
        // Robolectric's Conscrypt keeps the trust store it saw first; the JDK's TLS reads the one set here
        Provider conscrypt = Security.getProvider("Conscrypt");
        // The removed provider is kept in conscrypt so the finally block can put it back at
        // position 1.
        Security.removeProvider("Conscrypt");
        try {
            // Clicking the install link starts the request; the test waits until the latest toast
            // reads app_download_error_message.
            version.findViewById(R.id.prerequisite_card_solution_link).performClick();
            MainLooper.waitFor(() -> app.getString(R.string.app_download_error_message).equals(ShadowToast.getTextOfLatestToast()), 20);
        } finally {
            // Restores the provider, stops the backend and clears the trust properties even if the
            // wait fails, so later tests run with the default TLS setup.
            Security.insertProviderAt(conscrypt, 1);
            backend.stop();
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStoreType");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
        // the download and install dialogs closed, the checklist read again
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Each shown dialog must be dismissed, not just counted.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        // The app is still missing after the failed install, so start stays disabled.
        assertFalse(main.findViewById(R.id.btn_start_stop).isEnabled());
    }

    @Test
    public void theConfigTabSavesTheTitleAndTheDurationPickedInItsSheet() {
        open();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        idle();
        ((TextView) main.findViewById(R.id.txt_video_url)).setText("https://www.netflix.com/watch/80057281");
        main.findViewById(R.id.send_id).performClick();
        // The duration click opens a sheet; idle lets it show before getLatestDialog fetches it.
        main.findViewById(R.id.textview_duration).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((NumberPicker) sheet.findViewById(R.id.timePickerMinutes)).setValue(3);
        ((NumberPicker) sheet.findViewById(R.id.timePickerSeconds)).setValue(30);
        // Done with 3 minutes and 30 seconds gives "03:30", both parts padded to two digits, shown
        // and saved under getLastSyncTime.
        sheet.findViewById(R.id.btnSetTimeoutDone).performClick();
        idle();

        assertEquals("03:30", text(R.id.textview_duration));
        assertEquals("80057281", AppSettings.getInstance(app).getAppVersion());
        assertEquals("03:30", AppSettings.getInstance(app).getLastSyncTime());
    }

    /** Opens the test, starts it, and checks that the title was opened in the Netflix app. */
    private void openAndStart() {
        open();
        start();
        // Pops the intent start issued; it must target the Netflix package and the URL built from
        // netflix_url_prefix with the default video id.
        Intent watch = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.netflix_package_name), watch.getPackage());
        assertEquals(app.getString(R.string.netflix_url_prefix, app.getString(R.string.default_netflix_video_id)),
                watch.getDataString());
    }

    /** Opens the Netflix test from the main screen's media page. */
    private void open() {
        MediaPage.open(main, R.string.netflix_item_title);
    }

    private void start() {
        Button start = main.findViewById(R.id.btn_start_stop);
        // The message names the precondition, so a failed checklist shows here rather than as a
        // timeout later.
        assertTrue("prerequisites met", start.isEnabled());
        start.performClick();
        // idle lets start's work run before the caller checks the started intent.
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The label shown beside a value. */
    private String label(int id) {
        // Relies on the label being the first child of the value's parent layout.
        return ((TextView) ((ViewGroup) main.findViewById(id).getParent()).getChildAt(0)).getText().toString();
    }

    /** The saved Netflix tests, read off the main thread as Room asks. */
    private MeasurementSummary[] stored() {
        return MediaPage.stored(app, TestHistoryType.NETFLIX);
    }
}
