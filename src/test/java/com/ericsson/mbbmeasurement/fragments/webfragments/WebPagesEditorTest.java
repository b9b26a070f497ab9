/*
 * Opens the extra web pages dialog from the settings screen and checks which addresses it accepts,
 * judged by what a local HTTP server answers. Before each test an account of the app's account
 * type is registered and the terms are marked accepted, and a loopback server is started that
 * answers 200 only for /page and 404 for every other path. openEditor goes from the main
 * activity's settings menu to the web via W3C section and clicks that section's first row. add
 * types an address, taps add, and steps the main looper until the dialog's loading overlay is
 * gone. An accepted address shows up in the dialog's list and, after the dialog's button2 is
 * clicked, in default shared preferences.
 */
package com.ericsson.mbbmeasurement.fragments.webfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.sun.net.httpserver.HttpServer;

import app.activation.ListParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The extra web pages editor, from the web via W3C section of the settings page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesEditorTest {

    private Application app;
    private HttpServer server;
    /**
     * Scheme, loopback host and bound port; each test appends a path to it.
     */
    private String base;

    @Before
    public void activated() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The account and the accepted terms are set before any activity is built, so every test
        // opens the main activity in the same state.
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the exact path /page gets 200. Every other path gets 404, and a length of -1
            // sends no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        // The port has to be read back from the server because the port asked for was 0.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void aPageAnswering200IsAddedAndSavedForTheTest() {
        Dialog editor = openEditor();
        add(editor, base + "/page");
        ListView pages = editor.findViewById(R.id.web_page_dialog_list);
        // One accepted address gives one list row, and that row's item is the address string
        // itself.
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals(base + "/page", pages.getAdapter().getItem(0));

        // Clicking button2 is the step that writes the list to preferences. Before it, the key
        // below would not hold the address.
        editor.findViewById(R.id.button2).performClick();
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.w3c_additional_website_key), null);
        assertEquals(Collections.singletonList(base + "/page"), ListParser.parseList(stored));
    }

    @Test
    public void anEmptyFieldAndAPageAnswering404AreRefused() {
        Dialog editor = openEditor();
        ListView pages = editor.findViewById(R.id.web_page_dialog_list);

        // An empty field is refused without any toast, so the latest toast stays null.
        add(editor, "");
        assertEquals(0, pages.getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A 404 answer is refused with the "Incorrect Url" toast, and the list stays empty.
        add(editor, base + "/missing");
        assertEquals(0, pages.getAdapter().getCount());
        assertEquals("Incorrect Url", ShadowToast.getTextOfLatestToast());
    }

    /** Settings page, its web via W3C section, then the extra web pages row. */
    private Dialog openEditor() {
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        shadowOf(main).clickMenuItem(R.id.page_settings);
        idle();
        PreferenceFragment settings = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.settings_list);
        ListView sections = settings.getView().findViewById(android.R.id.list);
        // Finds the section by its title instead of a fixed position, so reordering the settings
        // rows does not change which row is clicked.
        int row = 0;
        while (!app.getString(R.string.settings_web_w3c).equals(((Preference) sections.getItemAtPosition(row)).getTitle().toString())) {
            row++;
        }
        shadowOf(sections).performItemClick(row);
        // Runs the section fragment's pending commit now, so findFragmentById below can see it.
        main.getFragmentManager().executePendingTransactions();
        PreferenceFragment section = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(section instanceof WebW3CInternalFragment);
        // Clicking the section's first row shows the editor dialog, which getLatestDialog then
        // returns.
        shadowOf((ListView) section.getView().findViewById(android.R.id.list)).performItemClick(0);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the address and taps add; the check runs on a worker thread until the busy overlay goes. */
    private static void add(Dialog editor, String url) {
        ((EditText) editor.findViewById(R.id.web_page_dialog_url)).setText(url);
        editor.findViewById(R.id.web_page_dialog_add).performClick();
        View busy = editor.findViewById(R.id.web_page_dialog_loading_layout);
        // A ten-second wall-clock limit, because the address check runs on a real worker thread
        // that advancing looper time alone cannot finish.
        long end = System.currentTimeMillis() + 10000;
        BooleanSupplier done = () -> busy.getVisibility() == View.GONE;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void idle() {
        // Moves the paused main looper's clock forward 100 ms and runs every task due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
