/*
 * Foreground service that turns stored test campaigns into exact wake-up alarms, each of which
 * broadcasts to TestCampaignTriggeringBroadcastReceiver. Each start loads all campaigns from the
 * database on an IO thread and schedules them on the main thread. scheduleActiveAlarm is a static
 * entry point that sets an alarm for an execution already in progress. Both paths take the
 * PendingIntent request code from TestCampaignScheduler.alarmRequestCode, so the same campaign
 * execution maps to the same alarm slot.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;
import com.ericsson.mbbmeasurement.util.ForegroundNotifier;

import io.reactivex.MaybeObserver;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import org.joda.time.Interval;
import org.joda.time.base.AbstractInterval;

public class TestCampaignSchedulerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        // On O and later ForegroundNotifier puts the service in the foreground; below O an empty
        // Notification with id 1 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundNotifier.createForegroundNotification(this);
        } else {
            startForeground(1, new Notification());
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MeasurementDatabase db = new MeasurementDatabase(getApplication());
        // The database query runs on the IO scheduler and scheduleAlarms on the main thread; a
        // failure only logs and schedules nothing.
        Single.fromCallable(() -> db.getAllCampaigns())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(tcfs -> {
            scheduleAlarms(tcfs); }, throwable -> {
                    Log.d("Error", "Error (4)");
                });



        // START_STICKY asks the system to recreate the service after it is killed, and that start
        // reloads and reschedules the campaigns.
        return START_STICKY;
    }

    /**
     * This method schedules the test campaigns, spreading at most 400 alarms over all campaigns.
     *
     * @param filteredTestCampaigns the campaigns to schedule
     */
    private void scheduleAlarms(List<TestCampaignConfiguration> filteredTestCampaigns) {

        int maxAlarms = 400;


        // Splits the 400-alarm budget with integer division: 3 campaigns get 133 each, and more
        // than 400 campaigns get 0, so no alarms are set. The empty check avoids a division by
        // zero.
        int alarmsPerCampaign = maxAlarms / (filteredTestCampaigns.isEmpty() ? 1 : filteredTestCampaigns.size());



        for (TestCampaignConfiguration testCampaignConfiguration : filteredTestCampaigns) {

            // list of execution intervals
            List<Interval> executions = TestCampaignScheduler.computeExecutions((testCampaignConfiguration), new Date());

            try {

                for (int i = 0; i < executions.size() && i < alarmsPerCampaign; i++) {

                    Interval execution = executions.get(i);
                    Intent intent2 = new Intent(getApplicationContext(), TestCampaignTriggeringBroadcastReceiver.class);

                    // hasSetAlarm is true when no PendingIntent exists yet for this request code
                    // and receiver. PendingIntent matching ignores extras, so this bare intent
                    // also finds one that was built with extras.
                    boolean hasSetAlarm = (PendingIntent.getBroadcast(getApplicationContext(), TestCampaignScheduler.alarmRequestCode(testCampaignConfiguration, execution), intent2, PendingIntent.FLAG_NO_CREATE)) == null;

                    // Existing alarms and disabled campaigns are skipped, so repeated starts do
                    // not register the same execution twice.
                    if (hasSetAlarm && testCampaignConfiguration.isEnabled()) {
                        Intent intent3 = new Intent(getApplicationContext(), TestCampaignTriggeringBroadcastReceiver.class);
                        intent3.putExtra(AbstractWaitService.ID_EXTRA, testCampaignConfiguration.getTestCampaignId());
                        intent3.putExtra("TEST_CAMPAIGN_EXECUTION_START_TIME", execution.getStartMillis());
                        intent3.putExtra("TEST_CAMPAIGN_EXECUTION_END_TIME", execution.getEndMillis());

                        PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), TestCampaignScheduler.alarmRequestCode(testCampaignConfiguration, execution), intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the execution's
                        // wall-clock start time, even when the device is idle.
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, execution.getStartMillis(), operation);

                        Log.d("TEST CAMPAIGN", "Setting alarm at " + new Date(execution.getStartMillis()));
                    }

                }

            } catch(Exception e) {

                // An exception stops the rest of this campaign's executions, but the outer loop
                // goes on to the next campaign.
                e.printStackTrace();
            }
        }
    }

    /**
     * Computes executions from the campaign's start date and sets an alarm for the first interval
     * that contains the current time. That start is already past, so AlarmManager delivers the
     * alarm right away. FLAG_UPDATE_CURRENT replaces the extras of a matching alarm, and nothing
     * happens if no interval contains now.
     */
    public static void scheduleActiveAlarm(Context ctx, TestCampaignConfiguration testCampaignConfiguration) {
        // list of execution intervals
        List<Interval> executions = TestCampaignScheduler.computeExecutions((testCampaignConfiguration), testCampaignConfiguration.getStartDate());

        if (executions.size() > 0) {
            Observable.fromArray(executions.toArray(new Interval[]{}))
                    .filter(AbstractInterval::containsNow)
                    .firstElement()
                    .subscribe(new MaybeObserver<Interval>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Interval execution) {
                            if (execution != null) {
                                Intent intent2 = new Intent(ctx, TestCampaignTriggeringBroadcastReceiver.class);

                                intent2.putExtra(AbstractWaitService.ID_EXTRA, testCampaignConfiguration.getTestCampaignId());
                                intent2.putExtra("TEST_CAMPAIGN_EXECUTION_START_TIME", execution.getStartMillis());
                                intent2.putExtra("TEST_CAMPAIGN_EXECUTION_END_TIME", execution.getEndMillis());

                                PendingIntent operation = PendingIntent.getBroadcast(ctx, TestCampaignScheduler.alarmRequestCode(testCampaignConfiguration, execution), intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                                AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, execution.getStartMillis(), operation);
                            }
                       }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }

    }
}
