/*
 * Tests the iQIYI test and config tabs under Robolectric against a local IqiyiServerStandIn that
 * knows one video id with the quality codes 200 and 300. Setup activates the app, starts the
 * server on a free port and stores its address as the iqiyi_url_prefix preference. Each test puts
 * the id into AppSettings and hosts IqiyiTabsFragment in the main screen's frame through openTabs.
 * It then runs the test or opens the config tab through openConfig, and checks saved rows, result
 * views and the settings the config tab writes.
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
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.streaminfo.FormatProfile;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import iqiyi.IqiyiServerStandIn;
import video.VideoServerStandIn;

/** The iQIYI test and config tabs, against the iQIYI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IqiyiTest {

    /**
     * The only id the server is built with; the unknown-id test types "v_unknown" instead.
     */
    private static final String VIDEO_ID = "v_19silence";

    private Application app;
    private IqiyiServerStandIn server;

    @Before
    public void activated() throws Exception {
        app = MediaPage.activate();
        // Port 0 picks a free port; the last two arguments are the quality codes that the config
        // tab lists, 200 first and 300 second.
        server = new IqiyiServerStandIn(0, VIDEO_ID, "Silence", "200", "300");
        server.start();
        // The prefix includes the chosen port and ends with a slash; commit stores it before any
        // tab opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("iqiyi_url_prefix", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @After
    public void tearDown() {
        // Clears activate's system property, then stops the server to free its port.
        MediaPage.release();
        server.stop();
    }

    @Test
    public void theStandInsClipPlaysToASavedResultThatTheHistoryShows() {
        // The id and the quality code 300 are stored before the tabs open, so the run starts with
        // both in place.
        AppSettings.getInstance(app).setLanguage(VIDEO_ID);
        AppSettings.getInstance(app).setRegion("300");
        MainPagerActivity main = openTabs();
        MediaPage.run(main);
        // Saving is asynchronous, so the test polls until exactly one IQIYI row exists.
        MainLooper.waitFor(() -> MediaPage.stored(app, TestHistoryType.IQIYI).length == 1, 20);
        assertEquals(VideoServerStandIn.AUDIO_CODECS, MediaPage.stored(app, TestHistoryType.IQIYI)[0].getMediaSummary().getAudioCodec());
        assertEquals("true", ((TextView) main.findViewById(R.id.txt_content_accessed)).getText().toString());
        assertEquals("127.0.0.1:" + server.getPort(), ((TextView) main.findViewById(R.id.video_host)).getText().toString());

        // history waits until the history tab's list shows one row, which is the final check here.
        MediaPage.history(main);
    }

    @Test
    public void theConfigTabListsTheQualityCodesAndSavesTheChoice() {
        AppSettings.getInstance(app).setLanguage(VIDEO_ID);
        // openConfig returns the list before it is filled, hence the wait for two children.
        LinearLayout tracks = openConfig(openTabs());
        MainLooper.waitFor(() -> tracks.getChildCount() == 2, 20);
        // Each label is FormatProfile.getQualityDescription of a code, in the order the server
        // lists them.
        assertEquals(FormatProfile.getQualityDescription(200), ((CheckedTextView) tracks.getChildAt(0)).getText().toString());
        assertEquals(FormatProfile.getQualityDescription(300), ((CheckedTextView) tracks.getChildAt(1)).getText().toString());
        // Clicking the second row, code 300, checks it and saves "300", read back through
        // getLogLevel, while the id stays readable through getRemoteHost.
        tracks.getChildAt(1).performClick();
        assertTrue(((CheckedTextView) tracks.getChildAt(1)).isChecked());
        assertEquals("300", AppSettings.getInstance(app).getLogLevel());
        assertEquals(VIDEO_ID, AppSettings.getInstance(app).getRemoteHost());
    }

    /** A 9-character id the stand-in doesn't know: the config shows the id error, and a run saves nothing. */
    @Test
    public void anUnknownIdEndsWithTheIdErrorAndNoResult() {
        // The known id is stored first so the config tab loads its two rows before the typed id
        // replaces it.
        AppSettings.getInstance(app).setLanguage(VIDEO_ID);
        MainPagerActivity main = openTabs();
        LinearLayout tracks = openConfig(main);
        MainLooper.waitFor(() -> tracks.getChildCount() == 2, 20);
        TextView id = main.findViewById(R.id.txt_video_url);
        id.setText("v_unknown");
        // send_id submits the typed id; the error appears only after the lookup fails, so it is
        // polled for.
        main.findViewById(R.id.send_id).performClick();
        MainLooper.waitFor(() -> id.getError() != null, 20);
        assertEquals(app.getString(R.string.error_video_id), id.getError().toString());
        // The typed id is saved even though the lookup rejects it, so the later run uses it.
        assertEquals("v_unknown", AppSettings.getInstance(app).getRemoteHost());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_test);
        idle();
        // Back on the test tab, the run with the unknown id ends with nothing stored.
        MediaPage.run(main);
        assertEquals(0, MediaPage.stored(app, TestHistoryType.IQIYI).length);
    }

    /** The iQIYI tabs in the main screen's frame, as the media page hosts the other tests. */
    private MainPagerActivity openTabs() {
        // The replace transaction commits asynchronously, so idle runs it before the caller looks
        // up the tab views.
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new IqiyiTabsFragment()).commit();
        idle();
        return main;
    }

    /**
     * Returns the track list possibly still empty; callers wait for its children.
     */
    private LinearLayout openConfig(MainPagerActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        idle();
        return main.findViewById(R.id.video_track_list_view);
    }
}
