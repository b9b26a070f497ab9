/*
 * Records location reports that pair an environment reading (a location plus the latest pressure
 * and temperature) with the newest radio info. onBind sets everything up in order: it reads the
 * configuration, may switch automotive mode off, creates the shared TestRecord, then starts
 * location tracking, the sensor readers and signal-strength listening, all of which write into or
 * read from that record. Location updates and recorder ticks both funnel into collectSample, which
 * may filter by change and then calls saveSample to append to the report list and move the
 * comparison baselines. Until a bound client calls reset, the list stays null, so saved reports
 * are dropped. onDestroy undoes each registration and assumes onBind has already run.
 */
package com.ericsson.mbbmeasurement.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import app.timer.TickListener;
import app.location.LocationTracker;
import app.location.TrackerCallback;
import net.lanberio.radio.RadioInfo;
import net.telephony.NetworkUtils;
import app.playback.metrics.DelayedTask;
import radio.signal.CellSignalMonitor;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.sensor.AmbientTemperatureSensorReader;
import com.ericsson.mbbmeasurement.sensor.PressureSensorReader;
import com.ericsson.mbbmeasurement.sensor.SensorHub;
import com.ericsson.mbbmeasurement.sensor.SensorReader;
import com.ericsson.mbbmeasurement.testcampaign.model.RadioAccessTech;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.LocationReport;

import java.util.ArrayList;
import java.util.List;

public class AutomotiveService extends Service implements TrackerCallback, TickListener {
    /**
     * Used as the recorder period when automotive mode is off; it is passed unchanged to
     * DelayedTask.schedule in resetState.
     */
    private static final int DEFAULT_SAMPLE_LIMIT = 5;
    /**
     * Signal values are Integers, so any change of at least 1 exceeds this: 3 to 4 gives 1 > 0.5.
     */
    private static final float SIGNAL_DELTA_THRESHOLD = 0.5f;
    /**
     * Location.distanceTo returns metres, so a move must exceed 5 m to count; this is independent
     * of the configured distance trigger.
     */
    private static final float DISTANCE_THRESHOLD = 5f;
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_FIXED = 3;
    public static final int MAX_SAMPLES = 50;
    private static String TAG = "Automotive Service";
    private int sampleLimit = 0;
    private LocationTracker sampleTimer;
    /**
     * Newest reading from any location update, saved or not; onTick collects this one.
     */
    private EnvironmentReading latestSample;
    /**
     * Only saveSample sets this; it is the baseline for both distance checks.
     */
    private EnvironmentReading lastSample;
    private List<SensorReader> collectors;
    private TelephonyManager telephonyManager;
    private CellSignalMonitor signalListener;

    /**
     * Shared sink: the sensor readers and the signal monitor write into it, and locationChanged
     * reads pressure, temperature and radios from it.
     */
    protected BaseMeasurement dataRecord;
    private RadioInfo latestRadio;
    /**
     * Radio of the last saved report, used as the signal baseline; it is null after reset until
     * the next collection.
     */
    private RadioInfo lastRadio;

    private List<LocationReport> records;
    private DelayedTask recorder;

    AutomotiveConfiguration config;

    /**
     * lastSample is kept, but clearing lastRadio makes the next location update collect at once;
     * the list is replaced rather than cleared, so lists handed out earlier keep their entries.
     */
    private void resetState() {
        lastRadio = null;
        records = new ArrayList<>();
        recorder.schedule(sampleLimit);
    }

    protected void stopTimer() {
        if (this.sampleTimer != null) {
            this.sampleTimer.stopTracking();
        }
    }

    protected void removeCollectors() {
        if (collectors != null && !collectors.isEmpty()) {
            SensorHub.SensorDispatcher dispatcher = SensorHub.getInstance(this);
            dispatcher.removeListeners(collectors.toArray(new SensorReader[collectors.size()]));
        }
    }

    /**
     * LISTEN_NONE detaches the monitor registered in startPhoneListening; the manager is fetched
     * again if it is still null.
     */
    protected void stopPhoneListening() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        this.signalListener.removeSignalListener(dataRecord);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void locationChanged(Location location) {
        Log.d(TAG, "Location changed");
        EnvironmentReading sample = new EnvironmentReading(location, dataRecord.getPressureValue(), dataRecord.getTemperatureValue());

        List<RadioInfo> radios = dataRecord.getRadios();

        RadioInfo radio = null;
        if (!dataRecord.getRadios().isEmpty()) {
            // No baseline radio (start or reset) or no saved reading yet: collect right away with
            // the newest radio.
            if (lastRadio == null || this.lastSample == null) {
                lastRadio = radios.get(dataRecord.getRadios().size() - 1);
                collectSample(sample, this.lastRadio, LocationReport.ReportReason.LOCATION);
            }
            radio = radios.get(dataRecord.getRadios().size() - 1);
            // Distance- and time-triggered collection only happens in automotive mode.
            if (isSignificantMove(sample)) {
                Log.d(TAG, "Location should be collected");
                if (radio != null) {
                    collectSample(sample, radio, LocationReport.ReportReason.LOCATION);
                }
            }
        }
        // Stays null while no radio has been reported yet.
        this.latestRadio = radio;
        this.latestSample = new EnvironmentReading(location, this.dataRecord.getPressureValue(), this.dataRecord.getTemperatureValue());
    }

    @Override
    public void locationPermissionNotGranted() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "automotiveServiceBound");

        this.config = intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION");

        RadioAccessTech connection = RadioAccessTech.getRadioTechnologyFromAndroidConnectivityType(NetworkUtils.getActiveNetworkType(this.getApplicationContext()));

        if (connection == RadioAccessTech.WIFI || !AppPreferences.getInstance(this.getApplicationContext()).getLicense().isAutomotiveFlag())
            config.setAutomotiveOn(false);

        this.recorder = new DelayedTask();

        this.sampleLimit = config.isAutomotiveOn() ? config.getMaxTimeInterval() : DEFAULT_SAMPLE_LIMIT;
        this.recorder.setListener(this);

        // Must exist before registerCollectors and startPhoneListening, which both hand this
        // record to their listeners.
        dataRecord = new TestRecord();


        startTimer();
        registerCollectors();
        startPhoneListening();

        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recorder.clearListener();
        recorder.cancel();
        stopTimer();
        removeCollectors();
        stopPhoneListening();
    }

    /**
     * Example with a 100 m trigger and a 10 s minimum interval: 150 m and 12000 ms since the last
     * saved fix gives true, while 150 m in 8000 ms gives false. Without a saved reading the result
     * is always false.
     */
    private boolean isSignificantMove(EnvironmentReading current) {
        if (config.isAutomotiveOn() && this.lastSample != null &&
                this.lastSample.getLocation().distanceTo(current.getLocation()) > config.getDistanceTrigger() &&
                Math.abs(current.getLocation().getTime() - this.lastSample.getLocation().getTime()) > (config.getMinTimeInterval() * 1000)) {
            return true;
        }
        return false;
    }

    protected void startTimer() {
        // The interval is multiplied by 1000, matching the millisecond Location.getTime comparison
        // in isSignificantMove.
        this.sampleTimer = new LocationTracker(this, config.getMinTimeInterval() * 1000);
        this.sampleTimer.setListener(this);
        this.sampleTimer.startTracking();
    }

    protected void registerCollectors() {
        this.collectors = new ArrayList();
        this.collectors.add(new AmbientTemperatureSensorReader(this.dataRecord));
        this.collectors.add(new PressureSensorReader(this.dataRecord));

        SensorHub.SensorDispatcher dispatcher = SensorHub.getInstance(this);
        dispatcher.addListeners(collectors.toArray(new SensorReader[collectors.size()]));
    }

    protected void startPhoneListening() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        signalListener = new CellSignalMonitor(getApplicationContext(), this.telephonyManager);
        this.signalListener.addSignalListener(dataRecord);
        this.telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Returns true when the baseline radio has neither a level nor a quality, or when nothing is
     * saved yet (&& binds before ||). Otherwise any of the three deltas is enough; for example a
     * level change from -100 to -98 differs by 2 > 0.5. A null current value yields no delta for
     * that metric.
     */
    private boolean hasSignalOrLocationDelta(RadioInfo lastRadio, RadioInfo current,
                                             EnvironmentReading currentReading, EnvironmentReading lastReading) {
        Integer signalLevel = lastRadio.getSignalLevel();
        Integer signalQuality = lastRadio.getSignalQuality();
        boolean hasSignalLevelDelta = false;
        boolean hasSignalQualityDelta = false;
        boolean hasLocationDelta = false;

        if (signalLevel == null && signalQuality == null || lastReading == null)
            return true;

        if (signalLevel != null && current.getSignalLevel() != null &&
                Math.abs(current.getSignalLevel() - signalLevel) > SIGNAL_DELTA_THRESHOLD) {
            hasSignalLevelDelta = true;
        }

        if (signalQuality != null && current.getSignalQuality() != null &&
                Math.abs(current.getSignalQuality() - signalQuality) > SIGNAL_DELTA_THRESHOLD) {
            hasSignalQualityDelta = true;
        }

        if (currentReading.getLocation().distanceTo(lastReading.getLocation()) > DISTANCE_THRESHOLD) {
            hasLocationDelta = true;
        }

        Log.d(TAG, "signalLevelDelta=" + hasSignalLevelDelta + " signalQualityDelta=" + hasSignalQualityDelta + " distance= " + currentReading.getLocation().distanceTo(lastReading.getLocation()) + " locationDelta=" + hasLocationDelta);

        if (!hasSignalLevelDelta && !hasSignalQualityDelta && !hasLocationDelta)
            return false;
        else
            return true;
    }

    /**
     * When no baseline exists, the current radio is used as its own baseline, so that first delta
     * check can only pass on location. Without the delta constraint every call saves. The recorder
     * is rescheduled after each attempt, saved or not.
     */
    private void collectSample(EnvironmentReading currentReading, RadioInfo current, LocationReport.ReportReason reason) {
        Log.d(TAG, "collecting data. Reason: " + reason.getValue());

        if (lastRadio == null) {
            lastRadio = current;
        }

        if (!config.isDeltaConstraint()) {
            this.saveSample(currentReading, current, reason);
        } else if (hasSignalOrLocationDelta(this.lastRadio, current, currentReading, this.lastSample)) {
            this.saveSample(currentReading, current, reason);
        }

        this.recorder.reschedule();
    }

    private void saveSample(EnvironmentReading currentReading, RadioInfo current, LocationReport.ReportReason reason) {
        Log.d(TAG, "data saved. Reason: " + reason);
        LocationReport entry = new LocationReport();
        // The timestamp is wall-clock time at save, not the location fix time.
        entry.setTimestamp(System.currentTimeMillis());
        entry.setLocation(currentReading);

        // Baselines move even when records is null, so later delta checks compare against samples
        // that were never stored.
        lastRadio = current;
        lastSample = currentReading;

        entry.setRadio(current);
        entry.setReason(reason);
        if (records != null) {
            records.add(entry);
        }
    }

    @Override
    public void onTick() {
        Log.d(TAG, "timer triggered");

        // Takes the most recent radio; until a radio reading and a location sample have arrived
        // there is nothing to collect, and the timer waits for its next period.
        if (dataRecord.getRadios().isEmpty() || latestSample == null) {
            recorder.reschedule();
            return;
        }
        // This local shadows the lastRadio field; it is the newest reported radio, not the saved
        // baseline.
        RadioInfo lastRadio = dataRecord.getRadios().get(dataRecord.getRadios().size() - 1);
        collectSample(latestSample, lastRadio, LocationReport.ReportReason.TIMER);
    }

    /**
     * Gives bound clients the service's live objects: getRecords returns the same list that
     * saveSample appends to, and null before the first reset.
     */
    public class LocalBinder extends Binder {

        public boolean isAutoCollecting() {
            return config.isAutomotiveOn();
        }

        public EnvironmentReading getLatestSample() {
            return latestSample;
        }

        public RadioInfo getLatestRadio() {
            return latestRadio;
        }

        public List<LocationReport> getRecords() {
            return records;
        }

        public void reset() {
            resetState();
        }
    }
}
