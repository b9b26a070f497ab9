package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.database.AppDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.ericsson.mbbmeasurement.video.DeviceDecoders;
import com.ericsson.mbbmeasurement.video.TrackListManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import video.VideoServerStandIn;
import youtube.YoutubeServerStandIn;

/** The YouTube test of the media page and its config tab, against the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

    private static final String REAL_SERVICES = "robolectric.bindRealServices";
    private static final String VIDEO_ID = "standInClip";

    private static final ExecutorService READER = Executors.newSingleThreadExecutor();

    private Application app;
    private YoutubeServerStandIn server;

    @Before
    public void activated() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
        MeasurementDatabaseTest.resetDatabase(app);
        for (Class<?> settings : new Class<?>[]{AppSettings.class, AppPreferences.class}) {
            Field instance = settings.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppPreferences.getInstance(app).setLicenseFlags("{\"mediaYoutubeExoplayerFlag\":true}");
        System.setProperty(REAL_SERVICES, "true");
        server = new YoutubeServerStandIn(0, VIDEO_ID, "Stand-in clip",
                new YoutubeServerStandIn.Track("243", "video/webm", "vp9", 640, 360), YoutubeServerStandIn.Track.audio("140"));
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("youtube_url_prefix", "http://127.0.0.1:" + server.getPort() + "/watch?v=").commit();
        ((MyApplication) app).getAppConfig().setBuildNumber(VIDEO_ID);
        DeviceDecoders.register();
    }

    @After
    public void tearDown() {
        System.clearProperty(REAL_SERVICES);
        server.stop();
    }

    @Test
    public void theAudioTrackPlaysToItsEndAndTheHistoryShowsIt() {
        MainPagerActivity main = openYoutube();
        Button start = main.findViewById(R.id.btn_start_stop);
        start.performClick();
        assertEquals(app.getString(R.string.stop), start.getText().toString());
        MainLooper.waitFor(() -> start.getText().toString().equals(app.getString(R.string.start)), 60);
        MainLooper.waitFor(() -> stored().length == 1, 20);
        MediaSummary saved = stored()[0].getMediaSummary();
        assertTrue(saved.getPrebufferTime() > 0);
        assertEquals(VideoServerStandIn.AUDIO_CODECS, saved.getAudioCodec());
        assertEquals("true", ((TextView) main.findViewById(R.id.txt_content_accessed)).getText().toString());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_history);
        idle();
        RecyclerView list = main.findViewById(R.id.list_container);
        MainLooper.waitFor(() -> list.getChildCount() == 1, 20);
        list.getChildAt(0).performLongClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        GenericVideoHistoryDetailsActivity details = Robolectric.buildActivity(GenericVideoHistoryDetailsActivity.class, open).setup().get();
        TextView prebuffer = details.findViewById(R.id.txt_prebuffer_time);
        MainLooper.waitFor(() -> prebuffer.getText().toString().equals(saved.getPrebufferTime() + " ms"), 20);
    }

    @Test
    public void theConfigTabListsTheTracksAndSavesTheChoice() {
        MainPagerActivity main = openConfig();
        LinearLayout videoTracks = main.findViewById(R.id.video_track_list_view);
        LinearLayout audioTracks = main.findViewById(R.id.audio_track_list_view);
        MainLooper.waitFor(() -> audioTracks.getChildCount() == 1, 30);
        assertEquals("640x360, 0.46Mbit, webm, x-vnd.on2.vp9", ((TextView) videoTracks.getChildAt(0)).getText().toString());
        assertEquals("0.00Mbit, mp4, mp4a-latm", ((TextView) audioTracks.getChildAt(0)).getText().toString());

        main.findViewById(R.id.switch_starting).performClick(); // off: the tracks can be chosen
        videoTracks.getChildAt(0).performClick();
        audioTracks.getChildAt(0).performClick();
        assertTrue(((CheckedTextView) audioTracks.getChildAt(0)).isChecked());
        AppSettings settings = ((MyApplication) app).getAppConfig();
        assertEquals("243", settings.getDeviceModel());
        assertEquals("140", settings.getTimezone());
    }

    @Test
    public void anUnknownIdEndsWithTheUnsupportedIdError() {
        MainPagerActivity main = openConfig();
        MainLooper.waitFor(() -> ((LinearLayout) main.findViewById(R.id.audio_track_list_view)).getChildCount() == 1, 30);
        EditText url = main.findViewById(R.id.txt_video_url);
        url.setText("unknownClip");
        main.findViewById(R.id.send_id).performClick();
        MainLooper.waitFor(() -> url.getError() != null, 30);
        assertEquals(app.getString(R.string.unsupported_video_id), url.getError().toString());
    }

    /** A representation without an id lists with a null id instead of failing. */
    @Test
    public void aTrackWithoutAnIdIsListed() throws Exception {
        File mpd = new File(app.getCacheDir(), "no_id.mpd");
        try (FileWriter out = new FileWriter(mpd)) {
            out.write("<MPD xmlns=\"urn:mpeg:DASH:schema:MPD:2011\" type=\"static\" mediaPresentationDuration=\"PT3S\"><Period>"
                    + "<AdaptationSet mimeType=\"audio/mp4\"><Representation codecs=\"mp4a.40.2\" bandwidth=\"64000\">"
                    + "<BaseURL>http://127.0.0.1:" + server.getPort() + "/none</BaseURL></Representation></AdaptationSet>"
                    + "</Period></MPD>");
        }
        List<String> ids = new ArrayList<>();
        TrackListManager manager = new TrackListManager(app, new TrackListManager.StreamListListener() {
            @Override
            public void onVideoTracks(ArrayList<String> labels, ArrayList<String> urls, String selectedUrl) {
            }

            @Override
            public void onAudioTracks(ArrayList<String> labels, ArrayList<String> urls, String selectedUrl) {
                ids.addAll(urls);
            }
        });
        manager.initPlayer();
        manager.loadSource(Uri.fromFile(mpd), 0);
        MainLooper.waitFor(() -> ids.size() == 1, 20);
        assertEquals(null, ids.get(0));
    }

    private MeasurementSummary[] stored() {
        try {
            return READER.submit(() -> AppDatabase.getInstance(app).getMeasurementDao()
                    .queryMeasurements(new String[]{"FG", "BG"}, TestHistoryType.YOUTUBE.getActionType(), false)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private MainPagerActivity openConfig() {
        MainPagerActivity main = openYoutube();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        idle();
        return main;
    }

    /** Opens the YouTube test from the main screen's media page. */
    private MainPagerActivity openYoutube() {
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        shadowOf(main).clickMenuItem(R.id.page_media);
        shadowOf(Looper.getMainLooper()).idle();
        ListView tests = main.findViewById(R.id.list_view_menu);
        for (int row = 0; row < tests.getCount(); row++) {
            if (app.getString(R.string.youtube_item_title).equals(((Map<?, ?>) tests.getItemAtPosition(row)).get("listview_title").toString())) {
                shadowOf(tests).performItemClick(row);
            }
        }
        idle();
        return main;
    }
}
