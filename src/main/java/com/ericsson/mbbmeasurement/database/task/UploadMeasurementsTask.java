/*
 * Uploads stored measurements one at a time on a background thread. For each measurement returned
 * for sync state false, it drops null entries from the speed and time series of its network
 * summary, then wraps it with its general info and a shared VersionInfo into a MeasurementData. It
 * sends that as a single-entry map keyed by the measurement id, to each stored stream name or to
 * the resource stream when none are stored. The ids returned by the send are reloaded and marked
 * synced.
 */
package com.ericsson.mbbmeasurement.database.task;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import app.activation.ActivationNetwork;
import app.activation.PortFormatter;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementContainer;
import com.ericsson.mbbmeasurement.database.model.MeasurementData;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;
import com.ericsson.mbbmeasurement.database.model.VersionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This task will upload the measurements
 */
public class UploadMeasurementsTask extends AsyncTask<Void,Void,Void> {

    private MeasurementDao dao;
    private Application application;

    public UploadMeasurementsTask(MeasurementDao dao, Application application) {
        this.dao =dao;
        this.application=application;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Fetched once, so measurements stored while the loop runs wait for a later run.
        MeasurementSummary[] measurements = dao.getMeasurementsBySyncState(false);
        if(measurements.length > 0) {
            VersionInfo properties = new VersionInfo();
            for (MeasurementSummary measurement : measurements) {
                // Compaction edits only the in-memory summary before it is serialized.
                // markUploaded reloads rows, so the compacted lists are not written back.
                if (measurement.getNetworkSummary() != null)
                    compactSeries(measurement.getNetworkSummary());
                GeneralInfo general = dao.getGeneralById(measurement.getGeneralId());
                // A fresh map per measurement, so each send and each markUploaded call covers
                // exactly one measurement.
                Map<Integer, MeasurementData> data = new HashMap<>();
                long id = measurement.getMeasId();
                MeasurementContainer container = new MeasurementContainer.MeasurementContainerBuilder()
                        .withGeneral(general)
                        .withMeasurementSummary(measurement)
                        .build();
                MeasurementData d = new MeasurementData.MeasurementDataBuilder()
                        .withData(container)
                        .withProperties(properties)
                        .build();
                // The long measId is narrowed to int for the map key, keeping only its low 32
                // bits.
                data.put((int) id, d);
                sendMeasurements(application.getApplicationContext(), data);
            }
        }
        return null;
    }

    /**
     * Used to remove null values in the lists for specified parameters
     * @param summary input summary
     */
    private void compactSeries(SpeedTestResult summary) {
        // The speed and time lists are parallel series. Each null in one list is removed together
        // with the entry at the same position in the other, working in place on the lists the
        // summary holds.
        List<Float> dlSpeedList = summary.getDlSpeedList();
        List<Float> ulSpeedList = summary.getUlSpeedList();
        List<Long> dlTimeList = summary.getDlTimeList();
        List<Long> ulTimeList = summary.getUlTimeList();
        if (dlSpeedList != null && dlTimeList != null) {
            int dlRemoved = 0;
            // dlRemoved counts the time entries already removed and shifts i to the matching time
            // position. Example: speed [a, null, c] with time [t0, t1, t2] removes t1 at index 1 -
            // 0, and the remove-null loop then leaves speed [a, c] and time [t0, t2]. A time entry
            // is removed only when another entry follows it, so with speed [a, b, null] and time
            // [t0, t1, t2] all three times stay.
            for (int i = 0; i < dlSpeedList.size(); i++) {
                if (dlSpeedList.get(i) == null) {
                    if (dlTimeList.size() > (i - dlRemoved + 1)) {
                        dlTimeList.remove(i - dlRemoved++);
                    }
                }
            }
            while (dlSpeedList.remove(null)) ;
            // Second pass, for null times. Example: time [t0, null, t2] with speed [a, b, c]
            // removes b, then the nulls are dropped from the time list, giving [t0, t2] and [a,
            // c]. No counter is needed because the time list does not shrink during this loop.
            for (int i = 0; i < dlTimeList.size(); i++) {
                if (dlTimeList.get(i) == null) {
                    if (dlSpeedList.size() > (i + 1)) {
                        dlSpeedList.remove(i);
                    }
                }
            }
            while (dlTimeList.remove(null)) ;
        }
        // The upload series get the same two passes as the download series.
        if (ulSpeedList != null && ulTimeList != null) {
            int ulRemoved = 0;
            for (int i = 0; i < ulSpeedList.size(); i++) {
                if (ulSpeedList.get(i) == null) {
                    if (ulTimeList.size() > (i - ulRemoved + 1)) {
                        ulTimeList.remove(i - ulRemoved++);
                    }
                }
            }
            while (ulSpeedList.remove(null)) ;
            for (int i = 0; i < ulTimeList.size(); i++) {
                if (ulTimeList.get(i) == null) {
                    if (ulSpeedList.size() > (i + 1)) {
                        ulSpeedList.remove(i);
                    }
                }
            }
            while (ulTimeList.remove(null)) ;
        }
    }

    /**
     * Used to send measurements to the stream url
     * @param context current context
     * @param toSend individual measurement separated by id
     */
    private void sendMeasurements(Context context, Map<Integer, MeasurementData> toSend) {
        List<String> storedNames = PortFormatter.getStoredNames(context);
        List<Integer> ids = null;
        if (storedNames != null && !storedNames.isEmpty()) {
            for (String streamName : storedNames) {
                // The returned list becomes the set of measurement ids that markUploaded flags.
                ids = ActivationNetwork.sendWithRetry(context, toSend, streamName, 0);
            }
        } else {
            // When no stream names are stored, the npt_stream string resource names the stream.
            ids = ActivationNetwork.sendWithRetry(context, toSend, context.getString(R.string.npt_stream), 0);
        }
        markUploaded(ids);
    }

    /**
     * Marks measurements as uploaded in the repository
     *
     * @param ids ids of measurements to mark as uploaded
     */
    private void markUploaded(List<Integer> ids) {
        // A null or empty id list leaves every synced flag unchanged.
        if (ids != null && !ids.isEmpty()) {
            MeasurementSummary[] summaries = dao.getMeasurementsByIds(ids);
            for (MeasurementSummary summary : summaries) {
                summary.setSynced((byte)1);
                dao.updateMeasurement(summary);
            }
        }
    }
}
