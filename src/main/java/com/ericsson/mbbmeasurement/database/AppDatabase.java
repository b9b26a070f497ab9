/*
 * Declares the app's Room database over three entity tables and registers the converters that turn
 * complex field types into column values. It hands out one shared instance per process. Callers go
 * through getInstance, which builds the database on the first call and returns the same object
 * afterwards. The two abstract DAO getters are implemented by AppDatabase_Impl.
 */
package com.ericsson.mbbmeasurement.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.dao.TestCampaignDao;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.converter.MeasurementDetailsConverter;
import com.ericsson.mbbmeasurement.database.model.converter.DeviceInfoConverter;
import com.ericsson.mbbmeasurement.database.model.converter.JsonObjectConverter;
import com.ericsson.mbbmeasurement.database.model.converter.MediaSummaryConverter;
import com.ericsson.mbbmeasurement.database.model.converter.SpeedTestResultConverter;
import com.ericsson.mbbmeasurement.database.model.converter.TracerouteConverter;
import com.ericsson.mbbmeasurement.database.model.converter.WebBrowsingListConverter;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;

/**
 * This version must equal the one the open helper checks in AppDatabase_Impl. Because the builder
 * below allows destructive migration, a version change with no registered migration drops and
 * recreates every table.
 */
@Database(entities = {GeneralInfo.class, MeasurementSummary.class, TestCampaignConfiguration.class}, version = 162, exportSchema = false)
@TypeConverters({SpeedTestResultConverter.class, TracerouteConverter.class, MeasurementDetailsConverter.class, MediaSummaryConverter.class,
        WebBrowsingListConverter.class, DeviceInfoConverter.class, JsonObjectConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "NPT_DB.db";

    private static AppDatabase instance;

    private static AppDatabase createDatabase(Context context) {
        // fallbackToDestructiveMigration means a schema version change wipes stored measurements
        // and campaigns instead of failing to open.
        return Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build();
    }

    /**
     * Returns the shared database, creating it on first use.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        // The context only matters on the first call; later calls ignore it and return the cached
        // instance.
        if (instance == null) {
            instance = createDatabase(context);
        }
        return instance;
    }

    public abstract MeasurementDao getMeasurementDao();

    public abstract TestCampaignDao getCampaignDao();
}
