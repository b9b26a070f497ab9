/*
 * Takes campaigns from their JSON through triggered execution under Robolectric.
 * TestCampaignScheduler stores each campaign, and the triggering receiver is called directly. The
 * test then binds to the started TestCampaignExecutorService and calls onStartCommand itself,
 * doing the system's part. Web actions are played through WebEngine, which finishes the page load
 * and answers the timing scripts, while traceroute actions ping the loopback address. Outcomes are
 * read from stored measurement summaries, the campaign row's progress line, the details screen,
 * the notification and the log. Work spans io, worker and main threads, so database reads go
 * through a single-thread executor and every wait uses MainLooper.waitFor with the same limit of
 * 45.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import static com.ericsson.mbbmeasurement.fragments.webfragments.WebEngine.finishingPages;
import static com.ericsson.mbbmeasurement.fragments.webfragments.WebEngine.loadPage;
import static com.ericsson.mbbmeasurement.fragments.webfragments.WebEngine.timing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.TestCampaignDetailsActivity;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.fragments.CampaignPage;
import com.ericsson.mbbmeasurement.fragments.video.MediaPage;
import com.ericsson.mbbmeasurement.service.WebService;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A campaign from its JSON to its triggered execution: each action runs through its own
 * measurement service. The traceroute pings this machine's loopback; the web page comes from an
 * HTTP server here, with the browser engine's part played through Robolectric's WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class TestCampaignExecutorTest {

    private static final String TRACEROUTE = "{\"actionName\":\"TracerouteAction\",\"actionId\":1,\"timeout\":60,"
            + "\"measurementServer\":\"127.0.0.1\",\"customMeasurementServer\":\"\",\"customMeasurementServerEnabled\":false,\"tracerouteHops\":\"1\"}";

    /**
     * A single thread shared by every test, so Room reads stay off the main thread.
     */
    private static final ExecutorService READER = Executors.newSingleThreadExecutor();

    private Application app;
    private ActivityController<MainPagerActivity> main;
    private HttpServer server;
    /**
     * Full address of /a. It serves as each web action's url and as the url loadPage waits for the
     * WebView to load.
     */
    private String page;

    @Before
    public void activated() throws Exception {
        // MediaPage.activate gives back the application it prepared, and tearDown pairs it with
        // MediaPage.release.
        app = MediaPage.activate();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a", exchange -> {
            // The Content-Length of 1000 matches the 1000 zero bytes written next.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.close();
        });
        server.start();
        page = "http://127.0.0.1:" + server.getAddress().getPort() + "/a";
    }

    @After
    public void tearDown() {
        // Only campaignPage sets main, so a test that never opens the list leaves it null here.
        if (main != null) {
            main.destroy();
        }
        server.stop(0);
        MediaPage.release();
    }

    @Test
    public void aTriggeredExecutionRunsEachActionThroughItsServiceAndTheListFollowsIt() {
        // Campaign 7 holds traceroute id 1 and web actions 2 and 3, with technology any and
        // roaming allowed.
        String seven = campaign(7, "any", true, TRACEROUTE + "," + webAction(2) + "," + webAction(3));
        store(seven);
        RecyclerView list = campaignPage();
        // Stores 7 and 41 together in one list. store waits only on 7, the first id, so the extra
        // wait on 41 makes sure the second campaign is also stored.
        store(seven + "," + campaign(41, "any", true, TRACEROUTE));
        waitFor(() -> stored(41) != null);
        TestCampaignExecutorService executor = trigger(7);
        // another campaign's details screen, left with Home, still follows the executor
        ActivityController<TestCampaignDetailsActivity> other = Robolectric.buildActivity(TestCampaignDetailsActivity.class,
                new Intent(app, TestCampaignDetailsActivity.class).putExtra(TestCampaignDetailsActivity.EXTRA_TEST_CAMPAIGN_ID, 41)).setup();
        // Once the details screen has loaded campaign 41, pausing and stopping it matches leaving
        // with Home: the activity stays alive in the background.
        waitFor(() -> other.get().getCampaignConfiguration() != null);
        other.pause().stop();

        // the two web actions run first, each named while it runs
        for (int action = 1; action <= 2; action++) {
            String running = "Progress : " + action + "/3 - " + app.getString(R.string.web_via_w3c_title);
            waitFor(() -> progress(list).getText().toString().equals(running));
            // Each web action gets its own WebService, so the service is looked up again on every
            // pass.
            WebService web = waitForService(executor, WebService.class);
            // Worked timing: DNS ends 10 ms after the navigation start, connect at 50, first byte
            // at 100, last byte at 200, domInteractive at 600, loadEventStart at 690 and
            // loadEventEnd at 700. The resource list is empty.
            loadPage(finishingPages(web.getWebView()), page, timing(10, 50, 100, 200, 700), "[]");
        }
        // The traceroute then runs with no help from the test, so the test only waits for the
        // executor to stop and the progress line to hide.
        waitFor(() -> !TestCampaignExecutorService.isRunning());
        waitFor(() -> progress(list).getVisibility() == View.GONE);

        // each service saves its result in the background
        waitFor(() -> MediaPage.stored(app, TestHistoryType.TRACEROUTE).length + MediaPage.stored(app, TestHistoryType.WEB).length == 3);
        MeasurementSummary traceroute = MediaPage.stored(app, TestHistoryType.TRACEROUTE)[0];
        // Every summary carries the campaign id as the string "7", and the traceroute also carries
        // its action id 1.
        assertEquals("7", traceroute.getBgMeasId());
        assertEquals(Long.valueOf(1), traceroute.getTcActionId());
        MeasurementSummary webResult = MediaPage.stored(app, TestHistoryType.WEB)[0];
        assertEquals("7", webResult.getBgMeasId());
        assertEquals("Campaign 7", webResult.getTestCampaignName());
        // The campaign's last executed time is written after the run, so it is read back through
        // the worker thread.
        waitFor(() -> stored(7).getLastExecutedTime() != null);
        // wakeLock is a static field and has to be released by the end of the run.
        assertFalse(TestCampaignExecutorService.wakeLock.isHeld());
    }

    @Test
    public void theDetailsSkipEndsTheExecutionWithItsCurrentAction() {
        // Campaign 8 places the web action before the traceroute, so the skip lands while the web
        // action runs.
        store(campaign(8, "any", true, webAction(2) + "," + TRACEROUTE));
        TestCampaignExecutorService executor = trigger(8);
        // Waiting for the bound WebService puts the skip in the middle of that action.
        WebService web = waitForService(executor, WebService.class);

        TestCampaignDetailsActivity details = Robolectric.buildActivity(TestCampaignDetailsActivity.class,
                new Intent(app, TestCampaignDetailsActivity.class).putExtra(TestCampaignDetailsActivity.EXTRA_TEST_CAMPAIGN_ID, 8)).setup().get();
        Button skip = details.findViewById(R.id.btn_start_stop);
        // The click waits until the start/stop button shows the skip text.
        waitFor(() -> skip.getText().toString().equals(app.getString(R.string.test_campaign_buttton_skip)));
        skip.performClick();
        MainLooper.idle();

        // actionSkipped is private to the web service and is read by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(web, "actionSkipped"));
        assertFalse(TestCampaignExecutorService.isRunning());
        // No notification remains under id 2016, the id whose first action the loop-mode test
        // sends to skip.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2016));
        // Nothing is stored: the web action was skipped and the traceroute never started.
        assertEquals(0, MediaPage.stored(app, TestHistoryType.WEB).length);
        assertEquals(0, MediaPage.stored(app, TestHistoryType.TRACEROUTE).length);
    }

    @Test
    public void aLoopModeCampaignRunsItsActionsAgainUntilSkipped() throws Exception {
        // campaign() always writes loopMode false, so the string is edited here to switch loop
        // mode on.
        store(campaign(11, "any", true, TRACEROUTE).replace("\"loopMode\":false", "\"loopMode\":true"));
        RecyclerView list = campaignPage();
        trigger(11);
        // the details follow the run too; at each round's end its action index starts again at 0
        Robolectric.buildActivity(TestCampaignDetailsActivity.class,
                new Intent(app, TestCampaignDetailsActivity.class).putExtra(TestCampaignDetailsActivity.EXTRA_TEST_CAMPAIGN_ID, 11)).setup();
        waitFor(() -> progress(list).getText().toString().equals(app.getString(R.string.periodic_time_left_hours, 0, 9)));
        // Two stored traceroute results mean the single action ran twice, so a second round began.
        waitFor(() -> MediaPage.stored(app, TestHistoryType.TRACEROUTE).length >= 2);
        assertTrue(TestCampaignExecutorService.isRunning());

        // Sends the PendingIntent of the notification's first action, the same one the skip test
        // expects to be gone after a skip.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2016).actions[0].actionIntent.send();
        MainLooper.idle();
        assertFalse(TestCampaignExecutorService.isRunning());
    }

    @Test
    public void aLoopModeCampaignWithoutActionsEndsAtOnce() {
        // Loop mode with an empty action list still has to end by itself.
        store(campaign(12, "any", true, "").replace("\"loopMode\":false", "\"loopMode\":true"));
        trigger(12);
        waitFor(() -> !TestCampaignExecutorService.isRunning());
    }

    @Test
    public void anExecutionOutsideItsTechnologyOrRoamingEndsBeforeAnyAction() {
        // A wifi-only campaign is expected to end before any action and log code 704 under the
        // TEST CAMPAIGN tag.
        store(campaign(9, "wifi", true, TRACEROUTE));
        trigger(9);
        waitFor(() -> !TestCampaignExecutorService.isRunning());
        assertTrue(logged("Campaign 9 not executed: 704"));

        // With roaming switched on and executeInRoaming false, campaign 10 is expected to log code
        // 709 instead.
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        store(campaign(10, "any", false, TRACEROUTE));
        trigger(10);
        waitFor(() -> !TestCampaignExecutorService.isRunning());
        assertTrue(logged("Campaign 10 not executed: 709"));
        // Neither campaign stored a traceroute result.
        assertEquals(0, MediaPage.stored(app, TestHistoryType.TRACEROUTE).length);
    }

    private String webAction(int id) {
        // A web action of type web_w3c pointing at the local server's /a.
        return "{\"actionName\":\"WebAction\",\"actionId\":" + id + ",\"timeout\":60,\"type\":\"web_w3c\",\"url\":\"" + page + "\"}";
    }

    /** A campaign as the account's configuration lists it, running all day from yesterday to tomorrow. */
    private static String campaign(int id, String technology, boolean roaming, String actions) {
        // Formats in the default time zone, matching the times that are compared against the
        // clock.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // Dates run from yesterday to tomorrow and times from 00:00:00 to 23:59:59, so now falls
        // inside the window at any hour. The actions argument is placed in the array as given, and
        // may be empty.
        return "{\"testCampaignId\":" + id + ",\"name\":\"Campaign " + id + "\",\"startTime\":\"00:00:00\",\"endTime\":\"23:59:59\","
                + "\"loopMode\":false,\"jsonVersion\":\"1\",\"technology\":\"" + technology + "\",\"executeInRoaming\":" + roaming + ","
                + "\"waitTimeout\":0,\"recurrenceExpression\":[\"0 0 * * * *\"],"
                + "\"startDate\":\"" + day.format(new Date(now - 86400000L)) + " 00:00:00\","
                + "\"endDate\":\"" + day.format(new Date(now + 86400000L)) + " 23:59:59\","
                + "\"recurrenceType\":\"daily\",\"recurrencePeriodicity\":\"every hour\",\"activationCode\":\"\",\"enabled\":true,"
                + "\"actions\":[" + actions + "]}";
    }

    /** The campaign list handed on from the account's configuration, stored by the scheduler. */
    private void store(String campaign) {
        // updateCampaigns takes a JSON array, so the brackets turn one campaign, or two joined by
        // a comma, into a list.
        new TestCampaignScheduler(app).updateCampaigns("[" + campaign + "]");
        // The id sits between the first colon and the first comma: "{\"testCampaignId\":7,..."
        // gives 7. For two joined campaigns this is the first one's id.
        int id = Integer.parseInt(campaign.substring(campaign.indexOf(':') + 1, campaign.indexOf(',')));
        waitFor(() -> stored(id) != null);
    }

    /** The execution's alarm goes off now: the receiver starts the executor, as the system would run it. */
    private TestCampaignExecutorService trigger(int id) {
        long now = System.currentTimeMillis();
        // An execution window from now to ten minutes (600000 ms) later, with the campaign id
        // under the wait service's extra.
        Intent alarm = new Intent(app, TestCampaignTriggeringBroadcastReceiver.class)
                .putExtra(AbstractWaitService.ID_EXTRA, id)
                .putExtra("TEST_CAMPAIGN_EXECUTION_START_TIME", now)
                .putExtra("TEST_CAMPAIGN_EXECUTION_END_TIME", now + 600000L);
        new TestCampaignTriggeringBroadcastReceiver().onReceive(app, alarm);
        Intent started = null;
        // Drains the queue of recorded service starts and keeps the last one aimed at the
        // executor.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(TestCampaignExecutorService.class.getName())) {
                started = next;
            }
        }
        assertNotNull(started);
        // the system's part: the started service is the one the screens bind to
        IBinder[] binder = new IBinder[1];
        app.bindService(started, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling delivers onServiceConnected, which fills binder[0].
        MainLooper.idle();
        // The binder is an inner class of the executor, so the enclosing service instance is read
        // from it by reflection.
        TestCampaignExecutorService executor = ReflectionHelpers.getField(binder[0], "this$0");
        // The shadow only records the start, so onStartCommand is called here by hand with the
        // same intent and start id 1.
        executor.onStartCommand(started, 0, 1);
        return executor;
    }

    /** The service of the executor's current action, once it is bound. */
    private static <T> T waitForService(TestCampaignExecutorService executor, Class<T> type) {
        waitFor(() -> {
            // actionBinder is null or holds the previous action's service between actions. The
            // wait ends only when it holds an instance of the asked type.
            ServiceBinder binder = ReflectionHelpers.getField(executor, "actionBinder");
            return binder != null && type.isInstance(binder.service);
        });
        ServiceBinder binder = ReflectionHelpers.getField(executor, "actionBinder");
        return type.cast(binder.service);
    }

    /** The stored campaign, read off the main thread as Room asks. */
    private TestCampaignConfiguration stored(int id) {
        try {
            // Opens a new MeasurementDatabase for each read and blocks until the worker returns. A
            // failure becomes an AssertionError, so lambdas can call this without declaring
            // checked exceptions.
            return READER.submit(() -> new MeasurementDatabase(app).getCampaign(id)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen's campaign page, as the campaign notification opens it. */
    private RecyclerView campaignPage() {
        // The "campaigns" extra opens the main screen on its campaign page.
        main = Robolectric.buildActivity(MainPagerActivity.class, new Intent(app, MainPagerActivity.class).putExtra("campaigns", true)).setup();
        return CampaignPage.list(main.get());
    }

    /** The campaign row's progress line, as the list shows it now. */
    private static TextView progress(RecyclerView list) {
        // Reads the summary view of the first child row the list shows.
        return list.getChildAt(0).findViewById(R.id.summary);
    }

    private static boolean logged(String message) {
        // Matches only the exact message under the TEST CAMPAIGN tag.
        return ShadowLog.getLogsForTag("TEST CAMPAIGN").stream().anyMatch(item -> item.msg.equals(message));
    }

    /** The campaign loads on an io thread and the trace pings on a worker; results come back through the main looper. */
    private static void waitFor(BooleanSupplier check) {
        MainLooper.waitFor(check, 45);
    }
}
