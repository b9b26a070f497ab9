/*
 * Keeps the stored test campaigns in step with a campaign list received as JSON, and works out the
 * time windows in which each campaign runs. updateCampaigns parses and sorts the list, then on an
 * IO thread loads the stored campaigns, carries their enabled flags over, cancels alarms and
 * deletes rows for campaigns no longer sent, inserts new ones and tells the listeners. Finally it
 * starts TestCampaignSchedulerService on the main thread. computeExecutions turns cron expressions
 * and date bounds into intervals, and alarmRequestCode turns each interval into the code of its
 * broadcast alarm.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.testcampaign.listener.CampaignListener;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.WebAction;
import com.ericsson.mbbmeasurement.testcampaign.schedule.TimeOfDayUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.springframework.scheduling.support.CronSequenceGenerator;

public class TestCampaignScheduler {

    /**
     * Shared by all instances; updateCampaigns notifies each listener here from the RxJava IO
     * thread, not the main thread.
     */
    public static List<CampaignListener> listeners = new ArrayList<>();

    MeasurementDatabase database;

    /**
     * Set by the load step of updateCampaigns and read by the later delete and insert steps, which
     * depend on running after it.
     */
    List<TestCampaignConfiguration> storedCampaigns;
    List<TestCampaignConfiguration> removedCampaigns;

    private Context context;

    public TestCampaignScheduler(Context context) {
        this.context = context;
    }

    public static void addListener(CampaignListener toAdd) {
        if (!listeners.contains(toAdd)) {
            listeners.add(toAdd);
        }
    }

    public static void removeListener(CampaignListener toRemove) {
        if (listeners.contains(toRemove)) {
            listeners.remove(toRemove);
        }
    }

    /**
     * Rebuilds each campaign's intervals from now and derives their request codes, so a pending
     * alarm is found only if it was registered for this receiver with the same code.
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, which makes the first call
     * a pure existence test; only an existing one is fetched again and cancelled.
     */
    public void cancelAlarms(final List<TestCampaignConfiguration> campaigns) {
        for (int j = 0; j < campaigns.size(); j++) {
            List<Interval> intervals = computeExecutions(campaigns.get(j), new Date());
            for (int i = 0; i < intervals.size(); i++) {
                Interval in = intervals.get(i);
                Intent intent = new Intent(context, TestCampaignTriggeringBroadcastReceiver.class);
                boolean alarmIsScheduled = (PendingIntent.getBroadcast(context, alarmRequestCode(campaigns.get(j), in),
                        intent, PendingIntent.FLAG_NO_CREATE) != null);

                if (alarmIsScheduled) {
                    Log.d("TEST CAMPAIGN", "Alarm canceled: " + new Date(in.getStartMillis()));
                    PendingIntent pe = PendingIntent.getBroadcast(context, alarmRequestCode(campaigns.get(j), in), intent, 0);
                    pe.cancel();
                } else {
                    Log.d("TEST CAMPAIGN", "Alarm is not scheduled: " + new Date(in.getStartMillis()));
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    public void updateCampaigns(String jsonCampaigns) {
        // The comparator below casts actions to MediaAction or WebAction by action name, so the
        // registered adapter must build those classes for those names; JSON dates must match
        // yyyy-MM-dd HH:mm:ss.
        final List<TestCampaignConfiguration> campaigns = new GsonBuilder()
                .registerTypeAdapter(TestCampaignActionConfiguration.class, new TestCampaignActionConfigurationAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
                .fromJson(jsonCampaigns, new TypeToken<List<TestCampaignConfiguration>>() {
                }.getType());
        for (TestCampaignConfiguration campaignTest : campaigns) {
            // Actions are ordered by ActionType order, then by action id, so the order is stable.
            // A media action is keyed by its provider and a web action by its type. Other known
            // actions are keyed by their ActionType value. A name, provider or type that ActionType
            // does not know has no order and sorts after the known ones.
            Collections.sort(campaignTest.getActions(), (a1, a2) -> {
                String mimeA1 = "";
                String mimeA2 = "";

                String typeA1 = "";
                String typeA2 = "";

                if (a1.getActionName().equals("MediaAction"))
                    mimeA1 = ((MediaAction) a1).getProvider();
                if (a2.getActionName().equals("MediaAction"))
                    mimeA2 = ((MediaAction) a2).getProvider();

                if (a1.getActionName().equals("WebAction"))
                    mimeA1 = ((WebAction) a1).getType();
                if (a2.getActionName().equals("WebAction"))
                    mimeA2 = ((WebAction) a2).getType();

                // Media and web actions are ordered by their provider or type
                typeA1 = mimeA1;
                typeA2 = mimeA2;

                if (a1.getActionName().equals("OoklaAction"))
                    typeA1 = TestCampaignActionConfiguration.ActionType.OOKLA.getValue();
                if (a2.getActionName().equals("OoklaAction"))
                    typeA2 = TestCampaignActionConfiguration.ActionType.OOKLA.getValue();

                if (a1.getActionName().equals("NetworkAction"))
                    typeA1 = TestCampaignActionConfiguration.ActionType.NETWORK_TEST.getValue();
                if (a2.getActionName().equals("NetworkAction"))
                    typeA2 = TestCampaignActionConfiguration.ActionType.NETWORK_TEST.getValue();

                if (a1.getActionName().equals("CallAction"))
                    typeA1 = TestCampaignActionConfiguration.ActionType.CALL.getValue();
                if (a2.getActionName().equals("CallAction"))
                    typeA2 = TestCampaignActionConfiguration.ActionType.CALL.getValue();

                if (a1.getActionName().equals("TracerouteAction"))
                    typeA1 = TestCampaignActionConfiguration.ActionType.TRACEROUTE.getValue();
                if (a2.getActionName().equals("TracerouteAction"))
                    typeA2 = TestCampaignActionConfiguration.ActionType.TRACEROUTE.getValue();

                Integer orderA1 = TestCampaignActionConfiguration.ActionType.getOrderFromName(typeA1);
                Integer orderA2 = TestCampaignActionConfiguration.ActionType.getOrderFromName(typeA2);
                // For example, a known action with order 2 against one with an unknown key
                // compares 2 with Integer.MAX_VALUE and comes first; two actions both at order 2
                // with ids 5 and 3 put id 3 first.
                int compare = Integer.compare(orderA1 == null ? Integer.MAX_VALUE : orderA1,
                        orderA2 == null ? Integer.MAX_VALUE : orderA2);
                if (compare == 0) {
                    compare = Integer.compare(a1.getActionId(), a2.getActionId());
                }
                return compare;
            });
        }


        database = new MeasurementDatabase((MyApplication) context.getApplicationContext());

        // Copies each stored enabled flag onto the incoming campaign with the same id so the value
        // kept on the device survives the update, then cancels alarms of stored campaigns that no
        // incoming one equals.
        @SuppressLint("CheckResult") Completable loadTask = Completable.fromAction(() -> {
            storedCampaigns = database.getAllCampaigns();
            restoreEnabledState(campaigns, storedCampaigns);
            removedCampaigns = difference(campaigns, storedCampaigns);
            cancelAlarms(removedCampaigns);
        });

        Completable updateRemovedTask = Completable.fromAction(() -> {
            TestCampaignConfiguration[] array = removedCampaigns.toArray(new TestCampaignConfiguration[0]);
            database.deleteCampaigns(array);
        });

        // Inserts only campaigns that storedCampaigns does not contain under
        // TestCampaignConfiguration.equals; listeners then receive the whole incoming list.
        Completable updateNewTask = Completable.fromAction(() -> {
            for (TestCampaignConfiguration campaign : campaigns) {
                if (!storedCampaigns.contains(campaign)) {
                    database.insertCampaign(campaign);
                }
            }
            for (CampaignListener listener : TestCampaignScheduler.listeners) {
                listener.onCampaignsLoaded(campaigns);
            }
        });

        // andThen runs the three steps in order, as the shared fields need. The service starts
        // only if all three finish; an exception in any step ends the chain, skips the start and
        // is only logged.
        loadTask.andThen(updateRemovedTask).andThen(updateNewTask)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            Intent intent = new Intent(context, TestCampaignSchedulerService.class);
            context.startService(intent);
        }, throwable -> Log.d("Error", "Error (2)"));
    }

    /**
     * Each incoming campaign takes the flag of the first stored campaign with the same id; one
     * with no match keeps the flag parsed from JSON.
     */
    private void restoreEnabledState(List<TestCampaignConfiguration> campaigns,
                                     List<TestCampaignConfiguration> storedCampaigns) {
        for (int i = 0; i < campaigns.size(); i++) {
            TestCampaignConfiguration campaignConfiguration = campaigns.get(i);
            for (int j = 0; j < storedCampaigns.size(); j++) {
                if (campaignConfiguration.getTestCampaignId() == storedCampaigns.get(j).getTestCampaignId()) {
                    campaignConfiguration.setEnabled(storedCampaigns.get(j).isEnabled());
                    break;
                }
            }
        }
    }

    /**
     * Returns a new list of stored campaigns equal to none of the incoming ones; whether an edited
     * campaign with the same id counts as removed depends on TestCampaignConfiguration.equals.
     */
    private ArrayList<TestCampaignConfiguration> difference(List<TestCampaignConfiguration> campaigns,
                                                            List<TestCampaignConfiguration> storedCampaigns) {
        ArrayList<TestCampaignConfiguration> removed = new ArrayList<>(storedCampaigns);
        removed.removeAll(campaigns);
        return removed;
    }

    /**
     * Writes the campaign id followed by the start in epoch milliseconds as one decimal number,
     * then casts it to int, keeping its low 32 bits; id 7 and start 1700000000000 give the long
     * 71700000000000 before the cast. Code that registers an alarm must derive the code the same
     * way for cancelAlarms to find it.
     */
    public static int alarmRequestCode(TestCampaignConfiguration campaign, Interval in) {
        return (int) Long.parseLong(campaign.getTestCampaignId() +
                Long.toString(in.getStartMillis()));
    }

    /**
     * Intervals from all of the campaign's cron expressions are appended to one list, unsorted and
     * unmerged.
     */
    public static List<Interval> computeExecutions(TestCampaignConfiguration campaign, Date startingNow) {
        List<Interval> intervals = new ArrayList<>();

        for (String reccurence : campaign.getRecurrenceExpression()) {
            // A malformed expression makes this constructor throw IllegalArgumentException, which
            // is not caught here.
            CronSequenceGenerator generator = new CronSequenceGenerator(reccurence);

            Log.d("TEST CAMPAIGN", "List of executions");

            Date firstExecutionDate = generator.next(startingNow);
            SimpleDateFormat formatStart = new SimpleDateFormat("HH:mm:ss");
            DateTime start = null;
            try {
                // Only the hour and minute are used; if parsing fails, the start date keeps its
                // own time of day.
                start = new DateTime(formatStart.parse(campaign.getStartTime()));
            } catch (ParseException e) {
                Log.e("TEST CAMPAIGN", "List of Executions", e);
            }
            Calendar startingFrom = Calendar.getInstance();
            startingFrom.setTime(campaign.getStartDate());
            if (start != null) {
                // Sets the start time's hours and minutes as the start date's time of day.
                startingFrom.set(Calendar.HOUR_OF_DAY, start.getHourOfDay());
                startingFrom.set(Calendar.MINUTE, start.getMinuteOfHour());
            }
            // Only when startingNow equals the start date at the start time's hour and minute does
            // the first candidate become getStartDate itself instead of the next fire after now.
            if (startingNow.equals(startingFrom.getTime())) {
                firstExecutionDate = campaign.getStartDate();
            }
            Date start_r = firstExecutionDate;
            do {
                try {
                    Date nonUpdateable = generator.next(start_r);
                    Date end = campaign.getEndDate();
                    Date endTime = TimeOfDayUtils.applyTimeOfDay(start_r, campaign.getEndTime());
                    // The window ends at the earliest of the next fire, the end date and the
                    // end-time value for start_r; with the next fire at 10:00, the end date a week
                    // away and that value at 10:30, it ends at 10:00.
                    Date effective_stop = new Date(Math.min(nonUpdateable.getTime(), Math.min(end.getTime(), endTime.getTime())));
                    boolean cond = false;
                    // A fire at or after its own stop gets its stop moved to the next fire and is
                    // marked so no window is added for it.
                    if (start_r.equals(effective_stop) || start_r.after(effective_stop)) {
                        nonUpdateable = generator.next(effective_stop);
                        effective_stop = nonUpdateable;
                        cond = true;
                    }
                    Date next = generator.next(start_r);
                    // Kept only if not skipped above, its start is not before the start-time value
                    // for the stop's date, and the following fire is after the start date at its
                    // start time.
                    if (!cond && !start_r.before(TimeOfDayUtils.applyTimeOfDay(effective_stop, campaign.getStartTime()))
                            && next.getTime() > TimeOfDayUtils.applyTimeOfDay(campaign.getStartDate(), campaign.getStartTime()).getTime()) {
                        Log.d("TEST CAMPAIGN", "Execution at: " + start_r + " until " + effective_stop);
                        intervals.add(new Interval(start_r.getTime(), effective_stop.getTime()));
                    }
                    // Any exception ends the loop for this expression but keeps the windows
                    // already found.
                    start_r = next;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            } while (start_r.before(campaign.getEndDate()));
            Log.d("TEST CAMPAIGN", "Total executions: " + intervals.size());
        }
        return intervals;
    }
}
