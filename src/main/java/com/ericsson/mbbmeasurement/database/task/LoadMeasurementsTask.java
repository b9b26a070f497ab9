package com.ericsson.mbbmeasurement.database.task;

import android.os.AsyncTask;

import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.util.HistoryTabType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This task will take the filtered Measurements
 * stored in the database and will load them in a background thread. After they are loaded,
 * it passes them together with their general infos to the callback.
 */
public class LoadMeasurementsTask extends AsyncTask<Void,Void,Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        // The tab argument is not used; both "BG" and "FG" types are always queried with the key,
        // leaving out removed rows.
        ArrayList<MeasurementSummary> measurements = new ArrayList<>(
                Arrays.asList(dao.queryMeasurements(
                        new String[]{"BG","FG"}, key,false)));
        ArrayList<GeneralInfo> generals = new ArrayList<>();
        // The generals list is filled in the same order as the measurements, so index i of one
        // list belongs to index i of the other.
        for (MeasurementSummary measurement : measurements) {
            GeneralInfo general = dao.getGeneralById(measurement.getGeneralId());
            generals.add(general);
        }
        // The callback is called on the background thread, not on the UI thread.
        callback.onResult(measurements,generals);
        return null;
    }

    private MeasurementDao dao;
    private ResultCallback callback;
    private String key;

    public LoadMeasurementsTask(MeasurementDao dao, ResultCallback callback,
                                HistoryTabType tab, String key) {
        this.dao = dao;
        this.callback = callback;
        this.key = key;
    }
}
