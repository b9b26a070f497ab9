package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericHistoryPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.YoutubeIframeDetailHistoryActivity;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.util.JavaScriptHandler;
import com.ericsson.mbbmeasurement.util.TestHistoryType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

import youtube.YoutubeServerStandIn;

/**
 * The YouTube IFrame test of the media page. The IFrame player runs only in a browser engine, so
 * the page's part is played here through Robolectric's WebView: its console lines and the player
 * events its script hands to the JavaScript interface.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeIframeTest {

    /**
     * The asset the WebView must load before the page's part is played. Console lines are reported
     * as coming from it.
     */
    private static final String PAGE = "file:///android_asset/YT/youtube4K.html";

    /** The service's streaming request, in epoch milliseconds. */
    private static final long T = 1700000000000L;

    private static final String VIDEO_ID = "iframeClip1";

    private Application app;
    private YoutubeServerStandIn server;

    @Before
    public void activated() throws Exception {
        app = MediaPage.activate();
        // the stream lookup that comes before the page's run
        server = new YoutubeServerStandIn(0, VIDEO_ID, "Stand-in clip",
                new YoutubeServerStandIn.Track("243", "video/webm", "vp9", 640, 360), YoutubeServerStandIn.Track.audio("140"));
        server.start();
        // Written with commit() so the lookup's address is in place before a run starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("youtube_url_prefix", "http://127.0.0.1:" + server.getPort() + "/watch?v=").commit();
    }

    @After
    public void tearDown() {
        MediaPage.release();
        server.stop();
    }

    @Test
    public void aRunWithARebufferIsScoredSavedAndShownInTheHistory() {
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        JavaScriptHandler page = startRun(main, VIDEO_ID);
        // Player states as in the IFrame API: 1 playing, 3 buffering, 0 ended. Playing at 600 ms
        // gives a start time of 600. Buffering from 1500 to 2300 gives one rebuffer of 800 ms.
        event(page, "onPlaybackQualityChange", 3, 100, 0, false);
        event(page, "onPlayerStateChange", 1, 600, 0, false);
        event(page, "onPlayerStateChange", 3, 1500, 0.9f, false);
        event(page, "onPlayerStateChange", 1, 2300, 0.9f, false);
        // The ended event is the last one and carries the video info, with a final playback time
        // of 3 s, the clip's full length.
        event(page, "onPlayerStateChange", 0, 4500, 3, true);
        // Then the page's closing console lines, as the page would log them.
        console(main, "ENDED");
        console(main, "Finished all tests");

        MainLooper.waitFor(() -> MediaPage.stored(app, TestHistoryType.YOUTUBE_IFRAME).length == 1, 20);
        MediaSummary saved = MediaPage.stored(app, TestHistoryType.YOUTUBE_IFRAME)[0].getMediaSummary();
        assertEquals(1, (int) saved.getNumOfRebuffers());
        assertEquals(800, (int) saved.getTotalRebufferTime());
        assertEquals(600, (int) saved.getVideoStartTime());
        // Only the range of the score is checked, not its value.
        assertTrue(saved.getVideoMos() >= 1 && saved.getVideoMos() <= 5);
        assertEquals("1", ((TextView) main.findViewById(R.id.res_num_of_rebuff)).getText().toString());
        // The start toggle is enabled again once the run has ended.
        assertTrue(main.findViewById(R.id.toggleButton).isEnabled());

        YoutubeIframeDetailHistoryActivity details = openHistory(main);
        TextView rebuffers = details.findViewById(R.id.rebuffers_value);
        MainLooper.waitFor(() -> rebuffers.getText().toString().equals("1"), 20);
        // The details show the score with two decimals in US format, for example 3.456 as "3.46".
        assertEquals(String.format(Locale.US, "%.2f", saved.getVideoMos()),
                ((TextView) details.findViewById(R.id.vmos_value)).getText().toString());
    }

    /**
     * An unknown video: the lookup finds no streams, the page is started all the same, and the
     * player refuses the video (its onError); the run is saved with the content not reached.
     */
    @Test
    public void anUnknownVideoEndsTheRunWithTheContentNotAccessed() {
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        JavaScriptHandler page = startRun(main, "unknownClip");
        // State -1 with last set, so the error event carries the video info and closes the run.
        event(page, "onError", -1, 300, 0, true);

        MainLooper.waitFor(() -> MediaPage.stored(app, TestHistoryType.YOUTUBE_IFRAME).length == 1, 20);
        assertFalse(MediaPage.stored(app, TestHistoryType.YOUTUBE_IFRAME)[0].getMediaSummary().getContentAccessed());
        assertEquals("false", ((TextView) main.findViewById(R.id.res_content_accessed)).getText().toString());
    }

    /**
     * Opens the test from the main screen's media page and starts it; plays the page's part up to
     * the run's start (its ready line, then the settings and start calls the service makes), and
     * returns the page's JavaScript interface.
     */
    private JavaScriptHandler startRun(MainPagerActivity main, String videoId) {
        // The id goes into the preferences before the page is opened, so the run reads this one.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.youtube_measurement_url_key), videoId).commit();
        MediaPage.open(main, R.string.youtube_iframe_item_title);
        main.findViewById(R.id.toggleButton).performClick();
        ShadowWebView engine = shadowOf((WebView) main.findViewById(R.id.ytWebView));
        // The run loads the page asset first. Robolectric's WebView runs no script, so the page's
        // replies below are played by hand.
        MainLooper.waitFor(() -> PAGE.equals(engine.getLastLoadedUrl()), 20);
        // In answer to the ready line the service makes its settings calls and then startBtn().
        // Waiting for that last URL, up to 60, lets all of them go through first.
        console(main, "OnReady");
        MainLooper.waitFor(() -> "javascript:startBtn()".equals(engine.getLastLoadedUrl()), 60);
        // The page's line after startBtn(), sent before any player event.
        console(main, "WAIT");
        // The name under which the service hands the handler to the page.
        return (JavaScriptHandler) engine.getJavascriptInterface("SnackAndroidYT");
    }

    private static void console(MainPagerActivity main, String line) {
        WebView webView = main.findViewById(R.id.ytWebView);
        // Hands the line straight to the chrome client the service set on the WebView, as the
        // engine would. idle() then runs what the line posted to the main looper.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(line, PAGE, 1, ConsoleMessage.MessageLevel.LOG));
        idle();
    }

    /**
     * One player event as the page's script hands it on: at the given milliseconds after the
     * streaming request and seconds into the video; the last of a run carries the video info.
     */
    private static void event(JavaScriptHandler page, String name, int state, long at, float position, boolean last) {
        // Time is T plus the offset, so each event lands that many ms after the streaming request
        // that every call carries.
        String item = "{\"ChangeEventType\":0,\"CurrentVideoTime\":" + position + ",\"EventName\":\"" + name
                + "\",\"LoadedFraciton\":0.5,\"PlaybackQuality\":\"medium\",\"PlaybackRate\":\"1\",\"PlayerState\":" + state
                + ",\"Time\":" + (T + at) + ",\"VideoDuration\":3.0}";
        // FinalPlaybackTime equals the position, so the last event's position is how far the video
        // got.
        String info = last ? "{\"Duration\":3.0,\"FinalDuration\":3.0,\"FinalPlaybackTime\":" + position
                + ",\"FinalQuality\":\"medium\",\"VideoUrl\":\"https://www.youtube.com/watch?v=clip\"}" : "null";
        page.sendRezYT("{\"PerformanceItem\":" + item + ",\"VideoInfo\":" + info + "}",
                "{\"event\":\"STREAMING_REQUEST\",\"quality\":\"N/A\",\"timestamp\":" + T + "}", "16:9");
        idle();
    }

    /** The main screen's history page, its YouTube IFrame list, and the details of its one row. */
    private YoutubeIframeDetailHistoryActivity openHistory(MainPagerActivity main) {
        shadowOf(main).clickMenuItem(R.id.page_history);
        idle();
        ExpandableListView menu = main.findViewById(R.id.exp_list_view);
        // Rows of a collapsed group aren't in the count, so the group is expanded before the scan.
        menu.expandGroup(1);
        for (int position = 0; position < menu.getCount(); position++) {
            if (app.getString(R.string.youtube_iframe_item_title).equals(String.valueOf(menu.getItemAtPosition(position)))) {
                menu.performItemClick(null, position, position);
            }
        }
        // Robolectric records the intent instead of starting the activity. The activity is built
        // from that intent here, and for the details below.
        Intent open = shadowOf(main).getNextStartedActivity();
        GenericHistoryPagerActivity history = Robolectric.buildActivity(GenericHistoryPagerActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.list_container);
        MainLooper.waitFor(() -> list.getChildCount() == 1, 20);
        // A long click on the one row opens its details.
        list.getChildAt(0).performLongClick();
        return Robolectric.buildActivity(YoutubeIframeDetailHistoryActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
    }
}
