/*
 * Room converter that keeps a list of test campaign action configurations as one JSON text column,
 * passing null through unchanged both ways.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import androidx.room.TypeConverter;

import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignActionConfigurationAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TestCampaignActionListConverter {
    @TypeConverter
    public static ArrayList<TestCampaignActionConfiguration> fromJson(String s) {
        if (s == null) {
            return null;
        }
        // Reading builds each element through the registered adapter and parses any Date fields
        // with the yyyy-MM-dd HH:mm:ss pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(TestCampaignActionConfiguration.class, new TestCampaignActionConfigurationAdapter())
                .create();
        return gson.fromJson(s, new TypeToken<ArrayList<TestCampaignActionConfiguration>>() {}.getType());
    }

    @TypeConverter
    public static String toJson(ArrayList<TestCampaignActionConfiguration> testCampaignActionConfigurationArrayList) {
        if (testCampaignActionConfigurationArrayList == null) {
            return null;
        }
        // Writing uses a default Gson, so neither that adapter nor the date pattern applies to the
        // text produced here.
        Gson jsonSerializer = new Gson();
        return jsonSerializer.toJson(testCampaignActionConfigurationArrayList);
    }
}
