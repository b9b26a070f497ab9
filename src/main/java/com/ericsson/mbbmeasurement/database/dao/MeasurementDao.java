/*
 * Room data-access interface for which Room generates the implementation, storing and reading rows
 * of the general and measurement_summary tables. Each single-row insert returns the new row ID,
 * which callers can pass back to the by-id lookups. Reads are blocking, except the two max-id
 * lookups, which return Flowables that re-emit when measurement_summary changes.
 */
package com.ericsson.mbbmeasurement.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.TcActionRef;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface MeasurementDao {
    @Insert
    long insertGeneral(GeneralInfo generalInfo);


    @Delete
    void deleteGeneral(GeneralInfo... generalInfo);

    @Insert
    long insertMeasurement(MeasurementSummary measurementSummary);

    @Update
    void updateMeasurement(MeasurementSummary... measurementSummary);

    /**
     * Room expands the list into the IN clause, and ids with no matching row are simply absent
     * from the returned array.
     */
    @Query("Select * FROM general WHERE general_id IN (:id)")
    GeneralInfo[] getGeneralsByIds(List<Integer> id);

    @Query("Select * FROM general WHERE general_id = :id")
    GeneralInfo getGeneralById(long id);

    @Query("Select * FROM measurement_summary WHERE meas_id IN (:id)")
    MeasurementSummary[] getMeasurementsByIds(List<Integer> id);

    @Query("Select * FROM measurement_summary WHERE meas_id = :id")
    MeasurementSummary getMeasurementById(long id);

    @Query("Select * FROM measurement_summary WHERE is_synced = :isSynced")
    MeasurementSummary[] getMeasurementsBySyncState(boolean isSynced);

    /**
     * Combines the filters with AND, so a row must match one of the modes, the type and the
     * removed flag, and returns the newest first by descending meas_id.
     */
    @Query("Select * FROM measurement_summary WHERE meas_mode IN (:measMode) AND meas_type = :measType AND is_removed = :isRemoved ORDER BY meas_id DESC")
    MeasurementSummary[] queryMeasurements(String[] measMode, String measType, boolean isRemoved);

    @Query("Select MAX(meas_id) FROM measurement_summary WHERE tc_action_id = :actionId")
    Flowable<Long> getMaxMeasIdByActionId(long actionId);

    /**
     * Produces one entry per action id that has at least one measurement, holding its largest
     * meas_id, so action ids with no rows are left out of the list.
     */
    @Query("Select tc_action_id, MAX(meas_id) AS meas_id FROM measurement_summary WHERE tc_action_id IN (:actionId) GROUP BY tc_action_id")
    Flowable<List<TcActionRef>> getMaxMeasIdsByActionIds(List<Long> actionId);

    @Delete
    void deleteMeasurement(MeasurementSummary... measurementSummary);

}
