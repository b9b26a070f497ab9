/*
 * Runs a traceroute measurement as a bound Android service. onBind reads the campaign action and
 * id from the intent and binds the automotive location service. startWaiting then starts packet
 * capture, starts a timeout timer for runs outside a campaign, and launches a background task that
 * traces toward the configured server and forwards each hop to the binder's callback. When the
 * trace returns or the timeout fires, finishMeasurement merges the automotive locations into the
 * session and saves the hop readings to the database. The finished flag stops a late timeout from
 * aborting a run that has already ended.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;

import net.traceroute.TraceRoute;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.ericsson.android.network.common.model.SensorSession;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.model.TracerouteAction;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.util.gson.LocationSerializer;
import com.ericsson.newcommon.model.LocationReport;
import com.ericsson.newcommon.model.MediaMetadata;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <u>{@link TracerouteService}</u> Traceroute service related
 * functionality and provides interface to the tasks.
 */
public class TracerouteService extends AbstractWaitService {
    private static String LOG_TAG = "***TRACEMEAS";
    private static final int START_HOP = 1;
    private static final int PROBES_PER_HOP = 3;
    private static final int PACKET_SIZE = 56;
    private ServiceBinder campaignBinder;
    TraceRoute tracer;
    private boolean fromCampaign = false;
    /**
     * onCreate overwrites this with the preference value, which is given in seconds, times 1000.
     */
    private int timeoutMillis = 3000000;
    private TracerouteTask measurementTask;
    private TracerouteAction action;
    private MeasurementDatabase measurementStore;
    private Integer testCampaignId;
    SharedPreferences preferences;
    /**
     * Set on completion, on abort and on skip; cancelTimeout acts only while this is false.
     */
    private boolean finished;
    private AutomotiveConnection automotiveConnection;


    /**
     * *
     *
     * {@link AsyncTask} to execute the traceroute service measurement
     */
    private class TracerouteTask extends AsyncTask<Void, MediaMetadata, String>
            implements TraceRoute.HopListener {
        @Override
        protected String doInBackground(Void... voids) {
            // Uses the custom server only when it is enabled. The hop count is stored as a string,
            // so a non-numeric value throws NumberFormatException on the background thread. The
            // action must already have been set through onBind.
            tracer = new TraceRoute(
                    action.getCustomMeasurementServerEnabled() ?
                            action.getCustomMeasurementServer() : action.getMeasurementServer(),
                    Integer.parseInt(action.getTracerouteHops()),
                    PACKET_SIZE,
                    START_HOP,
                    PROBES_PER_HOP);
            tracer.setListener(this);
            // The task returns only after trace() returns, so onPostExecute runs after the trace
            // call has ended.
            tracer.trace();
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The tracer is null if the task was cancelled before doInBackground created it.
            if (tracer != null) {
                tracer.stop();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(MediaMetadata... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread and forwards values[0], the single hop passed by each
            // publishProgress call.
            if (campaignBinder.getCallback() != null) {
                campaignBinder.getCallback().onUpdate(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The task has already completed here, so the cancel inside finishMeasurement does
            // nothing to it; the session is saved before the callback receives it.
            finishMeasurement();
            if (campaignBinder != null && campaignBinder.getCallback() != null) {
                campaignBinder.getCallback().onCompleted(networkInfo);
            }
            finished = true;
        }

        @Override
        public void onProgress(MediaMetadata mediaMetadata) {
            // This is the hop listener callback; publishProgress moves each hop to the main
            // thread.
            publishProgress(mediaMetadata);
        }
    }

    /**
     * *
     *
     *  ends the measurement and stop the traceroute process
     * and convert the json format and the location services
     */
    private void finishMeasurement() {
        ((SensorSession) networkInfo).setEndTime(System.currentTimeMillis());
        // When a timeout calls this mid-trace, cancelling interrupts the task and onCancelled
        // stops the tracer.
        if (measurementTask != null) {
            measurementTask.cancel(true);
            measurementTask = null;
        }
        if (automotiveConnection != null) {
            List<LocationReport> locations = automotiveConnection.getLocations();
            // The file is written before the null and empty check, so each run with a connection
            // produces a timestamped file.
            saveJson(locations, Environment.getExternalStorageDirectory() + "/NPT/automotive" + System.currentTimeMillis() + ".json");
            if (locations != null && !locations.isEmpty()) {
                // Each report's location and radio is appended only when the connection reports
                // locations. The session's own location and radio always come from the first
                // report; with three reports, there are three automotive entries and the location
                // comes from report 0.
                if (automotiveConnection.hasLocations()) {
                    for (LocationReport report : locations) {
                        networkInfo.addAutomotiveLocation(report.getLocation());
                        networkInfo.addAutomotiveRadio(report.getRadio());
                    }
                }
                ((SensorSession) networkInfo).setLocationData(locations.get(0).getLocation());
                ((SensorSession) networkInfo).setRadios(Collections.singletonList(locations.get(0).getRadio()));
            }
        }
        // Must run before the tracer is stopped below, because storeResult reads the hops gathered
        // so far.
        storeResult();
        finished = true;
        if (tracer != null) {
            tracer.stop();
        }
    }

    /***
     *
     * stores the location data,action details and measurement results into database
     */
    private void storeResult() {
        // The hops are copied into a new list, so later changes to the tracer's list do not alter
        // the saved readings.
        if (tracer != null)
            ((SensorSession) networkInfo).setReadings(new ArrayList<MediaMetadata>(tracer.getHops()));
        // testCampaignId is null outside a campaign, so String.valueOf stores the text "null".
        networkInfo.setTestCampaignId(String.valueOf(testCampaignId));
        networkInfo.setActionId(fromCampaign ? Long.valueOf(action.actionId) : null);
        networkInfo.setBackground(fromCampaign);
        measurementStore.saveResult(networkInfo, "Network/Traceroute");
    }

    /**
     * @see android.app.Service#onBind(Intent)
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Reset on each bind, so only an intent carrying a campaign id marks the run as
        // background.
        fromCampaign = false;
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
            action = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
        }
        // The -1 default is unreachable, because hasExtra guards the read.
        if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) {
            fromCampaign = true;
            testCampaignId = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
        }
        // The intent's configuration, when present, overrides the one from app preferences.
        AutomotiveConfiguration configuration = AppPreferences
                .getInstance(getApplicationContext()).getMeasurementConfig();
        if (intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION")) {
            configuration = intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION");
        }

        final Intent autoIntent = new Intent(getApplicationContext(), AutomotiveService.class);
        autoIntent.putExtra("AUTOMOTIVE_CONFIGURATION", configuration);
        // The connection is reused across binds, and onDestroy unbinds it.
        if (automotiveConnection == null) {
            automotiveConnection = new AutomotiveConnection();
        }
        getApplicationContext().bindService(autoIntent, automotiveConnection, Context.BIND_AUTO_CREATE);
        campaignBinder = new ServiceBinder(this);
        measurementStore = new MeasurementDatabase(getApplication());
        return campaignBinder;
    }

    /***
     *
     * Initialized {@link SensorSession}
     */
    @Override
    public void onCreate() {
        // Created before initBeforeStart and before super.onCreate.
        networkInfo = new SensorSession(this);
        initBeforeStart();
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // For example, the default "300" becomes 300000 ms. A non-numeric preference throws here.
        timeoutMillis = Integer.valueOf(
                preferences.getString(getString(R.string.measurement_timeout_traceroute_key), "300"))
                * 1000;
        super.onCreate();
    }

    /**
     * Removes the Binder before destroying this service
     */
    @Override
    public void onDestroy() {
        // Stops a still-running trace, ends the capture begun in startWaiting, and releases the
        // automotive binding.
        if (measurementTask != null) {
            measurementTask.cancel(true);
            measurementTask = null;
        }
        TcpDumpUtil.stopTcpdump();
        if (automotiveConnection != null) {
            getApplicationContext().unbindService(automotiveConnection);
        }
        super.onDestroy();
    }

    @Override
    protected void cancelTimeout(StatusCode code) {
        // Does nothing once the run has finished or when there is no callback to notify, so a
        // timeout after completion is ignored.
        if (!finished && campaignBinder != null) {
            if (campaignBinder.getCallback() != null) {
                Log.d(LOG_TAG, "aborted");
                finishMeasurement();
                finished = true;
                campaignBinder.getCallback().onAborted();
            }
        }

    }

    @Override
    protected void startWaiting() {
        TcpDumpUtil.startCapture(getApplicationContext(), getString(R.string.traceroute_item_title));
        if (automotiveConnection != null) {
            automotiveConnection.release();
        }
        // Campaign runs get no timer here, so for them only completion or an external
        // cancelTimeout ends the run.
        if (!fromCampaign) {

            // Timer to stop measurement service
            new CountDownTimer(timeoutMillis, 1000) {

                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
                }
            }.start();

        }
        ((SensorSession) networkInfo).setStartTime(System.currentTimeMillis());
        measurementTask = new TracerouteTask();
        measurementTask.execute();
    }

    /**
     * Logs that the measurement is about to start.
     */
    public void initBeforeStart() {
        Log.d(LOG_TAG, " initBeforeStart");
    }

    /*** save the location points in JSON format
     * @param locationReports
     * @param fileName
     */
    public void saveJson(List<LocationReport> locationReports, String fileName) {
        try {
            GsonBuilder jsonSerializerBuilder = new GsonBuilder();
            // Registers the custom serializer so that the Location values inside each report can
            // be written to JSON.
            jsonSerializerBuilder.registerTypeAdapter(Location.class, new LocationSerializer());
            Gson jsonSerializer = jsonSerializerBuilder.create();
            FileWriter writer = new FileWriter(fileName);
            jsonSerializer.toJson(locationReports, writer);
            writer.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    @Override
    protected boolean isSupported(LicenseInfo info) {
        // The service is available only when the license has the traceroute flag.
        return info.isNetworkTracerouteFlag();
    }

    /**
     * @see AbstractWaitService#onWaitStatus(StatusCode)
     * @param code
     */
    @Override
    protected void onWaitStatus(StatusCode code) {
        Log.d(LOG_TAG, "Action Skipped: TRACEMEAS");
        // Marking the run finished keeps a later timeout from calling finishMeasurement on a
        // measurement that never started.
        finished = true;
        if (campaignBinder != null && campaignBinder.getCallback() != null) {
            campaignBinder.getCallback().onSkipped();
        }
    }
}
