/*
 * Drives the Youku row of the media page under Robolectric against a local Youku server that knows
 * one video with three streams. Before each test, activated activates the media page, starts the
 * server and points the app's preferences at it. After each test, tearDown releases the page and
 * then stops the server. Some tests run the measurement through startTest and check the saved
 * summary, the status view and the history details. The others switch the bottom navigation to the
 * config tab and check the stream list and the stored choice.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import video.VideoServerStandIn;
import youku.YoukuServerStandIn;

/** The Youku test and config tabs of the media page, against the Youku stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YoukuTest {

    private static final String TITLE = "A silent clip";

    private Application app;
    private YoukuServerStandIn server;
    private String videoId;

    @Before
    public void activated() throws Exception {
        app = MediaPage.activate();
        // The preferences below use getPort after start rather than the 0 passed here, so the app
        // is pointed at the port the server reports.
        server = new YoukuServerStandIn(0);
        videoId = app.getString(R.string.default_youku_video_id);
        // Each stream name splits at the hyphen into stream and language, so flvhd-english becomes
        // the config row for flvhd with Language: english, as the config-tab test expects.
        server.addVideo(videoId, TITLE, "mp4sd-default", "mp4hd-default", "flvhd-english");
        server.start();
        // commit writes synchronously, so the license flag and the server address are in place
        // before any test opens the page; the address uses the loopback host that the host view is
        // later expected to show.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("KEY_LICENSE_FLAGS", "{\"mediaYoukuExoplayerFlag\":true}")
                .putString("youku_url_address", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @After
    public void tearDown() {
        MediaPage.release();
        server.stop();
    }

    @Test
    public void theStoredTrackPlaysToItsEndAndTheHistoryShowsIt() {
        MainPagerActivity main = startTest();
        // The summary is polled until exactly one Youku entry is stored, rather than read at once
        // after the run.
        MainLooper.waitFor(() -> MediaPage.stored(app, TestHistoryType.YOUKU).length == 1, 20);
        MeasurementSummary saved = MediaPage.stored(app, TestHistoryType.YOUKU)[0];
        MediaSummary media = saved.getMediaSummary();
        assertEquals(StatusCode.OK.getValue(), saved.getStatusCode());
        // The saved URL is the public page form built from the video id, while the host view
        // checked below shows the local server's address and port.
        assertEquals("http://v.youku.com/v_show/id_" + videoId, media.getUrl());
        assertEquals(VideoServerStandIn.AUDIO_CODECS, media.getAudioCodec());
        // Only a positive prebuffer time is required, since its value depends on the run; the
        // details screen is then checked against this same value.
        assertTrue(media.getPrebufferTime() > 0);
        assertEquals("127.0.0.1:" + server.getPort(), ((TextView) main.findViewById(R.id.video_host)).getText().toString());

        GenericVideoHistoryDetailsActivity details = MediaPage.details(main);
        TextView prebuffer = details.findViewById(R.id.txt_prebuffer_time);
        // Passes once the details screen shows the saved prebuffer time with an ms suffix, for
        // example 250 becomes 250 ms.
        MainLooper.waitFor(() -> prebuffer.getText().toString().equals(media.getPrebufferTime() + " ms"), 20);
    }

    /** The stand-in doesn't know the id: the test ends before playing, with the status it had and nothing saved. */
    @Test
    public void anUnknownIdEndsWithoutPlaying() {
        // This value was never added to the server, so the run must stop before playing; the
        // status view then shows the NOT_IMPLEMENTED text and no Youku summary is stored.
        AppSettings.getInstance(app).setProxyHost("XUNKNOWN0000000");
        MainPagerActivity main = startTest();
        assertEquals(StatusCode.getStatusCodeStringRepresentation(app, StatusCode.STATUS_CODE_NOT_IMPLEMENTED.getValue()),
                ((TextView) main.findViewById(R.id.res_status_code)).getText().toString());
        assertEquals(0, MediaPage.stored(app, TestHistoryType.YOUKU).length);
    }

    @Test
    public void theConfigTabListsTheStreamsAndSavesTheChoice() {
        MainPagerActivity main = openYouku();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        idle();
        LinearLayout tracks = main.findViewById(R.id.video_track_list_view);
        // Three rows are expected because activated added three streams for the default id.
        MainLooper.waitFor(() -> tracks.getChildCount() == 3, 20);
        // Each row reads the stream, two spaces, a 0x0 size and the language taken from after the
        // hyphen.
        assertEquals("mp4sd  0x0. Language: default", ((CheckedTextView) tracks.getChildAt(0)).getText().toString());
        assertEquals("flvhd  0x0. Language: english", ((CheckedTextView) tracks.getChildAt(2)).getText().toString());
        // Clicking the third row must store its full stream name, flvhd-english, in the setting
        // read through getCountryCode.
        tracks.getChildAt(2).performClick();
        assertEquals("flvhd-english", AppSettings.getInstance(app).getCountryCode());

        TextView id = main.findViewById(R.id.txt_video_url);
        id.setText("XUNKNOWN0000000");
        main.findViewById(R.id.send_id).performClick();
        // String.valueOf keeps the check from throwing on a null error while the lookup is
        // pending; once the error shows, the track list must be empty.
        MainLooper.waitFor(() -> app.getString(R.string.error_video_id).equals(String.valueOf(id.getError())), 20);
        assertEquals(0, tracks.getChildCount());
    }

    /** The streams of the config tab arrive after the user has gone back to the test tab. */
    @Test
    public void aListThatArrivesAfterTheConfigTabIsLeftChangesNothing() {
        MainPagerActivity main = openYouku();
        String stored = AppSettings.getInstance(app).getCountryCode();
        // Holding AsyncTask background work in a paused executor lets both tab switches finish
        // before the stream list is delivered.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);
        bar.setSelectedItemId(R.id.action_config);
        idle();
        bar.setSelectedItemId(R.id.action_test);
        idle();
        // runAll releases the held work only now, after the test tab is selected again; the choice
        // read before opening config must be unchanged.
        background.runAll();
        idle();
        assertEquals(stored, AppSettings.getInstance(app).getCountryCode());
    }

    /** The Youku row of the main screen's media page. */
    private MainPagerActivity openYouku() {
        return MediaPage.open(R.string.youku_item_title);
    }

    /** Runs the Youku test to its end. */
    private MainPagerActivity startTest() {
        MainPagerActivity main = openYouku();
        MediaPage.run(main);
        return main;
    }
}
