/*
 * Checks how a campaign list becomes stored campaigns and exact alarms to
 * TestCampaignTriggeringBroadcastReceiver. A list arrives in one of three ways: from settingPrefs
 * through TestCampaignUpdaterReceiver, directly through updateCampaigns, or from storage again
 * after a boot broadcast. runStartedServices then runs the services the app started, doing the
 * system's part, until the expected alarms exist. Alarms are read from the shadow AlarmManager,
 * filtered by the receiver class in their saved intent and sorted by trigger time. Expected times
 * come from day(), which counts from today's local calendar. Database reads go through one worker
 * thread, and a test that pins Joda's clock has it returned to system time in tearDown.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.TracerouteAction;
import com.ericsson.mbbmeasurement.testcampaign.model.WebAction;

import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Campaigns as the account's configuration brings them: stored, armed as exact alarms, re-armed after a boot, started now. */
@RunWith(RobolectricTestRunner.class)
public class TestCampaignSchedulerTest {

    /**
     * Traceroute action id 1, aimed at loopback with a hop limit of 30.
     */
    private static final String TRACEROUTE = "{\"actionId\":1,\"actionName\":\"TracerouteAction\",\"timeout\":60,\"measurementServer\":\"127.0.0.1\","
            + "\"customMeasurementServer\":\"\",\"customMeasurementServerEnabled\":false,\"tracerouteHops\":\"30\"}";
    /**
     * Web action id 2. Stored actions come back with it ahead of the traceroute.
     */
    private static final String WEB = "{\"actionId\":2,\"actionName\":\"WebAction\",\"timeout\":60,\"url\":\"http://127.0.0.1/\",\"type\":\"web_w3c\"}";

    private static final ExecutorService READER = Executors.newSingleThreadExecutor();

    private Application app;
    private MeasurementDatabase database;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the database before a new MeasurementDatabase is opened, so every test starts
        // with no campaigns.
        MeasurementDatabaseTest.resetDatabase(app);
        database = new MeasurementDatabase(app);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        // Returns Joda time to the system clock after startNowArmsTheRunningExecutionOfA1230Start
        // pins it.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void theUpdateAlarmStoresTheAccountsCampaignsAndArmsTheirExecutions() throws Exception {
        // the account's configuration as the last fetch from the account backend left it
        app.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit().putString("test_campaigns", new JSONObject()
                .put("name", "test_campaigns").put("value", campaign(7, "08:00:00", "09:00:00", TRACEROUTE + "," + WEB)).toString()).commit();

        // The receiver starts services but does not run them, so the helper on the next line does
        // that.
        app.sendBroadcast(new Intent(app, TestCampaignUpdaterReceiver.class));
        // The campaign runs daily from tomorrow 00:00 to the day after next 00:00, which gives two
        // executions at 08:00 and so two alarms.
        runStartedServices(() -> alarmsTo(TestCampaignTriggeringBroadcastReceiver.class).size() == 2);

        TestCampaignConfiguration stored = worker(database::getAllCampaigns).get(0);
        assertEquals(7, stored.getTestCampaignId());
        // The stored order is web first and traceroute second, the reverse of the JSON order.
        assertTrue(stored.getActions().get(0) instanceof WebAction);
        assertEquals("127.0.0.1", ((TracerouteAction) stored.getActions().get(1)).getMeasurementServer());
        // Hour 8 comes from the start time "08:00:00".
        assertArmed(7, 8);
        assertUpdateAlarm();
    }

    @Test
    public void aChangedCampaignLosesItsOldAlarmsAndKeepsItsEnabledFlag() throws Exception {
        new TestCampaignScheduler(app).updateCampaigns(campaign(7, "08:00:00", "09:00:00", TRACEROUTE + "," + WEB));
        runStartedServices(() -> alarmsTo(TestCampaignTriggeringBroadcastReceiver.class).size() == 2);
        List<ScheduledAlarm> old = alarmsTo(TestCampaignTriggeringBroadcastReceiver.class);
        // switched off in the campaign list
        worker(() -> {
            // The Callable has to return a value, hence the null.
            database.updateCampaignFlag(7, false);
            return null;
        });

        // Same id with times an hour later, so this is a change to an existing campaign.
        new TestCampaignScheduler(app).updateCampaigns(campaign(7, "09:00:00", "10:00:00", TRACEROUTE + "," + WEB));
        // The wait ends only when every earlier PendingIntent is canceled and the new start time
        // is stored.
        runStartedServices(() -> old.stream().allMatch(alarm -> shadowOf(alarm.operation).isCanceled())
                && worker(database::getAllCampaigns).stream().anyMatch(stored -> stored.getStartTime().equals("09:00:00")));

        List<TestCampaignConfiguration> stored = worker(database::getAllCampaigns);
        // Still a single row for id 7, and the false flag set above survives the update.
        assertEquals(1, stored.size());
        assertFalse(stored.get(0).isEnabled());
    }

    @Test
    public void bootRearmsTheStoredCampaignsAndTheUpdateAlarm() throws Exception {
        new TestCampaignScheduler(app).updateCampaigns(campaign(7, "08:00:00", "09:00:00", TRACEROUTE + "," + WEB));
        runStartedServices(() -> alarmsTo(TestCampaignTriggeringBroadcastReceiver.class).size() == 2);
        // a restart drops every alarm and its pending intent
        for (ScheduledAlarm alarm : alarmsTo(TestCampaignTriggeringBroadcastReceiver.class)) {
            // Both the alarm and its PendingIntent are canceled, the same as after a restart, so
            // re-arming has to build new ones.
            alarms.cancel(alarm.operation);
            alarm.operation.cancel();
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // The boot broadcast is expected to re-arm the executions and the update alarm from the
        // stored campaigns.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedServices(() -> alarmsTo(TestCampaignTriggeringBroadcastReceiver.class).size() == 2
                && alarmsTo(TestCampaignUpdaterReceiver.class).size() == 1);

        assertArmed(7, 8);
        assertUpdateAlarm();
    }

    @Test
    public void anActionOfUnknownTypeSortsLastInsteadOfThrowing() throws Exception {
        // A media action with an unknown provider must not stop the campaign from being stored.
        String media = "{\"actionId\":1,\"actionName\":\"MediaAction\",\"timeout\":60,\"provider\":\"unknown\",\"videoIdUrl\":\"x\"}";
        new TestCampaignScheduler(app).updateCampaigns(campaign(7, "08:00:00", "09:00:00", media + "," + WEB));
        // Waits up to a limit of 20 until the campaign is stored.
        MainLooper.waitFor(() -> !worker(database::getAllCampaigns).isEmpty(), 20);

        TestCampaignConfiguration stored = worker(database::getAllCampaigns).get(0);
        // The unknown media action is stored after the web action even though the JSON lists it
        // first.
        assertTrue(stored.getActions().get(0) instanceof WebAction);
        assertTrue(stored.getActions().get(1) instanceof MediaAction);
    }

    @Test
    public void startNowArmsTheRunningExecutionOfA1230Start() throws Exception {
        // starts tomorrow at 12:30 and runs until 13:30 each day; the details screen's start button is pressed at 12:45
        new TestCampaignScheduler(app).updateCampaigns(campaign(9, day(1, 12, 30), day(3, 0, 0), "12:30:00", "13:30:00",
                "0 30 12 * * *", TRACEROUTE));
        MainLooper.waitFor(() -> !worker(database::getAllCampaigns).isEmpty(), 20);
        // Pins Joda's clock to 12:45 tomorrow, inside that day's execution window.
        DateTimeUtils.setCurrentMillisFixed(day(1, 12, 45));

        TestCampaignSchedulerService.scheduleActiveAlarm(app, worker(database::getAllCampaigns).get(0));

        List<ScheduledAlarm> armed = alarmsTo(TestCampaignTriggeringBroadcastReceiver.class);
        assertEquals(1, armed.size());
        // The alarm is set at the window's start, 12:30, even though it is already past, and it
        // carries the end at 13:30.
        assertEquals(day(1, 12, 30), armed.get(0).getTriggerAtMs());
        assertEquals(day(1, 13, 30), shadowOf(armed.get(0).operation).getSavedIntent().getLongExtra("TEST_CAMPAIGN_EXECUTION_END_TIME", 0));
    }

    /** The campaign's two executions, tomorrow and the day after, from the start to the end hour, as exact alarms to the triggering receiver. */
    private void assertArmed(int id, int hour) {
        List<ScheduledAlarm> armed = alarmsTo(TestCampaignTriggeringBroadcastReceiver.class);
        // Worked case for hour 8: alarm 0 fires tomorrow at 08:00 with an end of 09:00, and alarm
        // 1 does the same the day after.
        assertEquals(2, armed.size());
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(armed.get(i).operation).getSavedIntent();
            assertEquals(AlarmManager.RTC_WAKEUP, armed.get(i).getType());
            assertEquals(day(i + 1, hour, 0), armed.get(i).getTriggerAtMs());
            assertEquals(id, intent.getIntExtra(AbstractWaitService.ID_EXTRA, 0));
            assertEquals(day(i + 1, hour, 0), intent.getLongExtra("TEST_CAMPAIGN_EXECUTION_START_TIME", 0));
            assertEquals(day(i + 1, hour + 1, 0), intent.getLongExtra("TEST_CAMPAIGN_EXECUTION_END_TIME", 0));
        }
    }

    /** The next campaign update, 30 minutes (the default) from now. */
    private void assertUpdateAlarm() {
        List<ScheduledAlarm> update = alarmsTo(TestCampaignUpdaterReceiver.class);
        assertEquals(1, update.size());
        // Allows one minute of slack between the arming of the alarm and this check.
        assertEquals(System.currentTimeMillis() + 30 * 60000, update.get(0).getTriggerAtMs(), 60000);
    }

    /** A campaign list of one campaign that runs daily from tomorrow to the day after at the start hour. */
    private static String campaign(int id, String startTime, String endTime, String actions) {
        // The cron hour is the start time's first two characters: "08:00:00" gives "0 0 08 * * *".
        // The window runs from tomorrow 00:00 to the day after next 00:00.
        return campaign(id, day(1, 0, 0), day(3, 0, 0), startTime, endTime, "0 0 " + startTime.substring(0, 2) + " * * *", actions);
    }

    private static String campaign(int id, long start, long end, String startTime, String endTime, String cron, String actions) {
        // Formats in the default time zone, the same calendar that day() uses.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "[{\"testCampaignId\":" + id + ",\"name\":\"Campaign " + id + "\",\"jsonVersion\":\"1\",\"activationCode\":\"\","
                + "\"technology\":\"any\",\"recurrenceType\":\"daily\",\"recurrencePeriodicity\":\"1\",\"waitTimeout\":60,"
                + "\"startDate\":\"" + date.format(start) + "\",\"endDate\":\"" + date.format(end) + "\","
                + "\"startTime\":\"" + startTime + "\",\"endTime\":\"" + endTime + "\","
                + "\"recurrenceExpression\":[\"" + cron + "\"],\"actions\":[" + actions + "]}]";
    }

    /** The given time of day, days from today. */
    private static long day(int days, int hour, int minute) {
        // For example, day(1, 8, 0) is tomorrow at 08:00:00.000 local time. Seconds and
        // milliseconds are zeroed so the values compare exactly with alarm times.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The alarms set for this receiver, earliest first. */
    private List<ScheduledAlarm> alarmsTo(Class<?> receiver) {
        // Filters by the class name in each PendingIntent's saved intent and sorts by trigger
        // time, earliest first.
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(alarm -> receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                .sorted((a, b) -> Long.compare(a.getTriggerAtMs(), b.getTriggerAtMs()))
                .collect(Collectors.toList());
    }

    /** Runs the services that the app starts, as the system would, until the check holds. */
    private void runStartedServices(BooleanSupplier check) {
        // On every check, drains the queue of started services and builds, creates and starts each
        // one by its class name. Services those services start are picked up on a later pass.
        MainLooper.waitFor(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(service, started).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            return check.getAsBoolean();
        }, 20);
    }

    /** Reads the database off the main thread, as Room asks. */
    private static <T> T worker(Callable<T> read) {
        try {
            // Blocks on the worker's result, and any failure becomes an AssertionError.
            return READER.submit(read).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
