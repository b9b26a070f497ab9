package com.ericsson.mbbmeasurement.database;

import android.content.Context;

import androidx.room.e0;
import androidx.room.f0;
import androidx.room.t0;

import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.dao.TestCampaignDao;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.converter.CallSummaryConverter;
import com.ericsson.mbbmeasurement.database.model.converter.DeviceInfoConverter;
import com.ericsson.mbbmeasurement.database.model.converter.JsonObjectConverter;
import com.ericsson.mbbmeasurement.database.model.converter.MediaSummaryConverter;
import com.ericsson.mbbmeasurement.database.model.converter.NetworkSummaryConverter;
import com.ericsson.mbbmeasurement.database.model.converter.TracerouteConverter;
import com.ericsson.mbbmeasurement.database.model.converter.WebBrowsingListConverter;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;

/**
 * The version must rise with every schema change; it matches the 162 passed to the open callback
 * in the generated class.
 */
@androidx.room.c_2(entities = {GeneralInfo.class, MeasurementSummary.class, TestCampaignConfiguration.class}, version = 162, exportSchema = false)
@t0({NetworkSummaryConverter.class, TracerouteConverter.class, CallSummaryConverter.class, MediaSummaryConverter.class,
        WebBrowsingListConverter.class, DeviceInfoConverter.class, JsonObjectConverter.class})
public abstract class AppDatabase extends f0 {

    private static final String DATABASE_NAME = "NPT_DB.db";

    // Not volatile and not synchronized, so concurrent first calls can each build a database.
    private static AppDatabase instance;

    // The chained builder calls come from the Room library and set how the database is opened.
    private static AppDatabase createDatabase(Context context) {
        return e0.a(context, AppDatabase.class, DATABASE_NAME)
                .d()
                .b();
    }

    /**
     * Returns the shared database, creating it on first use.
     */
    public static AppDatabase getInstance(Context context) {
        // The context is used only on the first call; later calls ignore it.
        if (instance == null) {
            instance = createDatabase(context);
        }
        return instance;
    }

    public abstract MeasurementDao getMeasurementDao();

    public abstract TestCampaignDao getCampaignDao();
}
