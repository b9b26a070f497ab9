/*
 * Room data-access interface over the test_campaign table, offering inserts, lookups, whole-entity
 * updates and deletes, plus two single-column updates for execution time and enabled state.
 */
package com.ericsson.mbbmeasurement.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;

import java.util.List;

@Dao
public interface TestCampaignDao {

    @Insert
    long insertTestCampaign(TestCampaignConfiguration testCampaignConfiguration);

    /**
     * Room returns null for an id that matches no row.
     */
    @Query("Select * FROM test_campaign where test_campaign_id = :testCampaignId")
    TestCampaignConfiguration getTestCampaignById(Integer testCampaignId);

    @Query("Select * FROM test_campaign")
    List<TestCampaignConfiguration> getAllTestCampaigns();

    /**
     * Changes only last_executed_time and leaves the other columns as they are; an unknown id
     * updates nothing.
     */
    @Query("update test_campaign set last_executed_time = :time where test_campaign_id = :testCampaignId")
    void updateLastExecutedTime(Integer testCampaignId, long time);

    @Query("update test_campaign set enabled = :status where test_campaign_id = :testCampaignId")
    void updateEnabledStatus(Integer testCampaignId, boolean status);

    @Update
    void updateTestCampaigns(TestCampaignConfiguration... testCampaignConfigurations);

    /**
     * Clears the whole table, unlike deleteTestCampaigns, which removes only the given entities,
     * matched by primary key.
     */
    @Query("delete from test_campaign")
    void deleteAllTestCampaigns();

    @Delete
    void deleteTestCampaigns(TestCampaignConfiguration... testCampaignConfigurations);

}
