package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.database.AppDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.ericsson.mbbmeasurement.video.DeviceDecoders;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import video.VideoServerStandIn;

/** The video test of the media page, playing the video server stand-in's clip. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** Robolectric's own part of the system: a bound service is created and its binder handed on. */
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    private static final ExecutorService READER = Executors.newSingleThreadExecutor();

    private Application app;
    private VideoServerStandIn server;

    @Before
    public void activated() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
        MeasurementDatabaseTest.resetDatabase(app);
        // the settings are read through singletons that an earlier test's application built
        for (Class<?> settings : new Class<?>[]{AppSettings.class, AppPreferences.class}) {
            Field instance = settings.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        System.setProperty(REAL_SERVICES, "true");
        server = new VideoServerStandIn(0);
        server.start();
        DeviceDecoders.register();
    }

    @After
    public void tearDown() {
        System.clearProperty(REAL_SERVICES);
        server.stop();
    }

    @Test
    public void theClipPlaysToItsEndAndTheHistoryShowsItsFigures() {
        MainPagerActivity main = startTest("127.0.0.1:" + server.getPort());
        MainLooper.waitFor(() -> stored().length == 1, 20);
        MediaSummary saved = stored()[0].getMediaSummary();
        assertTrue(saved.getPrebufferTime() > 0);
        assertEquals(0, (int) saved.getNumOfRebuffers());
        assertEquals(VideoServerStandIn.AUDIO_CODECS, saved.getAudioCodec());
        assertNull(saved.getVideoCodec());
        assertEquals(saved.getPrebufferTime() + " ms", ((TextView) main.findViewById(R.id.res_prebuffer_time)).getText().toString());
        assertEquals("true", ((TextView) main.findViewById(R.id.txt_content_accessed)).getText().toString());
        assertEquals("127.0.0.1:" + server.getPort(), ((TextView) main.findViewById(R.id.video_host)).getText().toString());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_history);
        idle();
        RecyclerView list = main.findViewById(R.id.list_container);
        MainLooper.waitFor(() -> list.getChildCount() == 1, 20);
        list.getChildAt(0).performLongClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        GenericVideoHistoryDetailsActivity details = Robolectric.buildActivity(GenericVideoHistoryDetailsActivity.class, open).setup().get();
        TextView prebuffer = details.findViewById(R.id.txt_prebuffer_time);
        MainLooper.waitFor(() -> prebuffer.getText().toString().equals(saved.getPrebufferTime() + " ms"), 20);
        assertEquals("0", ((TextView) details.findViewById(R.id.txt_rebuffers_num)).getText().toString());
    }

    /** A server without the file answers 404: the test ends with the code's error status and no figures. */
    @Test
    public void aMissingFileEndsWithTheErrorStatusAndNoFigures() {
        startTest("127.0.0.1:" + server.getPort() + "/missing");
        MainLooper.waitFor(() -> stored().length == 1, 20);
        MeasurementSummary saved = stored()[0];
        assertEquals(StatusCode.STATUS_CODE_NOT_IMPLEMENTED.getValue(), saved.getStatusCode());
        assertEquals(0, (int) saved.getMediaSummary().getPrebufferTime());
        assertEquals(0, (int) saved.getMediaSummary().getVideoStartTime());
        assertNull(saved.getMediaSummary().getAudioCodec());
        assertFalse(saved.getMediaSummary().getContentAccessed());
    }

    /** The saved video tests, read off the main thread as Room asks. */
    private MeasurementSummary[] stored() {
        try {
            return READER.submit(() -> AppDatabase.getInstance(app).getMeasurementDao()
                    .queryMeasurements(new String[]{"FG", "BG"}, TestHistoryType.VIDEO.getActionType(), false)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the video test from the main screen's media page, with the admin server stored, and runs it to its end. */
    private MainPagerActivity startTest(String adminServer) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.admin_dedicated_measurement_server_address), adminServer).commit();
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        shadowOf(main).clickMenuItem(R.id.page_media);
        shadowOf(Looper.getMainLooper()).idle();
        ListView tests = main.findViewById(R.id.list_view_menu);
        for (int row = 0; row < tests.getCount(); row++) {
            if (app.getString(R.string.video_item_title).equals(((Map<?, ?>) tests.getItemAtPosition(row)).get("listview_title").toString())) {
                shadowOf(tests).performItemClick(row);
            }
        }
        idle();
        Button start = main.findViewById(R.id.btn_start_stop);
        start.performClick();
        assertEquals(app.getString(R.string.stop), start.getText().toString());
        MainLooper.waitFor(() -> start.getText().toString().equals(app.getString(R.string.start)), 60);
        return main;
    }
}
