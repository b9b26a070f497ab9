package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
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

import facebook.FacebookStandIn;
import video.VideoServerStandIn;

/** The Facebook test and config tabs of the media page, on the Facebook stand-in's video. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private static final String REAL_SERVICES = "robolectric.bindRealServices";
    private static final ExecutorService READER = Executors.newSingleThreadExecutor();
    private static final String VIDEO_ID = "10150000000000001";

    private Application app;
    private FacebookStandIn server;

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
        // the licence that lists the Facebook test on the media page
        AppPreferences.getInstance(app).setLicenseFlags("{\"mediaFacebookExoplayerFlag\":true}");
        System.setProperty(REAL_SERVICES, "true");
        server = new FacebookStandIn(0);
        server.addVideo(VIDEO_ID, "A walk & a talk", false);
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("facebook_video_page_url", server.getPageUrl()).commit();
        DeviceDecoders.register();
    }

    @After
    public void tearDown() {
        System.clearProperty(REAL_SERVICES);
        server.stop();
    }

    @Test
    public void theSdClipPlaysToItsEndAndTheHistoryShowsIt() {
        MainPagerActivity main = runTest(VIDEO_ID);
        MainLooper.waitFor(() -> stored().length == 1, 20);
        MediaSummary saved = stored()[0].getMediaSummary();
        assertTrue(saved.getPrebufferTime() > 0);
        assertEquals(VideoServerStandIn.AUDIO_CODECS, saved.getAudioCodec());
        assertEquals("A walk & a talk", ((TextView) main.findViewById(R.id.video_id)).getText().toString());
        assertEquals(saved.getPrebufferTime() + " ms", ((TextView) main.findViewById(R.id.res_prebuffer_time)).getText().toString());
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
    }

    /** An id the page server doesn't know: the test ends without a result, the config tab shows error_video_id. */
    @Test
    public void anUnknownIdEndsWithoutAResultAndWithErrorVideoId() {
        MainPagerActivity main = runTest("10150000000000002");
        assertEquals(0, stored().length);

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        idle();
        EditText id = main.findViewById(R.id.txt_video_url);
        MainLooper.waitFor(() -> id.getError() != null, 20);
        assertEquals(app.getString(R.string.error_video_id), id.getError().toString());
    }

    /** The config tab offers SD and HD, HD checked, and saves SD when SD is picked. */
    @Test
    public void theConfigTabListsTheSourcesAndSavesTheChoice() {
        MainPagerActivity main = openFacebook(VIDEO_ID);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_config);
        idle();
        LinearLayout tracks = main.findViewById(R.id.video_track_list_view);
        MainLooper.waitFor(() -> tracks.getChildCount() == 2, 20);
        CheckedTextView sd = (CheckedTextView) tracks.getChildAt(0);
        assertEquals("SD", sd.getText().toString());
        assertTrue(((CheckedTextView) tracks.getChildAt(1)).isChecked());
        sd.performClick();
        assertEquals("SD", ((MyApplication) app).getAppConfig().getNetworkOperator());
    }

    private MeasurementSummary[] stored() {
        try {
            return READER.submit(() -> AppDatabase.getInstance(app).getMeasurementDao()
                    .queryMeasurements(new String[]{"FG", "BG"}, TestHistoryType.FACEBOOK.getActionType(), false)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the Facebook tabs from the main screen's media page, with this video id stored. */
    private MainPagerActivity openFacebook(String videoId) {
        ((MyApplication) app).getAppConfig().setAuthToken(videoId);
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        shadowOf(main).clickMenuItem(R.id.page_media);
        shadowOf(Looper.getMainLooper()).idle();
        ListView tests = main.findViewById(R.id.list_view_menu);
        for (int row = 0; row < tests.getCount(); row++) {
            if (app.getString(R.string.facebook_item_title).equals(((Map<?, ?>) tests.getItemAtPosition(row)).get("listview_title").toString())) {
                shadowOf(tests).performItemClick(row);
            }
        }
        idle();
        return main;
    }

    /** Runs the test tab to its end. */
    private MainPagerActivity runTest(String videoId) {
        MainPagerActivity main = openFacebook(videoId);
        Button start = main.findViewById(R.id.btn_start_stop);
        start.performClick();
        assertEquals(app.getString(R.string.stop), start.getText().toString());
        MainLooper.waitFor(() -> start.getText().toString().equals(app.getString(R.string.start)), 60);
        return main;
    }
}
