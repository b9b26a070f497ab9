/*
 * Runs on an AsyncTask background thread. It looks up the one measurement whose id was given to
 * the constructor, then fetches that measurement's general info. Both are reported to the callback
 * as single-element lists, or as two empty lists when no measurement has that id.
 */
package com.ericsson.mbbmeasurement.database.task;

import android.os.AsyncTask;

import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;

import java.util.ArrayList;

/**
 * This task will get the provided id, and will fetch only that Measurement stored in the
 * database
 */
public class LoadMeasurementByIdTask extends AsyncTask<Void,Void,Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        MeasurementSummary measurement = dao.getMeasurementById(id);
        ArrayList<MeasurementSummary> measurements = new ArrayList<>();
        ArrayList<GeneralInfo> generals = new ArrayList<>();
        if(measurement != null) {
            measurements.add(measurement);
            // The general info is looked up through the summary's generalId.
            GeneralInfo general = dao.getGeneralById(measurement.getGeneralId());
            generals.add(general);
        }
        // onResult is called on the background thread, not the UI thread, so the callback must not
        // touch views directly.
        callback.onResult(measurements, generals);
        return null;
    }

    private MeasurementDao dao;
    private ResultCallback callback;
    private long id;

    public LoadMeasurementByIdTask(MeasurementDao dao, ResultCallback callback, long id) {
        this.dao=dao;
        this.callback=callback;
        this.id= id;
    }
}
