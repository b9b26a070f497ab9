package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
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
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.ericsson.mbbmeasurement.video.TrackListManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import video.VideoServerStandIn;
import youtube.YoutubeServerStandIn;

/** The YouTube test of the media page and its config tab, against the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

    private static final String VIDEO_ID = "standInClip";

    private Application app;
    private YoutubeServerStandIn server;

    @Before
    public void activated() throws Exception {
        app = MediaPage.activate();
        // Turns on the license flag for the player-based YouTube test.
        AppPreferences.getInstance(app).setLicenseFlags("{\"mediaYoutubeExoplayerFlag\":true}");
        // Port 0 takes a free port, read back through getPort; the tracks are itag 243 (VP9,
        // 640x360) and itag 140 audio.
        server = new YoutubeServerStandIn(0, VIDEO_ID, "Stand-in clip",
                new YoutubeServerStandIn.Track("243", "video/webm", "vp9", 640, 360), YoutubeServerStandIn.Track.audio("140"));
        server.start();
        // Points watch URLs at the loopback server, and commit writes before setup moves on; the
        // next line sets VIDEO_ID through setBuildNumber as the clip to play.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("youtube_url_prefix", "http://127.0.0.1:" + server.getPort() + "/watch?v=").commit();
        ((MyApplication) app).getAppConfig().setBuildNumber(VIDEO_ID);
    }

    @After
    public void tearDown() {
        // Undoes MediaPage.activate, then frees the server's port.
        MediaPage.release();
        server.stop();
    }

    @Test
    public void theAudioTrackPlaysToItsEndAndTheHistoryShowsIt() {
        MainPagerActivity main = MediaPage.open(R.string.youtube_item_title);
        // MediaPage.run starts the measurement from the opened page.
        MediaPage.run(main);
        // One stored YOUTUBE row marks the end of the run; polled with a limit of 20.
        MainLooper.waitFor(() -> MediaPage.stored(app, TestHistoryType.YOUTUBE).length == 1, 20);
        MediaSummary saved = MediaPage.stored(app, TestHistoryType.YOUTUBE)[0].getMediaSummary();
        assertTrue(saved.getPrebufferTime() > 0);
        // The stored audio codec must equal the VideoServerStandIn.AUDIO_CODECS constant.
        assertEquals(VideoServerStandIn.AUDIO_CODECS, saved.getAudioCodec());
        // The result panel shows content accessed as the text "true".
        assertEquals("true", ((TextView) main.findViewById(R.id.txt_content_accessed)).getText().toString());

        GenericVideoHistoryDetailsActivity details = MediaPage.details(main);
        TextView prebuffer = details.findViewById(R.id.txt_prebuffer_time);
        // The details fill later, so this waits until the prebuffer field shows the stored value
        // followed by " ms".
        MainLooper.waitFor(() -> prebuffer.getText().toString().equals(saved.getPrebufferTime() + " ms"), 20);
    }

    @Test
    public void theConfigTabListsTheTracksAndSavesTheChoice() {
        MainPagerActivity main = openConfig();
        LinearLayout videoTracks = main.findViewById(R.id.video_track_list_view);
        LinearLayout audioTracks = main.findViewById(R.id.audio_track_list_view);
        // The lists fill only after the manifest has loaded, so the test waits for the single
        // audio entry before reading either list.
        MainLooper.waitFor(() -> audioTracks.getChildCount() == 1, 30);
        // A video label gives resolution, bitrate in Mbit with two decimals, container, and codec
        // MIME subtype.
        assertEquals("640x360, 0.46Mbit, webm, x-vnd.on2.vp9", ((TextView) videoTracks.getChildAt(0)).getText().toString());
        // The audio label has no resolution part and shows 0.00Mbit.
        assertEquals("0.00Mbit, mp4, mp4a-latm", ((TextView) audioTracks.getChildAt(0)).getText().toString());

        main.findViewById(R.id.switch_starting).performClick(); // off: the tracks can be chosen
        // Clicking the entries stores their ids: 243 for video and 140 for audio.
        videoTracks.getChildAt(0).performClick();
        audioTracks.getChildAt(0).performClick();
        assertTrue(((CheckedTextView) audioTracks.getChildAt(0)).isChecked());
        AppSettings settings = ((MyApplication) app).getAppConfig();
        // The video choice is read back through getDeviceModel and the audio choice through
        // getTimezone.
        assertEquals("243", settings.getDeviceModel());
        assertEquals("140", settings.getTimezone());
    }

    @Test
    public void anUnknownIdEndsWithTheUnsupportedIdError() {
        MainPagerActivity main = openConfig();
        // Waiting for the audio list means the page has finished its first load before the id is
        // typed.
        MainLooper.waitFor(() -> ((LinearLayout) main.findViewById(R.id.audio_track_list_view)).getChildCount() == 1, 30);
        EditText url = main.findViewById(R.id.txt_video_url);
        url.setText("unknownClip");
        // Submits the typed id; the error appears later, so it is polled for.
        main.findViewById(R.id.send_id).performClick();
        MainLooper.waitFor(() -> url.getError() != null, 30);
        // The field's error must be the unsupported-id string.
        assertEquals(app.getString(R.string.unsupported_video_id), url.getError().toString());
    }

    /** A representation without an id lists with a null id instead of failing. */
    @Test
    public void aTrackWithoutAnIdIsListed() throws Exception {
        // A static 3 s presentation (PT3S) with one audio AdaptationSet whose Representation has
        // codecs and bandwidth but no id attribute.
        File mpd = new File(app.getCacheDir(), "no_id.mpd");
        try (FileWriter out = new FileWriter(mpd)) {
            out.write("<MPD xmlns=\"urn:mpeg:DASH:schema:MPD:2011\" type=\"static\" mediaPresentationDuration=\"PT3S\"><Period>"
                    + "<AdaptationSet mimeType=\"audio/mp4\"><Representation codecs=\"mp4a.40.2\" bandwidth=\"64000\">"
                    + "<BaseURL>http://127.0.0.1:" + server.getPort() + "/none</BaseURL></Representation></AdaptationSet>"
                    + "</Period></MPD>");
        }
        // Collects the url list of each audio callback; in this test those entries carry the
        // representation id.
        List<String> ids = new ArrayList<>();
        // The video callback is left empty, since the manifest has no video set.
        TrackListManager manager = new TrackListManager(app, new TrackListManager.StreamListListener() {
            @Override
            public void onVideoTracks(ArrayList<String> labels, ArrayList<String> urls, String selectedUrl) {
            }

            @Override
            public void onAudioTracks(ArrayList<String> labels, ArrayList<String> urls, String selectedUrl) {
                ids.addAll(urls);
            }
        });
        // Sets up the manager's player, then loads the manifest from the cache file with 0 as the
        // second argument.
        manager.initPlayer();
        manager.loadSource(Uri.fromFile(mpd), 0);
        // The callback may arrive later on the main looper; waits for one entry with a limit of
        // 20.
        MainLooper.waitFor(() -> ids.size() == 1, 20);
        // The single entry is null, because the Representation had no id.
        assertEquals(null, ids.get(0));
    }

    /** The YouTube test's config tab, opened from the main screen's media page. */
    private MainPagerActivity openConfig() {
        MainPagerActivity main = MediaPage.open(R.string.youtube_item_title);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        // Runs the main looper so the config fragment is attached before the caller reads its
        // views.
        idle();
        return main;
    }
}
