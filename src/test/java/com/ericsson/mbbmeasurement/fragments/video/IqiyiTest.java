package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.database.AppDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.streaminfo.FormatProfile;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import iqiyi.IqiyiServerStandIn;
import video.VideoServerStandIn;

/** The iQIYI test and config tabs, against the iQIYI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IqiyiTest {

    private static final String REAL_SERVICES = "robolectric.bindRealServices";
    private static final ExecutorService READER = Executors.newSingleThreadExecutor();
    private static final String VIDEO_ID = "v_19silence";

    private Application app;
    private IqiyiServerStandIn server;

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
        System.setProperty(REAL_SERVICES, "true");
        server = new IqiyiServerStandIn(0, VIDEO_ID, "Silence", "200", "300");
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("iqiyi_url_prefix", "http://127.0.0.1:" + server.getPort() + "/").commit();
        DeviceDecoders.register();
    }

    @After
    public void tearDown() {
        System.clearProperty(REAL_SERVICES);
        server.stop();
    }

    @Test
    public void theStandInsClipPlaysToASavedResultThatTheHistoryShows() {
        AppSettings.getInstance(app).setLanguage(VIDEO_ID);
        AppSettings.getInstance(app).setRegion("300");
        MainPagerActivity main = openTabs();
        run(main);
        MainLooper.waitFor(() -> stored().length == 1, 20);
        assertEquals(VideoServerStandIn.AUDIO_CODECS, stored()[0].getMediaSummary().getAudioCodec());
        assertEquals("true", ((TextView) main.findViewById(R.id.txt_content_accessed)).getText().toString());
        assertEquals("127.0.0.1:" + server.getPort(), ((TextView) main.findViewById(R.id.video_host)).getText().toString());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_history);
        idle();
        RecyclerView list = main.findViewById(R.id.list_container);
        MainLooper.waitFor(() -> list.getChildCount() == 1, 20);
    }

    @Test
    public void theConfigTabListsTheQualityCodesAndSavesTheChoice() {
        AppSettings.getInstance(app).setLanguage(VIDEO_ID);
        LinearLayout tracks = openConfig(openTabs());
        MainLooper.waitFor(() -> tracks.getChildCount() == 2, 20);
        assertEquals(FormatProfile.getQualityDescription(200), ((CheckedTextView) tracks.getChildAt(0)).getText().toString());
        assertEquals(FormatProfile.getQualityDescription(300), ((CheckedTextView) tracks.getChildAt(1)).getText().toString());
        tracks.getChildAt(1).performClick();
        assertTrue(((CheckedTextView) tracks.getChildAt(1)).isChecked());
        assertEquals("300", AppSettings.getInstance(app).getLogLevel());
        assertEquals(VIDEO_ID, AppSettings.getInstance(app).getRemoteHost());
    }

    /** A 9-character id the stand-in doesn't know: the config shows the id error, and a run saves nothing. */
    @Test
    public void anUnknownIdEndsWithTheIdErrorAndNoResult() {
        AppSettings.getInstance(app).setLanguage(VIDEO_ID);
        MainPagerActivity main = openTabs();
        LinearLayout tracks = openConfig(main);
        MainLooper.waitFor(() -> tracks.getChildCount() == 2, 20);
        TextView id = main.findViewById(R.id.txt_video_url);
        id.setText("v_unknown");
        main.findViewById(R.id.send_id).performClick();
        MainLooper.waitFor(() -> id.getError() != null, 20);
        assertEquals(app.getString(R.string.error_video_id), id.getError().toString());
        assertEquals("v_unknown", AppSettings.getInstance(app).getRemoteHost());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_test);
        idle();
        run(main);
        assertEquals(0, stored().length);
    }

    /** The saved iQIYI results, read off the main thread as Room asks. */
    private MeasurementSummary[] stored() {
        try {
            return READER.submit(() -> AppDatabase.getInstance(app).getMeasurementDao()
                    .queryMeasurements(new String[]{"FG", "BG"}, TestHistoryType.IQIYI.getActionType(), false)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The iQIYI tabs in the main screen's frame, as the media page hosts the other tests. */
    private MainPagerActivity openTabs() {
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new IqiyiTabsFragment()).commit();
        idle();
        return main;
    }

    private LinearLayout openConfig(MainPagerActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        idle();
        return main.findViewById(R.id.video_track_list_view);
    }

    /** Starts the test and waits for it to end. */
    private void run(MainPagerActivity main) {
        Button start = main.findViewById(R.id.btn_start_stop);
        start.performClick();
        assertEquals(app.getString(R.string.stop), start.getText().toString());
        MainLooper.waitFor(() -> start.getText().toString().equals(app.getString(R.string.start)), 60);
    }
}
