/*
 * Tests the media page's video test under Robolectric against a local VideoServerStandIn started
 * on a free port. Each test stores an admin measurement server address in the default preferences,
 * opens the video row from the media page, and runs the test to its end. It then polls the
 * database until one VIDEO row is saved. One test plays the served clip and checks the saved
 * figures, the result views and the history details. The other appends /missing to the address and
 * checks the saved error status and zeroed figures.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.util.TestHistoryType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import video.VideoServerStandIn;

/** The video test of the media page, playing the video server stand-in's clip. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private Application app;
    private VideoServerStandIn server;

    @Before
    public void activated() throws Exception {
        app = MediaPage.activate();
        // Port 0 lets the system pick a free port, read back through getPort for the address.
        server = new VideoServerStandIn(0);
        server.start();
    }

    @After
    public void tearDown() {
        // Clears activate's system property, then stops the server to free its port.
        MediaPage.release();
        server.stop();
    }

    @Test
    public void theClipPlaysToItsEndAndTheHistoryShowsItsFigures() {
        MainPagerActivity main = startTest("127.0.0.1:" + server.getPort());
        // Saving is asynchronous after run returns, so the test polls until exactly one VIDEO row
        // exists.
        MainLooper.waitFor(() -> MediaPage.stored(app, TestHistoryType.VIDEO).length == 1, 20);
        MediaSummary saved = MediaPage.stored(app, TestHistoryType.VIDEO)[0].getMediaSummary();
        assertTrue(saved.getPrebufferTime() > 0);
        // No stall is expected for this clip, so both the row and the details show zero rebuffers.
        assertEquals(0, (int) saved.getNumOfRebuffers());
        assertEquals(VideoServerStandIn.AUDIO_CODECS, saved.getAudioCodec());
        // Only the audio codec is expected set; the saved video codec stays null.
        assertNull(saved.getVideoCodec());
        // The result view shows the saved number with " ms"; for example, 420 gives "420 ms".
        assertEquals(saved.getPrebufferTime() + " ms", ((TextView) main.findViewById(R.id.res_prebuffer_time)).getText().toString());
        assertEquals("true", ((TextView) main.findViewById(R.id.txt_content_accessed)).getText().toString());
        assertEquals("127.0.0.1:" + server.getPort(), ((TextView) main.findViewById(R.id.video_host)).getText().toString());

        GenericVideoHistoryDetailsActivity details = MediaPage.details(main);
        TextView prebuffer = details.findViewById(R.id.txt_prebuffer_time);
        // The details fields fill in after the activity is built, so the text is polled.
        MainLooper.waitFor(() -> prebuffer.getText().toString().equals(saved.getPrebufferTime() + " ms"), 20);
        assertEquals("0", ((TextView) details.findViewById(R.id.txt_rebuffers_num)).getText().toString());
    }

    /** A server without the file answers 404: the test ends with the code's error status and no figures. */
    @Test
    public void aMissingFileEndsWithTheErrorStatusAndNoFigures() {
        startTest("127.0.0.1:" + server.getPort() + "/missing");
        // A failed run still saves one row, so the same wait applies.
        MainLooper.waitFor(() -> MediaPage.stored(app, TestHistoryType.VIDEO).length == 1, 20);
        MeasurementSummary saved = MediaPage.stored(app, TestHistoryType.VIDEO)[0];
        assertEquals(StatusCode.STATUS_CODE_NOT_IMPLEMENTED.getValue(), saved.getStatusCode());
        // The media summary exists with zero values rather than null, so its getters can be read
        // directly.
        assertEquals(0, (int) saved.getMediaSummary().getPrebufferTime());
        assertEquals(0, (int) saved.getMediaSummary().getVideoStartTime());
        assertNull(saved.getMediaSummary().getAudioCodec());
        assertFalse(saved.getMediaSummary().getContentAccessed());
    }

    /** Opens the video test from the main screen's media page, with the admin server stored, and runs it to its end. */
    private MainPagerActivity startTest(String adminServer) {
        // Stored under the key named by the admin_dedicated_measurement_server_address string and
        // committed before the page opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.admin_dedicated_measurement_server_address), adminServer).commit();
        MainPagerActivity main = MediaPage.open(R.string.video_item_title);
        // run waits until the start button reads start again; the row may still be written later.
        MediaPage.run(main);
        return main;
    }
}
