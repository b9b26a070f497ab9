/*
 * Queries the measurements matching the given type filters and key. Each match is either updated
 * with its removed flag set or deleted together with its general row. The task then signals
 * completion through onResult with two empty lists.
 */
package com.ericsson.mbbmeasurement.database.task;

import android.os.AsyncTask;

import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;

import java.util.ArrayList;

/**
 * This background task will remove the filtered measurements. Measurements not synced yet
 * are only flagged as removed, the others are deleted together with their general info.
 */
public class MeasurementSyncTask extends AsyncTask<Void,Void,Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        MeasurementSummary[] measurements = dao.queryMeasurements(filterTypes, filterKey,false);
        for (MeasurementSummary measurement : measurements) {
            // A row with synced 0 is kept and only its removed byte is set to 1.
            // UploadMeasurementsTask is the code that sets synced to 1 after an upload.
            if (measurement.getSynced() == 0) {
                measurement.setRemoved((byte) 1);
                dao.updateMeasurement(measurement);
            } else {
                // The general row is fetched through the summary's generalId before the summary is
                // deleted, and then it is deleted too.
                GeneralInfo general = dao.getGeneralById(measurement.getGeneralId());
                dao.deleteMeasurement(measurement);
                dao.deleteGeneral(general);
            }
        }
        // The empty lists only signal that the work finished. The callback learns nothing about
        // which rows were flagged or deleted.
        callback.onResult(new ArrayList<MeasurementSummary>(), new ArrayList<GeneralInfo>());
        return null;
    }

    private MeasurementDao dao;
    private ResultCallback callback;
    private String[] filterTypes;
    private String filterKey;

    public MeasurementSyncTask(MeasurementDao dao, ResultCallback callback, String[] filterTypes, String filterKey) {
        this.dao = dao;
        this.callback = callback;
        this.filterTypes = filterTypes;
        this.filterKey = filterKey;
    }
}
