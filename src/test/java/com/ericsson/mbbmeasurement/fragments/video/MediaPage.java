package com.ericsson.mbbmeasurement.fragments.video;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.MenuPage;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.database.AppDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.service.accessibility.CustomAccessibilityService;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.ericsson.mbbmeasurement.video.DeviceDecoders;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A media test as a user runs it: an activated app, the main screen's media page, the saved results and their history. */
public final class MediaPage {

    /** Robolectric's own part of the system: a bound service is created and its binder handed on. */
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    private static final ExecutorService READER = Executors.newSingleThreadExecutor();

    private MediaPage() {
    }

    /** The app with an account, the terms accepted, an empty database, fresh settings, real bound services and the device decoders. */
    public static Application activate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        DeviceDecoders.register();
        return app;
    }

    /** The app's accessibility service turned on and connected, with the overlay allowed, as the prerequisites of the tests that watch another app ask. */
    static CustomAccessibilityService accessibilityOn(Application app) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CustomAccessibilityService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        CustomAccessibilityService accessibility = Robolectric.setupService(CustomAccessibilityService.class);
        ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected");
        return accessibility;
    }

    /** Undoes activate()'s system property, for the tests that come after. */
    public static void release() {
        System.clearProperty(REAL_SERVICES);
    }

    /** A new main screen with the media page's row of this title opened. */
    static MainPagerActivity open(int titleId) {
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        open(main, titleId);
        return main;
    }

    /** Opens the media page's row of this title on the given main screen. */
    static void open(MainPagerActivity main, int titleId) {
        MenuPage.open(main, R.id.page_media, titleId);
        idle();
    }

    /** Starts the open test and waits for it to end. */
    static void run(MainPagerActivity main) {
        Button start = main.findViewById(R.id.btn_start_stop);
        start.performClick();
        assertEquals(main.getString(R.string.stop), start.getText().toString());
        MainLooper.waitFor(() -> start.getText().toString().equals(main.getString(R.string.start)), 60);
    }

    /** The saved results of this type, read off the main thread as Room asks. */
    static MeasurementSummary[] stored(Application app, TestHistoryType type) {
        try {
            return READER.submit(() -> AppDatabase.getInstance(app).getMeasurementDao()
                    .queryMeasurements(new String[]{"FG", "BG"}, type.getActionType(), false)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The test's history tab, once it lists its one row. */
    static RecyclerView history(MainPagerActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_history);
        idle();
        RecyclerView list = main.findViewById(R.id.list_container);
        MainLooper.waitFor(() -> list.getChildCount() == 1, 20);
        return list;
    }

    /** The details of the history tab's one row, opened by a long click. */
    static GenericVideoHistoryDetailsActivity details(MainPagerActivity main) {
        history(main).getChildAt(0).performLongClick();
        return Robolectric.buildActivity(GenericVideoHistoryDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
