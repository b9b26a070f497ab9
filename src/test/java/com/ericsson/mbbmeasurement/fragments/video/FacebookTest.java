/*
 * Runs the media page's Facebook test end to end under Robolectric against a local FacebookStandIn
 * HTTP server. Setup activates the app, sets the licence flag, starts the server on a free port
 * with one video, and stores the server's page URL in the default preferences. An overridden
 * handle records each requested path in fetched before the server answers. Each test stores a
 * video id through openFacebook and opens the Facebook row. It then runs the test to its end or
 * switches to the config tab, and checks the saved MediaSummary, the result views, the requested
 * paths or the saved quality choice.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import facebook.FacebookStandIn;
import video.VideoServerStandIn;

/** The Facebook test and config tabs of the media page, on the Facebook stand-in's video. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * The id registered with the server in setup; the tests that run it expect exactly one saved
     * FACEBOOK row.
     */
    private static final String VIDEO_ID = "10150000000000001";

    private Application app;
    /**
     * Started on port 0 so the system picks a free port; tests read it back with getPort to build
     * the expected host text, and tearDown stops it.
     */
    private FacebookStandIn server;
    /** The paths the app asked the stand-in for. */
    private final List<String> fetched = new CopyOnWriteArrayList<>();

    /**
     * MediaPage.activate resets the database and the settings singletons, so every test starts
     * with no stored rows; the licence, server and URL must all be in place before a test opens
     * the page.
     */
    @Before
    public void activated() throws Exception {
        app = MediaPage.activate();
        // the licence that lists the Facebook test on the media page
        AppPreferences.getInstance(app).setLicenseFlags("{\"mediaFacebookExoplayerFlag\":true}");
        // The anonymous subclass adds the path before calling super.handle, so a request is
        // recorded whatever the server answers, including for unknown ids.
        server = new FacebookStandIn(0) {
            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                fetched.add(exchange.getRequestURI().getPath());
                super.handle(exchange);
            }
        };
        // The title, ampersand included, is what the first test expects back verbatim in the
        // video_id view.
        server.addVideo(VIDEO_ID, "A walk & a talk", false);
        server.start();
        // commit writes synchronously, so the URL, with the port chosen at start, is stored before
        // any test opens the page.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("facebook_video_page_url", server.getPageUrl()).commit();
    }

    @After
    public void tearDown() {
        // Clears the system property that activate set, then stops the server so its port is
        // freed.
        MediaPage.release();
        server.stop();
    }

    @Test
    public void theSdClipPlaysToItsEndAndTheHistoryShowsIt() {
        MainPagerActivity main = runTest(VIDEO_ID);
        // Results are saved asynchronously after run returns, so the test polls the database until
        // exactly one FACEBOOK row exists.
        MainLooper.waitFor(() -> MediaPage.stored(app, TestHistoryType.FACEBOOK).length == 1, 20);
        MediaSummary saved = MediaPage.stored(app, TestHistoryType.FACEBOOK)[0].getMediaSummary();
        // A prebuffer time above zero shows that playback started.
        assertTrue(saved.getPrebufferTime() > 0);
        // The codec comes from the clip the server serves, so it must equal
        // VideoServerStandIn.AUDIO_CODECS.
        assertEquals(VideoServerStandIn.AUDIO_CODECS, saved.getAudioCodec());
        assertEquals("A walk & a talk", ((TextView) main.findViewById(R.id.video_id)).getText().toString());
        // The result view shows the saved number with an " ms" suffix; for example, 350 saved
        // gives "350 ms".
        assertEquals(saved.getPrebufferTime() + " ms", ((TextView) main.findViewById(R.id.res_prebuffer_time)).getText().toString());
        assertEquals("127.0.0.1:" + server.getPort(), ((TextView) main.findViewById(R.id.video_host)).getText().toString());

        // details long-clicks the history tab's one row and builds the details activity from the
        // intent that click started.
        GenericVideoHistoryDetailsActivity details = MediaPage.details(main);
        TextView prebuffer = details.findViewById(R.id.txt_prebuffer_time);
        // The details screen fills its fields after it is built, so the text is polled rather than
        // asserted at once.
        MainLooper.waitFor(() -> prebuffer.getText().toString().equals(saved.getPrebufferTime() + " ms"), 20);
    }

    /** HD picked on the config tab for a video with an HD source: that source plays. */
    @Test
    public void theChosenHdSourcePlays() {
        // A second video registered with true as the third argument; the test then expects its
        // hd.mp4 path to be requested.
        server.addVideo("10150000000000003", "In HD", true);
        ((MyApplication) app).getAppConfig().setUserId("HD"); // where the config tab saves the quality
        // Runs the id just registered, with the quality already stored through setUserId.
        runTest("10150000000000003");
        MainLooper.waitFor(() -> MediaPage.stored(app, TestHistoryType.FACEBOOK).length == 1, 20);
        // fetched is the assertion message, so a failure prints every path that was requested.
        assertTrue(fetched.toString(), fetched.contains("/v/10150000000000003/hd.mp4"));
        // sd.mp4 never being requested shows that the HD choice replaced the SD source rather than
        // adding to it.
        assertFalse(fetched.contains("/v/10150000000000003/sd.mp4"));
    }

    /** An id the page server doesn't know: the test ends without a result, the config tab shows error_video_id. */
    @Test
    public void anUnknownIdEndsWithoutAResultAndWithErrorVideoId() {
        // This id is not registered, so nothing is saved; run has already waited for the button to
        // read start again, so the count is checked without polling.
        MainPagerActivity main = runTest("10150000000000002");
        assertEquals(0, MediaPage.stored(app, TestHistoryType.FACEBOOK).length);

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        // idle drains the main looper so the config fragment is attached before its views are
        // looked up.
        idle();
        EditText id = main.findViewById(R.id.txt_video_url);
        // The error is set only after the lookup fails, so it is polled for.
        MainLooper.waitFor(() -> id.getError() != null, 20);
        assertEquals(app.getString(R.string.error_video_id), id.getError().toString());
    }

    /** The config tab offers SD and HD, HD checked, and saves SD when SD is picked. */
    @Test
    public void theConfigTabListsTheSourcesAndSavesTheChoice() {
        // Opened without running, so the config tab loads the sources for VIDEO_ID from the
        // server.
        MainPagerActivity main = openFacebook(VIDEO_ID);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        idle();
        LinearLayout tracks = main.findViewById(R.id.video_track_list_view);
        // The rows arrive after the server answers; two are expected, SD first and HD second.
        MainLooper.waitFor(() -> tracks.getChildCount() == 2, 20);
        CheckedTextView sd = (CheckedTextView) tracks.getChildAt(0);
        assertEquals("SD", sd.getText().toString());
        // HD is checked before any pick is made.
        assertTrue(((CheckedTextView) tracks.getChildAt(1)).isChecked());
        // The click saves the choice at once, so it is read back through getNetworkOperator
        // without idling.
        sd.performClick();
        assertEquals("SD", ((MyApplication) app).getAppConfig().getNetworkOperator());
    }

    /** Opens the Facebook tabs from the main screen's media page, with this video id stored. */
    private MainPagerActivity openFacebook(String videoId) {
        ((MyApplication) app).getAppConfig().setAuthToken(videoId);
        // open builds a fresh main screen each time, which is why the id is stored with
        // setAuthToken before this call.
        return MediaPage.open(R.string.facebook_item_title);
    }

    /** Runs the test tab to its end. */
    private MainPagerActivity runTest(String videoId) {
        MainPagerActivity main = openFacebook(videoId);
        // run clicks start, asserts the button reads stop, and waits for it to read start again;
        // the row is saved asynchronously, so callers still poll stored.
        MediaPage.run(main);
        return main;
    }
}
