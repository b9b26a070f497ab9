package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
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

import youtube.YoutubeServerStandIn;
import youtubeapp.YoutubeAppStandIn;

/** The YouTube-app test of the media page and its config tab, the app played by its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeNativeTest {

    private static final String VIDEO_ID = "standInClip";

    private Application app;
    private YoutubeServerStandIn server;
    private YoutubeAppStandIn youtube;

    @Before
    public void prerequisitesMet() throws Exception {
        // MediaPage.activate returns the application that the rest of setup configures;
        // MediaPage.release in tearDown pairs with it.
        app = MediaPage.activate();
        // Turns on the license flag for the YouTube-app test.
        AppPreferences.getInstance(app).setLicenseFlags("{\"mediaYoutubeNativeFlag\":true}");
        // Port 0 lets the server take a free port, which is read back through getPort; it serves
        // the clip with a VP9 video track on itag 243 at 640x360 and an audio track on itag 140.
        server = new YoutubeServerStandIn(0, VIDEO_ID, "Stand-in clip",
                new YoutubeServerStandIn.Track("243", "video/webm", "vp9", 640, 360), YoutubeServerStandIn.Track.audio("140"));
        server.start();
        // Watch URLs are built from this prefix plus the clip id, so requests go to the loopback
        // server; commit writes synchronously, so the value is in place before any run. The next
        // line sets VIDEO_ID as the clip the run asks for.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("youtube_url_prefix", "http://127.0.0.1:" + server.getPort() + "/watch?v=").commit();
        ((MyApplication) app).getAppConfig().setLastSyncTime(VIDEO_ID);
        ((MyApplication) app).getAppConfig().setUploadOnWifi(true);

        youtube = new YoutubeAppStandIn(app.getString(R.string.youtube_native_package_name));
        youtube.install(app, "14.38.52");
        // A 60 s warm-up under the accessibility video id, then the 5 s measured clip; the strings
        // are stats-panel lines in the order video format, audio format, connection speed, buffer
        // health, viewport.
        youtube.addVideo(new YoutubeAppStandIn.Video(app.getString(R.string.youtube_accessibility_video_id), "Warm-up", 60,
                "243 (640x360@30) / 243", "140 (mp4a.40.2) / 140", "2000 kbps", "8.00 s", "1080x1920"));
        youtube.addVideo(new YoutubeAppStandIn.Video(VIDEO_ID, "Stand-in clip", 5,
                "243 (640x360@30) / 243", "140 (mp4a.40.2) / 140", "4500 kbps", "12.50 s", "1080x1920"));
        // A package under TalkBack's name, registered with the shadow package manager as one of
        // the prerequisites.
        PackageInfo talkBack = new PackageInfo();
        talkBack.packageName = "com.google.android.marvin.talkback";
        shadowOf(app.getPackageManager()).installPackage(talkBack);
        youtube.connect(MediaPage.accessibilityOn(app));
    }

    @After
    public void tearDown() {
        // Undoes MediaPage.activate, then frees the server's port.
        MediaPage.release();
        server.stop();
    }

    @Test
    public void theAppsScreensAreReadSavedAndShown() {
        MainPagerActivity main = openYoutubeNative();
        Button start = main.findViewById(R.id.btn_start_stop);
        start.performClick();
        // Exactly one stored row marks the end of the run; polled with a limit of 60.
        MainLooper.waitFor(() -> stored().length == 1, 60);
        MeasurementSummary row = stored()[0];
        assertEquals(StatusCode.OK.getValue(), row.getStatusCode());
        // the figures of the stats panel: the itags' codecs, the viewport, connection speed and buffer health
        MediaSummary saved = row.getMediaSummary();
        assertEquals("Stand-in clip", saved.getName());
        // The codecs follow from the tracks: itag 243 was given as vp9, and itag 140 as mp4a.40.2,
        // which is stored as Aac.
        assertEquals("Vp9", saved.getVideoCodec());
        assertEquals("Aac", saved.getAudioCodec());
        // The 640x360 track gives 16:9, because 640/360 reduces to 16/9.
        assertEquals("16:9", saved.getInitialResolution());
        // The stats panel said 4500 kbps, and 4500 times 1000 gives 4500000.
        assertEquals(4500000f, saved.getAverageBandwidth(), 1); // a time-weighted mean of equal samples, in float
        // A buffer health of 12.50 s is stored in milliseconds: 12500.
        assertEquals(12500f, saved.getMaxBuffer(), 0.1);
        // The clip's 5 s length, stored in milliseconds.
        assertEquals(Integer.valueOf(5000), saved.getDuration());
        assertTrue(saved.getPrebufferTime() > 0);
        assertTrue(saved.getVideoMos() > 0);
        assertEquals(Boolean.TRUE, saved.getContentAccessed());
        // The button reading start again shows the page has left the running state.
        assertEquals(app.getString(R.string.start), start.getText().toString());
        // The on-screen vMOS is the stored value formatted with two decimals.
        assertEquals(String.format("%.2f", saved.getVideoMos()), ((TextView) main.findViewById(R.id.txt_vmos)).getText().toString());

        // Opens the history details for the stored row; its fields fill later, so the prebuffer
        // text is polled.
        GenericVideoHistoryDetailsActivity details = MediaPage.details(main);
        TextView prebuffer = details.findViewById(R.id.txt_prebuffer_time);
        MainLooper.waitFor(() -> prebuffer.getText().toString().equals(saved.getPrebufferTime() + " ms"), 20);
    }

    @Test
    public void theAppNotInstalledStopsTheRunWithItsCode() {
        shadowOf(app.getPackageManager()).deletePackage(app.getString(R.string.youtube_native_package_name));
        endsWith(StatusCode.YOUTUBE_NOT_INSTALLED);
    }

    @Test
    public void accessibilityOffStopsTheRunWithItsCode() {
        // Accessibility is switched off in system settings after setup, so the run finds it off.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        endsWith(StatusCode.ACCESSIBILITY_NOT_ENABLED);
    }

    @Test
    public void anUnknownIdEndsAsAnInvalidVideoId() {
        ((MyApplication) app).getAppConfig().setLastSyncTime("unknownClip");
        endsWith(StatusCode.INVALID_OR_NON_EXISTING_VIDEO_ID);
    }

    @Test
    public void theConfigTabListsTheResolutionsAndSavesTheChoice() {
        MainPagerActivity main = openYoutubeNative();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        // Runs the main looper so the config fragment is attached before its views are looked up.
        idle();
        main.findViewById(R.id.switch_adaptive).performClick(); // off: a fixed resolution
        idle();
        AppSettings settings = ((MyApplication) app).getAppConfig();
        // After the switch is clicked, isWifiOnly must read false, even though setup called
        // setUploadOnWifi(true).
        assertEquals(false, settings.isWifiOnly());
        LinearLayout resolutions = main.findViewById(R.id.video_track_list_view);
        CheckedTextView p1080 = null;
        // Looks for the 1080p entry by its label; if none matches, p1080 stays null and the click
        // below throws, which fails the test.
        for (int i = 0; i < resolutions.getChildCount(); i++) {
            if (((CheckedTextView) resolutions.getChildAt(i)).getText().toString().equals("1080p")) {
                p1080 = (CheckedTextView) resolutions.getChildAt(i);
            }
        }
        p1080.performClick();
        assertTrue(p1080.isChecked());
        // The chosen label is read back through getAccountEmail.
        assertEquals("1080p", settings.getAccountEmail());
    }

    /**
     * Shared body of the failure tests: one run, one stored row with the given code, and that
     * code's text shown on screen.
     */
    private void endsWith(StatusCode code) {
        MainPagerActivity main = openYoutubeNative();
        main.findViewById(R.id.btn_start_stop).performClick();
        // A limit of 30, because a failing run ends before any playback.
        MainLooper.waitFor(() -> stored().length == 1, 30);
        assertEquals(code.getValue(), stored()[0].getStatusCode());
        assertEquals(StatusCode.getStatusCodeStringRepresentation(app, code.getValue()),
                ((TextView) main.findViewById(R.id.txt_status_code)).getText().toString());
    }

    /**
     * Rows stored so far for the YouTube-app type; polled to tell when a run has ended.
     */
    private MeasurementSummary[] stored() {
        return MediaPage.stored(app, TestHistoryType.YOUTUBE_NATIVE);
    }

    /** Opens the YouTube-app test from the main screen's media page. */
    private MainPagerActivity openYoutubeNative() {
        return MediaPage.open(R.string.youtube_native_item_title);
    }
}
