/*
 * Runs the W3C web-browsing measurement from the main screen's web page against pages served on
 * loopback, with WebEngine feeding the WebView each page's load, timings and script result. Setup
 * registers an account, accepts the terms and resets the database, so the history holds only this
 * test's rows. After start is pressed, the tests check each site's timings in the result rows.
 * Once the AsyncTask pool is idle, they read the saved results back from the history list and its
 * details screen. A second test uses a site with no listener and checks its all-zero outcome, and
 * a third checks the config tab's text. Teardown must clear the system property set in setup,
 * because it is JVM-wide.
 */
package com.ericsson.mbbmeasurement.fragments.webfragments;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static com.ericsson.mbbmeasurement.fragments.webfragments.WebEngine.loadPage;
import static com.ericsson.mbbmeasurement.fragments.webfragments.WebEngine.timing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.WebW3CDetailHistoryActivity;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.settings.MultiSelectListPreference;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The W3C web-browsing test from the web page. The pages come from an HTTP server on this
 * machine's loopback; the browser engine's part (its client callbacks, its progress and what its
 * JavaScript returns) is played here through Robolectric's WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowsingTest {

    /** Robolectric's own part of the system: a bound service is created and its binder handed on. */
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    private Application app;
    /**
     * Loopback server for the test pages, created anew for each test.
     */
    private HttpServer server;
    /**
     * Scheme, host and bound port of the server; every site URL starts with it.
     */
    private String base;

    @Before
    public void activated() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers an account of the app's account type before any activity is built.
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
        // Empties the measurement database so the history lists only this test's results.
        MeasurementDatabaseTest.resetDatabase(app);
        // Set before any activity starts, so bound services are created for real.
        System.setProperty(REAL_SERVICES, "true");
        // Port 0 picks a free port, and a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /a returns 1200 bytes and /b returns 3400; these sizes are the byte counts the history
        // must show.
        page("/a", 1200);
        page("/b", 3400);
        server.start();
        // The port is read from the server, since port 0 was asked for.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops with no grace delay, then clears the property, which would otherwise stay set for
        // later tests in the same JVM.
        server.stop(0);
        System.clearProperty(REAL_SERVICES);
    }

    @Test
    public void twoSitesAreMeasuredSavedAndShownInTheHistory() {
        setSites(base + "/a", base + "/b");
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        WebView webView = openTest(main);

        // Starting makes the test load each site in turn; each loadPage below plays the engine's
        // part for one site, in the configured order.
        main.findViewById(R.id.start_btn).performClick();
        // The timing values are in ms; 200 and 1500 reappear below as 0.200 and 1.500.
        loadPage(webView, base + "/a", timing(30, 100, 200, 500, 1500), "[]");
        loadPage(webView, base + "/b", timing(10, 90, 150, 400, 1750), "[]");
        // The button reading start again marks the end of the run.
        waitFor(() -> app.getString(R.string.start).equals(((TextView) main.findViewById(R.id.start_btn)).getText().toString()));

        // a row a site: DNS (ms), response start, response end, DOM interactive (http: NA), load
        LinearLayout rows = main.findViewById(R.id.website_viewer_list);
        // One row per site.
        assertEquals(2, rows.getChildCount());
        // DNS stays in milliseconds: 30.
        assertEquals("30", column(rows, 0, 1));
        // Other times are shown in seconds with three decimals, so 200 ms becomes 0.200.
        assertEquals("0.200", column(rows, 0, 2));
        assertEquals("1.500", column(rows, 0, 5));
        assertEquals("NA", column(rows, 0, 4));
        assertEquals("10", column(rows, 1, 1));
        assertEquals("1.750", column(rows, 1, 5));

        // both results saved, with the page's bytes as the service's own GET counted them
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the pool has no running or queued task, so both saves are finished before
        // the history is read.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_history);
        idle();
        RecyclerView list = main.findViewById(R.id.list_container);
        // The rows are bound later; waits for both.
        waitFor(() -> list.getChildCount() == 2);
        Map<String, String> shown = new HashMap<>();
        for (int row = 0; row < 2; row++) {
            // A long click starts the details activity; its intent is taken from the shadow and
            // the activity is built from it.
            list.getChildAt(row).performLongClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            WebW3CDetailHistoryActivity details = Robolectric.buildActivity(WebW3CDetailHistoryActivity.class, open).setup().get();
            TextView url = details.findViewById(R.id.page_url_value);
            // The details fill later, so this waits for the URL to appear.
            waitFor(() -> url.getText().toString().startsWith(base));
            // Keyed by URL, so the test does not depend on the order of the history rows.
            shown.put(url.getText().toString(), text(details, R.id.downloaded_bytes_value) + " / " + text(details, R.id.page_load_time_value));
        }
        // The bytes match the 1200 served at /a, and the load time is the last timing value, 1500
        // ms.
        assertEquals("1200 " + app.getString(R.string.details_unit_bytes) + " / 1500 " + app.getString(R.string.ms), shown.get(base + "/a"));
        assertEquals("3400 " + app.getString(R.string.details_unit_bytes) + " / 1750 " + app.getString(R.string.ms), shown.get(base + "/b"));
    }

    @Test
    public void aRefusedSiteEndsTheRunWithNoBytesAndNoTimings() throws Exception {
        int closed;
        // Binds a free port and closes the socket at once, which leaves a port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closed + "/";
        setSites(refused);
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        WebView webView = openTest(main);

        main.findViewById(R.id.start_btn).performClick();
        // the engine's error page: no connection and no response, only a load end
        loadPage(webView, refused, timing(0, 0, 0, 300, 400), "[]");
        waitFor(() -> app.getString(R.string.start).equals(((TextView) main.findViewById(R.id.start_btn)).getText().toString()));

        LinearLayout rows = main.findViewById(R.id.website_viewer_list);
        // Response start, response end and load all show 0.000, not the 300 and 400 handed to
        // loadPage.
        assertEquals("0.000", column(rows, 0, 2));
        assertEquals("0.000", column(rows, 0, 3));
        assertEquals("0.000", column(rows, 0, 5));

        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the pool has no running or queued task, so the save is finished before the
        // history is read.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_history);
        idle();
        RecyclerView list = main.findViewById(R.id.list_container);
        // One history row for the single site.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performLongClick();
        WebW3CDetailHistoryActivity details = Robolectric.buildActivity(WebW3CDetailHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView bytes = details.findViewById(R.id.downloaded_bytes_value);
        // No bytes were received, so the details show 0.
        waitFor(() -> bytes.getText().toString().equals("0 " + app.getString(R.string.details_unit_bytes)));
    }

    @Test
    public void configTabTellsWhereTheSitesAreSet() {
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        openTest(main);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        idle();
        // The config tab shows one text view in the frame container, holding the W3C config text.
        TextView config = (TextView) ((ViewGroup) main.findViewById(R.id.video_frame_container)).getChildAt(0);
        assertEquals(app.getString(R.string.webtest_w3c_config_text), config.getText().toString());
    }

    private void page(String path, int size) {
        // A body of size bytes, all 'x'.
        byte[] body = new byte[size];
        Arrays.fill(body, (byte) 'x');
        server.createContext(path, exchange -> {
            // The exact length is sent as the content length before the body, so the count the
            // service makes equals size.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response.
            exchange.close();
        });
    }

    private void setSites(String... urls) {
        // Joins the URLs as MultiSelectListPreference stores its values, under the W3C site-list
        // key; commit writes before setupActivity runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.w3c_seq_websites_download_edit_key), MultiSelectListPreference.joinValues(urls)).commit();
    }

    /** Opens the test tab from the main screen's web page; returns its WebView. */
    private WebView openTest(MainPagerActivity main) {
        // Opens the web page through its menu item; idle lets the page's fragment attach.
        shadowOf(main).clickMenuItem(R.id.page_web);
        idle();
        ListView tests = main.findViewById(R.id.list_view_menu);
        // The first list entry must be the W3C test before it is clicked.
        assertEquals(app.getString(R.string.web_via_w3c_title), ((Map<?, ?>) tests.getItemAtPosition(0)).get("listview_title").toString());
        shadowOf(tests).performItemClick(0);
        idle();
        // The WebView is passed through WebEngine.finishingPages, and its result is what loadPage
        // later drives.
        return WebEngine.finishingPages(main.findViewById(R.id.webBrowsingWebView));
    }

    private static String column(LinearLayout rows, int row, int column) {
        // Picks the child at index column in the given row; column 0 is never checked here.
        return ((TextView) ((LinearLayout) rows.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The service's timers and the byte count run on other threads; results come back through the main looper. */
    private static void waitFor(BooleanSupplier check) {
        // Every wait in this class uses a limit of 45.
        MainLooper.waitFor(check, 45);
    }
}
