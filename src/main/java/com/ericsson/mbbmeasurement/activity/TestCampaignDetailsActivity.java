/*
 * Shows one test campaign as detail fields, an expandable list of its actions grouped by media
 * provider or action class, and a start/skip button. The campaign is loaded by the id from the
 * launching intent on each resume, on the io scheduler, and showCampaign renders it on the main
 * thread and computes buttonState. The activity binds to the executor service for the running
 * campaign, the current action index and skipping. It registers as a listener with the scheduler
 * and the executor; their callbacks move the running marker, count progress and reload. Finished
 * markers map action ids to measurement ids, minus measurements older than the campaign's last
 * execution.
 */
package com.ericsson.mbbmeasurement.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.x.CampaignAdapter;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.TcActionRef;
import com.ericsson.mbbmeasurement.service.accessibility.CustomAccessibilityService;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignExecutorService;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignScheduler;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignSchedulerService;
import com.ericsson.mbbmeasurement.testcampaign.listener.CampaignListener;
import com.ericsson.mbbmeasurement.testcampaign.listener.ItemListener;
import com.ericsson.mbbmeasurement.testcampaign.model.CallAction;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.NetworkAction;
import com.ericsson.mbbmeasurement.testcampaign.model.OoklaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.TracerouteAction;
import com.ericsson.mbbmeasurement.testcampaign.model.WebAction;
import com.ericsson.mbbmeasurement.util.TestCampaignNotifier;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TestCampaignDetailsActivity extends AppCompatActivity implements ItemListener, CampaignListener {

    private static final String TAG = "TC details";
    /**
     * Values held in buttonState. The click handler has cases only for start and skip, so with the
     * disabled value a click does nothing.
     */
    private static final int BUTTON_STATE_START = 0;
    private static final int BUTTON_STATE_SKIP = 1;
    private static final int BUTTON_STATE_DISABLED = 3;
    public static final String EXTRA_TEST_CAMPAIGN_ID = "TEST_CAMPAIGN_ID";

    /**
     * button state: 0 - start (campaign can be started now), 1 - skip (campaign is running),
     * 3 - disabled (campaign disabled or out of time)
     */
    private int buttonState = 3;
    /**
     * Stays 0 when the intent has no id extra, and becomes -1 when the extra holds no int;
     * onResume treats -1 as nothing to load.
     */
    private int campaignId;
    /**
     * Replaced by every database load. loadCampaign and onItemRemoved assign it inside their
     * callables, so it is written on an io thread before the main-thread callback reads it.
     */
    TestCampaignConfiguration campaignConfiguration;
    MeasurementDatabase database;
    /**
     * Built by groupActions: titles in the order each group is first met, and each title mapped to
     * that group's actions; both are handed to the adapter.
     */
    List<String> groupTitles;
    HashMap<String, List<TestCampaignActionConfiguration>> groupedActions;
    ExpandableListView campaignListView;
    /**
     * Created once by showCampaign and re-read from the list in resizeListView; it is null until
     * the first campaign is shown, which the service connection checks for.
     */
    CampaignAdapter adapter;
    Button startStopButton;
    /**
     * Counts action changes seen for this campaign since startCampaign reset it to 0; while it is
     * 0 after a skip, finished markers are cleared instead of reloaded.
     */
    int executedActions;
    /**
     * Set by a skip click and reset to false once updateFinishedTimes hands a filtered map to the
     * adapter; together with executedActions == 0 it selects clearing.
     */
    boolean campaignRunning;
    private CampaignServiceConnection serviceConnection;
    /**
     * Non-null only between onServiceConnected and a disconnect or unbind; updateStartButton
     * offers skip only while it is set.
     */
    private TestCampaignExecutorService.ExecutorBinder executorBinder;

    /**
     * Receives the executor binder. On connect it registers this activity as an executor listener
     * and brings the button and running marker up to date, because the campaign can load before
     * the binding completes.
     */
    private class CampaignServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            executorBinder = (TestCampaignExecutorService.ExecutorBinder) service;
            TestCampaignExecutorService.addListener(TestCampaignDetailsActivity.this);
            try {
                updateStartButton(campaignConfiguration);
                // Before showCampaign has run the adapter is null, and showCampaign sets the
                // marker itself; an index outside the action list lands in the catch below and is
                // only logged.
                if (adapter != null && TestCampaignExecutorService.isRunning()) {
                    adapter.setRunningActionId(campaignConfiguration.getActions().get(executorBinder.getCurrentActionIndex())
                            .getActionId());
                }
            } catch (Exception e) {
                Log.e(TAG, "on Service Connected", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is dropped here; the listener registration and serviceConnection
            // stay until unbindExecutorService.
            executorBinder = null;
        }
    }

    /**
     * Queries the database with this campaign's action ids and passes an action id to measurement
     * id map to updateFinishedTimes on the main thread. For actions 4 and 7 with a stored
     * reference only for 4 (measurement 101), the map is {4=101} and 7 has no entry. A failed
     * query is only logged, so the current markers stay.
     */
    private void loadFinishedMeasurements(TestCampaignConfiguration campaignConfiguration) {
        final Map<Integer, Long> finishedTimes = Collections.synchronizedMap(new HashMap<>());
        List<Long> measIds = new ArrayList<>(campaignConfiguration.getActions().size());
        for (TestCampaignActionConfiguration testCampaignActionConfiguration :
                campaignConfiguration.getActions()) {
            measIds.add((long) testCampaignActionConfiguration.getActionId());
        }

        if (database != null) {
            database.loadMeasurements(measIds)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (List<TcActionRef> tcActionRefs) -> {
                                for (TcActionRef tcActionRef : tcActionRefs) {
                                    finishedTimes.put(tcActionRef.getTcActionId(),
                                            tcActionRef.getMeasId());
                                }
                                updateFinishedTimes(finishedTimes);
                            },
                            (Throwable throwable) -> {
                                Log.d(TAG, "Could not get finished measurements.");
                            });
        }
    }

    /**
     * Used after a run ends and when a campaign is shown: after a skip with no completed action
     * the markers are wiped, the running marker is cleared with -1, finished markers are reloaded
     * and the button recomputed.
     */
    private void refreshAfterCampaign(TestCampaignConfiguration campaignConfiguration) {
        if (campaignRunning && executedActions == 0) {
            adapter.clearFinishedTimes();
        }
        adapter.setRunningActionId(-1);
        loadFinishedMeasurements(campaignConfiguration);
        updateStartButton(campaignConfiguration);
    }

    /**
     * Adds each title once, so groupTitles keeps the order in which groups are first met.
     */
    private void addGroupTitle(int stringId) {
        if (!groupTitles.contains(getString(stringId))) {
            groupTitles.add(getString(stringId));
        }
    }

    /**
     * Binds only while no binder is held and reuses an existing connection object;
     * BIND_AUTO_CREATE creates the service if needed, and the binder arrives later in
     * onServiceConnected.
     */
    private void bindExecutorService() {
        if (executorBinder == null) {
            if (serviceConnection == null) {
                serviceConnection = new CampaignServiceConnection();
            }
            Intent intent = new Intent(this, TestCampaignExecutorService.class);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Nulling serviceConnection keeps a second call from unbinding again, and a later
     * bindExecutorService then creates a fresh connection.
     */
    private void unbindExecutorService() {
        if (executorBinder != null) {
            executorBinder = null;
        }
        TestCampaignExecutorService.removeListener(this);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    public void setCampaignConfiguration(TestCampaignConfiguration campaignConfiguration) {
        this.campaignConfiguration = campaignConfiguration;
    }

    /**
     * Sets the button's colour, text, clickability and buttonState, checked in order: disabled
     * campaign, this campaign running on a bound executor (skip), now inside both the full date
     * range and today's daily window (start), otherwise out of time. E.g. start date day 1 at
     * 08:00:00 and end date day 10 at 18:00:00, for an enabled idle campaign: day 5 at 12:00 gives
     * start; day 5 at 19:00 is inside the date range but past today's window, so out of time.
     * Unparsable times are only logged, leaving the button and buttonState unchanged.
     */
    public void updateStartButton(TestCampaignConfiguration campaignConfiguration) {
        // disabled campaign - disabled button; this campaign running - skip;
        // inside the date range and the daily time window - start; otherwise out of time
        if (campaignConfiguration == null) {
            return;
        }
        // Times are stored as HH:mm:ss strings; the parsed Date supplies the hour, minute and
        // second copied onto the calendars below.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        try {
            Date startTime = sdf.parse(campaignConfiguration.getStartTime());
            Date endTime = sdf.parse(campaignConfiguration.getEndTime());
            // Full bounds: the campaign's start and end dates carrying the booked start and end
            // times.
            Calendar dateTimeStart = Calendar.getInstance();
            dateTimeStart.setTime(campaignConfiguration.getStartDate());
            dateTimeStart.set(Calendar.HOUR_OF_DAY, startTime.getHours());
            dateTimeStart.set(Calendar.MINUTE, startTime.getMinutes());
            dateTimeStart.set(Calendar.SECOND, startTime.getSeconds());
            Calendar dateTimeEnd = Calendar.getInstance();
            dateTimeEnd.setTime(campaignConfiguration.getEndDate());
            dateTimeEnd.set(Calendar.HOUR_OF_DAY, endTime.getHours());
            dateTimeEnd.set(Calendar.MINUTE, endTime.getMinutes());
            dateTimeEnd.set(Calendar.SECOND, endTime.getSeconds());

            // Today's date with the booked times; as both bounds fall on the same day, the daily
            // window is open only when the start time is earlier than the end time.
            Calendar timeStart = Calendar.getInstance();
            timeStart.set(Calendar.HOUR_OF_DAY, startTime.getHours());
            timeStart.set(Calendar.MINUTE, startTime.getMinutes());
            timeStart.set(Calendar.SECOND, startTime.getSeconds());
            Calendar timeEnd = Calendar.getInstance();
            timeEnd.set(Calendar.HOUR_OF_DAY, endTime.getHours());
            timeEnd.set(Calendar.MINUTE, endTime.getMinutes());
            timeEnd.set(Calendar.SECOND, endTime.getSeconds());

            if (startStopButton != null) {
                if (!campaignConfiguration.isEnabled()) {
                    startStopButton.setBackgroundColor(
                            getResources().getColor(R.color.Dark_theme_palette_Grey));
                    startStopButton.setText(R.string.test_campaign_buttton_disabled);
                    startStopButton.setClickable(false);
                    buttonState = BUTTON_STATE_DISABLED;
                } else if (TestCampaignExecutorService.isRunning() && executorBinder != null && executorBinder.getCurrentCampaign().getTestCampaignId() == campaignConfiguration.getTestCampaignId()) {
                    startStopButton.setBackgroundColor(
                            getResources().getColor(R.color.Dark_theme_palette_Red));
                    startStopButton.setText(R.string.test_campaign_buttton_skip);
                    startStopButton.setClickable(true);
                    buttonState = BUTTON_STATE_SKIP;

                } else // time check: start < now < end, for both date range and daily time
                    if (Calendar.getInstance().after(dateTimeStart)
                            && Calendar.getInstance().before(dateTimeEnd)
                            && new Date().after(timeStart.getTime())
                            && new Date().before(timeEnd.getTime())) {
                        startStopButton.setBackgroundColor(
                                getResources().getColor(R.color.Dark_theme_palette_Green));
                        startStopButton.setText(R.string.test_campaign_buttton_start);
                        startStopButton.setClickable(true);
                        buttonState = BUTTON_STATE_START;
                    } else {
                        startStopButton.setBackgroundColor(
                                getResources().getColor(R.color.Dark_theme_palette_Grey));
                        startStopButton.setText(R.string.test_campaign_buttton_out_of_time);
                        startStopButton.setClickable(false);
                        buttonState = BUTTON_STATE_DISABLED;
                    }
            }
        } catch (ParseException e) {
            Log.e(TAG, "update button status", e);
        }
        Log.d(TAG, "Button status changed: " + buttonState);
    }

    /**
     * Booked times are shown as HH:mm, so 08:30:00 becomes 08:30; if either fails to parse, the
     * raw strings are shown and the button update inside the try is skipped.
     */
    public void showCampaignDetails(TestCampaignConfiguration campaignConfiguration) {
        String startTime = campaignConfiguration.getStartTime();
        String endTime = campaignConfiguration.getEndTime();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date start = sdf.parse(campaignConfiguration.getStartTime());
            sdf = new SimpleDateFormat("HH:mm");
            startTime = sdf.format(start);
            endTime = sdf.format(sdf.parse(campaignConfiguration.getEndTime()));
            updateStartButton(campaignConfiguration);
        } catch (Exception e) {
            Log.e(TAG, "display data", e);
        }
        ((TextView) findViewById(R.id.access_technology_value)).setText(campaignConfiguration.getTechnology().getValue());
        ((TextView) findViewById(R.id.recurrence_value)).setText(capitalize(campaignConfiguration.getRecurrenceType()));
        ((TextView) findViewById(R.id.recur_every_value)).setText(removeOccursPrefix(campaignConfiguration.getRecurrencePeriodicity()));
        ((TextView) findViewById(R.id.roaming_value)).setText(campaignConfiguration.isExecuteInRoaming()?getString(R.string.on):getString(R.string.off));
        ((TextView) findViewById(R.id.wait_btw_actions_value)).setText(String.valueOf(campaignConfiguration.getWaitTimeout()));
        ((TextView) findViewById(R.id.proxy_server_value)).setText(campaignConfiguration.getProxy() != null && !campaignConfiguration.getProxy().equals("")?getString(R.string.on):getString(R.string.off));
        ((TextView) findViewById(R.id.tc_automotive_option_value)).setText(campaignConfiguration.getAutomotiveConfiguration(getApplicationContext()).isAutomotiveOn()?getString(R.string.on):getString(R.string.off));
        ((TextView) findViewById(R.id.start_date_value)).setText(DateFormat.format("yyyy-MM-dd", campaignConfiguration.getStartDate()));
        ((TextView) findViewById(R.id.end_date_value)).setText(DateFormat.format("yyyy-MM-dd", campaignConfiguration.getEndDate()));
        ((TextView) findViewById(R.id.booked_start_value)).setText(startTime);
        ((TextView) findViewById(R.id.booked_end_value)).setText(endTime);
        ((TextView) findViewById(R.id.loop_mode_value)).setText(campaignConfiguration.isLoopMode()?getString(R.string.on):getString(R.string.off));
    }

    /**
     * The layout must be set before the toolbar and button lookups. The campaign is not loaded
     * here but in onResume; binding last lets the binder arrive asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_campaign_details);
        database = new MeasurementDatabase((MyApplication) getApplicationContext());

        if(getIntent().hasExtra(EXTRA_TEST_CAMPAIGN_ID)){
            campaignId = getIntent().getIntExtra(EXTRA_TEST_CAMPAIGN_ID, -1);
        }

        // Removed only in onDestroy, so scheduler callbacks reach this screen for its whole
        // lifetime, including while it is paused.
        TestCampaignScheduler.addListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startStopButton = (Button) findViewById(R.id.btn_start_stop);
        // Acts on buttonState as last computed by updateStartButton, not on the label shown.
        startStopButton.setOnClickListener(
                v -> {
                    switch (buttonState) {
                        case BUTTON_STATE_START:
                            // only an enabled campaign is started
                            if (campaignConfiguration.isEnabled()) {
                                startCampaign();
                            }
                            break;
                        case BUTTON_STATE_SKIP:
                            // Marks a skip so that, if no action has completed since start, the
                            // next refresh clears finished markers instead of reloading them.
                            campaignRunning = true;
                            executorBinder.skip();
                            TestCampaignNotifier.cancelNotification();
                            updateStartButton(campaignConfiguration);
                            break;
                    }
                });

        bindExecutorService();
    }

    /**
     * Undoes both listener registrations and the binding made in onCreate.
     */
    @Override
    protected void onDestroy() {
        unbindExecutorService();
        TestCampaignScheduler.removeListener(this);
        super.onDestroy();
    }

    /**
     * Every menu item, including the toolbar Up arrow enabled in onCreate, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        CustomAccessibilityService.onAppResumed();
        // reload the campaign configuration from the database
        if (database != null && campaignId != -1) {
            loadCampaign();
        }
        super.onResume();
    }

    public void loadCampaign() {
        // Runs the query on the io scheduler. If getCampaign returns null, RxJava turns that
        // into an error, which shows the toast and closes the screen.
        Single.fromCallable(
                () -> campaignConfiguration = database.getCampaign(campaignId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (TestCampaignConfiguration testCampaignConfiguration) -> {
                            // The field assigned inside the callable is the same object as the
                            // delivered result.
                            showCampaign(campaignConfiguration);
                        },
                        (Throwable throwable) -> {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.test_campaign_not_available,
                                    Toast.LENGTH_LONG)
                                    .show();
                            finish();
                        });
    }

    public TestCampaignConfiguration getCampaignConfiguration() {
        return campaignConfiguration;
    }

    /**
     * Starts only from the start state (buttonState 0): resets the action count, schedules the
     * campaign through the scheduler service and binds so executor progress can reach this screen;
     * any other state shows a toast.
     */
    public void startCampaign() {
        if (buttonState == 0) {
            executedActions = 0;
            TestCampaignSchedulerService.scheduleActiveAlarm(getApplicationContext(), campaignConfiguration);
            bindExecutorService();
            updateStartButton(campaignConfiguration);
        } else {
            Toast.makeText(this, R.string.test_campaign_not_available, Toast.LENGTH_LONG).show();
        }
    }

    // groups the campaign actions by media provider or action type
    public void groupActions() {
        // Both collections are rebuilt on every call. For actions [web, traceroute, web, call] the
        // titles become the web, traceroute and call titles in that order, and the web title maps
        // to a list of two.
        groupTitles = new ArrayList<String>();
        groupedActions = new HashMap<String, List<TestCampaignActionConfiguration>>();

        // One list per group; putting it under its title for every matching action is harmless, as
        // the same list object is stored each time.
        List<TestCampaignActionConfiguration> netflixActions = new ArrayList<TestCampaignActionConfiguration>();
        List<TestCampaignActionConfiguration> youtubeActions = new ArrayList<TestCampaignActionConfiguration>();
        List<TestCampaignActionConfiguration> youtubeNativeActions = new ArrayList<TestCampaignActionConfiguration>();
        List<TestCampaignActionConfiguration> youtubeIframeActions = new ArrayList<TestCampaignActionConfiguration>();
        List<TestCampaignActionConfiguration> facebookActions = new ArrayList<TestCampaignActionConfiguration>();
        List<TestCampaignActionConfiguration> videoActions = new ArrayList<TestCampaignActionConfiguration>();
        ArrayList<TestCampaignActionConfiguration> tracerouteActions = new ArrayList<TestCampaignActionConfiguration>();
        ArrayList<TestCampaignActionConfiguration> webActions = new ArrayList<TestCampaignActionConfiguration>();
        ArrayList<TestCampaignActionConfiguration> networkActions = new ArrayList<TestCampaignActionConfiguration>();
        List<TestCampaignActionConfiguration> youkuActions = new ArrayList<TestCampaignActionConfiguration>();
        List<TestCampaignActionConfiguration> iqiyiActions = new ArrayList<TestCampaignActionConfiguration>();
        ArrayList<TestCampaignActionConfiguration> callActions = new ArrayList<TestCampaignActionConfiguration>();
        ArrayList<TestCampaignActionConfiguration> ookliaActions = new ArrayList<TestCampaignActionConfiguration>();

        // A media provider not listed below is logged and left out of the list.
        if (campaignConfiguration != null && campaignConfiguration.getActions() != null) {
            for (TestCampaignActionConfiguration action : campaignConfiguration.getActions()) {
                if (action instanceof MediaAction) {
                    MediaAction mediaAction = (MediaAction) action;
                    // Provider strings are matched exactly and case-sensitively; each case adds
                    // the title once, maps it to its list and appends the action.
                    switch (mediaAction.getProvider()) {
                        case "netflix":
                            addGroupTitle(R.string.netflix_item_title);
                            groupedActions.put(getString(R.string.netflix_item_title), netflixActions);
                            netflixActions.add(action);
                            break;

                        case "youtube":
                            addGroupTitle(R.string.youtube_item_title);
                            groupedActions.put(getString(R.string.youtube_item_title), youtubeActions);
                            youtubeActions.add(action);
                            break;

                        case "youtube_native":
                            addGroupTitle(R.string.youtube_native_item_title);
                            groupedActions.put(getString(R.string.youtube_native_item_title), youtubeNativeActions);
                            youtubeNativeActions.add(action);
                            break;

                        case "youtube_iframe":
                            addGroupTitle(R.string.youtube_iframe_item_title);
                            groupedActions.put(getString(R.string.youtube_iframe_item_title), youtubeIframeActions);
                            youtubeIframeActions.add(action);
                            break;

                        case "facebook":
                            addGroupTitle(R.string.facebook_item_title);
                            groupedActions.put(getString(R.string.facebook_item_title), facebookActions);
                            facebookActions.add(action);
                            break;

                        case "ericsson":
                            addGroupTitle(R.string.video_item_title);
                            groupedActions.put(getString(R.string.video_item_title), videoActions);
                            videoActions.add(action);
                            break;

                        case "youku":
                            addGroupTitle(R.string.youku_item_title);
                            groupedActions.put(getString(R.string.youku_item_title), youkuActions);
                            youkuActions.add(action);
                            break;

                        case "iqiyi":
                            addGroupTitle(R.string.iqiyi_item_title);
                            groupedActions.put(getString(R.string.iqiyi_item_title), iqiyiActions);
                            iqiyiActions.add(action);
                            break;

                        default:
                            Log.w(TAG, "Unexpected value: " + mediaAction.getProvider());
                            break;
                    }
                } else {
                    groupActionByType(tracerouteActions, webActions, networkActions, callActions, ookliaActions, action);
                }
            }
        }
    }

    /**
     * Removes every occurrence of the prefix, so Occurs every 2 days becomes 2 days.
     */
    public String removeOccursPrefix(String recurration){
        return recurration.replace("Occurs every ","");
    }

    /**
     * Reloads the campaign with position used as the campaign id, replaces campaignConfiguration,
     * marks its first action as running and recomputes the button; a missing campaign shows a
     * toast and closes the screen, as in loadCampaign.
     */
    @Override
    public void onItemRemoved(int position) {
        Single.fromCallable(
                () -> campaignConfiguration = database.getCampaign(position))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (TestCampaignConfiguration testCampaignConfiguration) -> {
                            adapter.setRunningActionId(campaignConfiguration.getActions().get(0).getActionId());
                            updateStartButton(campaignConfiguration);
                        },
                        (Throwable throwable) -> {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.test_campaign_not_available,
                                    Toast.LENGTH_LONG)
                                    .show();
                            finish();
                        });
    }

    /**
     * Treated as the end of a run: logs the action count and refreshes the list and button; any
     * exception from the refresh is only logged.
     */
    @Override
    public void onItemSelected(int position) {
        Log.d(TAG, "finished. Executed actions: " + executedActions);
        try {
            refreshAfterCampaign(campaignConfiguration);
        } catch (Exception e) {
            Log.e(TAG, "on Test Campaign Finished", e);
        }
    }

    /**
     * Closes the screen with a toast for a null campaign. Otherwise finished markers start loading
     * first; the list is grouped and sized, details are filled, and refreshAfterCampaign clears
     * the running marker, so the running check at the end must follow it to mark the current
     * action again.
     */
    public void showCampaign(TestCampaignConfiguration selectedCampaign) {
        if (selectedCampaign == null) {
            Toast.makeText(
                    getApplicationContext(),
                    R.string.test_campaign_not_available,
                    Toast.LENGTH_LONG)
                    .show();
            finish();
        } else {
            loadFinishedMeasurements(selectedCampaign);
            if (getSupportActionBar() != null && selectedCampaign.getActions() != null) {
                getSupportActionBar().setTitle(selectedCampaign.getName());
                // The subtitle counts all actions, e.g. 5 actions, including any left out of the
                // grouped list.
                getSupportActionBar().setSubtitle(
                        selectedCampaign.getActions().size() + " actions");
            }
            campaignListView = findViewById(R.id.test_campaigns_list_view);
            groupActions();
            // The adapter is made once; later loads hand it the new titles and groups.
            if (adapter == null) {
                adapter = new CampaignAdapter(this, groupTitles, groupedActions);
                campaignListView.setAdapter(adapter);
            } else {
                adapter.setGroupTitles(groupTitles);
                adapter.setGroupedActions(groupedActions);
            }
            // INVALID_POSITION is -1, so no group counts as toggling and only groups already
            // expanded are measured with their children.
            resizeListView(campaignListView, ExpandableListView.INVALID_POSITION);
            campaignListView.setOnGroupClickListener(
                    new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(
                                ExpandableListView parent, View v, int groupPosition, long id) {
                            // This runs before the list toggles the group; returning false lets
                            // that default expand or collapse go ahead, so the height is computed
                            // for the state after the toggle.
                            resizeListView(campaignListView, groupPosition);
                            return false;
                        }
                    });
            showCampaignDetails(selectedCampaign);
            refreshAfterCampaign(selectedCampaign);
            // Only when the bound executor is running this same campaign is the running marker put
            // back on the action at its current index.
            if (selectedCampaign != null
                    && executorBinder != null
                    && TestCampaignExecutorService.isRunning()
                    && executorBinder.getCurrentCampaign().getTestCampaignId()
                    == selectedCampaign.getTestCampaignId()) {
                adapter.setRunningActionId(
                        selectedCampaign
                                .getActions()
                                .get(executorBinder.getCurrentActionIndex())
                                .getActionId());
                updateStartButton(selectedCampaign);
            }
        }
    }

    /**
     * Upper-cases the first character, e.g. daily becomes Daily; it needs at least one character,
     * as substring(0, 1) throws on an empty string.
     */
    public String capitalize(String recurrence){
        return recurrence.substring(0,1).toUpperCase() + recurrence.substring(1);
    }

    /**
     * Checks TracerouteAction, NetworkAction, WebAction, CallAction and OoklaAction in that order;
     * the first match wins, and an action of none of these classes is left out of the list without
     * any log.
     */
    private void groupActionByType(
            List<TestCampaignActionConfiguration> tracerouteActions,
            List<TestCampaignActionConfiguration> webActions,
            List<TestCampaignActionConfiguration> networkActions,
            List<TestCampaignActionConfiguration> callActions,
            List<TestCampaignActionConfiguration> ookliaActions, TestCampaignActionConfiguration action) {
        if (action instanceof TracerouteAction) {
            addGroupTitle(R.string.traceroute_item_title);
            groupedActions.put(getString(R.string.traceroute_item_title), tracerouteActions);
            tracerouteActions.add(action);
        } else if (action instanceof NetworkAction) {
            addGroupTitle(R.string.network_test_item_title);
            groupedActions.put(getString(R.string.network_test_item_title), networkActions);
            networkActions.add(action);
        } else if (action instanceof WebAction) {
            addGroupTitle(R.string.web_via_w3c_title);
            groupedActions.put(getString(R.string.web_via_w3c_title), webActions);
            webActions.add(action);
        } else if (action instanceof CallAction) {
            addGroupTitle(R.string.call_item_title);
            groupedActions.put(getString(R.string.call_item_title), callActions);
            callActions.add(action);
        } else if (action instanceof OoklaAction) {
            addGroupTitle(R.string.ookla_test_item_title);
            groupedActions.put(getString(R.string.ookla_test_item_title), ookliaActions);
            ookliaActions.add(action);
        }
    }

    /**
     * Called as the executor moves within a run; it reads executorBinder, so it relies on the
     * service being bound. For this campaign it counts the change, reloads finished markers and
     * moves the running marker to the binder's current action index.
     */
    @Override
    public void onItemChanged(int position) {
        // Another campaign's run leaves this screen as it is; its index is not one of these actions.
        if (executorBinder.getCurrentCampaign().getTestCampaignId() != campaignConfiguration.getTestCampaignId()) {
            return;
        }
        // A count above 0 stops refreshAfterCampaign and updateFinishedTimes from wiping markers
        // after a skip.
        executedActions = executedActions + 1;
        loadFinishedMeasurements(campaignConfiguration);
        adapter.setRunningActionId(
                campaignConfiguration.getActions().get(executorBinder.getCurrentActionIndex()).getActionId());
    }

    @Override
    public void onItemAdded(int position) {
    }

    /**
     * Resize ExpandableListView to fit all subviews
     *
     * @param listView list to resize
     * @param currentPosition group whose expansion is being toggled, or -1 for none
     */
    private void resizeListView(ExpandableListView listView, int currentPosition) {
        // Also stores the list's adapter in the field, so both refer to the same object.
        adapter = (CampaignAdapter) listView.getExpandableListAdapter();
        // Sums group heights, child heights of groups that are open after the pending toggle, and
        // dividers between groups. E.g. 3 groups of 48 px, group 1 expanded with 2 children of 40
        // px, divider 2 px: with -1 the height is 144 + 80 + 4 = 228; with 1 (about to collapse)
        // it is 144 + 4 = 148.
        int totalHeight = 0;
        // Rows are measured at the list's current width; before the list has been laid out that
        // width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View groupItem = adapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();
            // True for groups open after the toggle: expanded and not toggling, or collapsed and
            // toggling.
            if (((listView.isGroupExpanded(i)) && (i != currentPosition))
                    || (!listView.isGroupExpanded(i) && (i == currentPosition))) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    View listItem = adapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight + (listView.getDividerHeight() * (adapter.getGroupCount() - 1));
        // An empty adapter gives 0 plus one divider times -1, so any height under 10 px falls back
        // to 200 px.
        if (height < 10) height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Ignores the passed list and reloads only this screen's campaign from the database.
     */
    @Override
    public void onCampaignsLoaded(List<TestCampaignConfiguration> campaigns) {
        loadCampaign();
    }

    /**
     * After a skip with no completed action it only clears the markers. Otherwise each measurement
     * is loaded on the io scheduler, filterExpiredMeasurement nulls old ones on the main thread,
     * and on completion the map goes to the adapter and the skip flag ends. An empty id list
     * completes at once, so the adapter still gets the map.
     */
    public void updateFinishedTimes(final Map<Integer, Long> finishedTimes) {
        final List<Long> ids = new LinkedList<Long>();
        for (Long measurementId : finishedTimes.values()) {
            // Null values are skipped, as Observable.fromIterable treats a null item as an error.
            if (measurementId != null) ids.add(measurementId);
        }

        if (campaignRunning && executedActions == 0) {
            adapter.clearFinishedTimes();
        } else {
            Observable.fromIterable(ids)
                    .map(id -> database.getMeasurement(id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<MeasurementSummary>() {
                                @Override
                                public void onSubscribe(Disposable d) {}

                                @Override
                                public void onNext(MeasurementSummary measurementSummary) {
                                    filterExpiredMeasurement(measurementSummary, finishedTimes);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // After an error onComplete does not run, so the adapter keeps
                                    // its old markers and campaignRunning stays as it was.
                                    Log.d("updateMapWithDate", "error");
                                }

                                @Override
                                public void onComplete() {
                                    if (adapter != null) {
                                        adapter.setFinishedTimes(finishedTimes);
                                        campaignRunning = false;
                                    }
                                }
                            });
        }
    }

    /**
     * Keeps the key but sets its value to null, so the action shows as not finished. Only the
     * first result type present is checked. Each result's start time is compared.
     */
    private void filterExpiredMeasurement(MeasurementSummary measurementSummary, Map<Integer, Long> finishedTimes) {
        // Nothing is filtered without a campaign, a last executed time or a measurement.
        if (campaignConfiguration != null && campaignConfiguration.getLastExecutedTime() != null && measurementSummary != null) {
            // drop measurements made before the campaign was last executed
            if (measurementSummary.getMediaSummary() != null && measurementSummary.getMediaSummary().getStartTime() < campaignConfiguration.getLastExecutedTime()) {
                finishedTimes.put(measurementSummary.getTcActionId().intValue(), null);
            } else if (measurementSummary.getWebSummary() != null && measurementSummary.getWebSummary().get(0).getStartTime() != null && measurementSummary.getWebSummary().get(0).getStartTime() < campaignConfiguration.getLastExecutedTime()) {
                finishedTimes.put(measurementSummary.getTcActionId().intValue(), null);
            } else if (measurementSummary.getNetworkSummary() != null && measurementSummary.getNetworkSummary().getStartTime() < campaignConfiguration.getLastExecutedTime()) {
                finishedTimes.put(measurementSummary.getTcActionId().intValue(), null);
            } else if (measurementSummary.getCallSummary() != null && measurementSummary.getCallSummary().getStartTime() < campaignConfiguration.getLastExecutedTime()) {
                finishedTimes.put(measurementSummary.getTcActionId().intValue(), null);
            } else if (measurementSummary.getTracerouteSummary() != null && measurementSummary.getTracerouteSummary().getStartTime() < campaignConfiguration.getLastExecutedTime()) {
                finishedTimes.put(measurementSummary.getTcActionId().intValue(), null);
            }
        }
    }
}
