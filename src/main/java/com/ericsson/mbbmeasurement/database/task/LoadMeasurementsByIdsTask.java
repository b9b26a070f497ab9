/*
 * Fetches the measurements whose ids were passed in and collects each one's generalId. It then
 * loads those general infos in a single DAO call and hands both arrays to onResultArrays from the
 * background thread.
 */
package com.ericsson.mbbmeasurement.database.task;

import android.os.AsyncTask;

import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * This background task will fetch the measurements with the ids provided
 */
public class LoadMeasurementsByIdsTask extends AsyncTask<Void,Void,Void>{

    @Override
    protected Void doInBackground(Void... voids) {
        ArrayList<Integer> generalIds = new ArrayList<>();
        MeasurementSummary[] summaries = dao.getMeasurementsByIds(ids);
        for (MeasurementSummary summary: summaries) {
            // The cast keeps only the low 32 bits of each long generalId. For example, 4294967297
            // becomes 1.
            generalIds.add((int) summary.getGeneralId());
        }
        // This code does not align the two arrays by index, so pairing summaries with their
        // general infos is left to the callback.
        GeneralInfo[] generals = dao.getGeneralsByIds(generalIds);
        callback.onResultArrays(summaries, generals);
        return null;
    }

    private MeasurementDao dao;
    private ResultCallback callback;
    private List<Integer> ids;

    public LoadMeasurementsByIdsTask(MeasurementDao dao, ResultCallback callback, List<Integer> ids) {
        this.dao = dao;
        this.callback = callback;
        this.ids = ids;
    }
}
