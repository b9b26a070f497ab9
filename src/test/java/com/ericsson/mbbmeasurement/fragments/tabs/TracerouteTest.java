package com.ericsson.mbbmeasurement.fragments.tabs;

import static com.ericsson.mbbmeasurement.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.android.network.common.model.ServerAddress;
import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.TracerouteHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The traceroute test from its tab, with the system's ping, to this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class TracerouteTest {

    /** Robolectric's own part of the system: a bound service is created and its binder handed on. */
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    private Application app;

    @Before
    public void activated() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
        MeasurementDatabaseTest.resetDatabase(app);
        // Cleared in tearDown after each test, so it does not affect other test classes.
        System.setProperty(REAL_SERVICES, "true");
    }

    @After
    public void tearDown() {
        System.clearProperty(REAL_SERVICES);
    }

    @Test
    public void aTraceToLoopbackListsItsHopAndTheHistoryShowsIt() {
        // the server as the traceroute settings store a choice: an address without file paths
        ServerAddress loopback = new ServerAddress();
        // Only the URL is set, so the stored choice has no file paths.
        loopback.setUrl("127.0.0.1");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.servers_addresses_selection_traceroute_key), loopback.toString()).commit();
        MainPagerActivity main = Robolectric.setupActivity(MainPagerActivity.class);
        openTest(main);

        main.findViewById(R.id.traceroute_start_stop).performClick();
        TextView status = main.findViewById(R.id.traceroute_status);
        // Done is formatted with a hop count of 1, the only hop to loopback.
        waitFor(() -> status.getText().toString().equals(app.getString(R.string.traceroute_status_done, 1)));
        ListView hops = main.findViewById(R.id.traceroute_hops);
        assertEquals(1, hops.getChildCount());
        // Each hop line begins with the hop number, two spaces, then the address.
        assertTrue(((TextView) hops.getChildAt(0)).getText().toString().startsWith("1  127.0.0.1"));

        // the result is saved in the background, as the tab reports the end
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the shared pool has no running or queued task; switching to history earlier
        // could find no saved row.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_history);
        idle();
        RecyclerView list = main.findViewById(R.id.list_container);
        // Waits for the history list to lay out its single row.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.no_hops)).getText().toString());
        float averageRtt = Float.parseFloat(((TextView) list.getChildAt(0).findViewById(R.id.average_time)).getText().toString());
        // The average must parse as a number above 0 and below 1000.
        assertTrue(averageRtt > 0 && averageRtt < 1000);

        // Robolectric records rather than starts the details activity, so it is built from the
        // recorded intent.
        list.getChildAt(0).performLongClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume.
        TracerouteHistoryDetailsActivity details = Robolectric.buildActivity(TracerouteHistoryDetailsActivity.class, open).setup().get();
        TextView hopLines = details.findViewById(R.id.hops_value);
        waitFor(() -> hopLines.getText().toString().startsWith("1  127.0.0.1"));
    }

    /** Opens the traceroute test from the main screen's network page. */
    private void openTest(MainPagerActivity main) {
        NetworkPage.open(main, R.string.traceroute_item_title);
        idle();
    }

    /** The trace runs ping on a worker thread; its results come back through the main looper. */
    private static void waitFor(BooleanSupplier check) {
        // Delegates to the shared helper, which runs main-looper work while polling the check.
        MainLooper.waitFor(check, 20);
    }
}
