/*
 * Worker service started by the updater alarm: on its background thread it fetches the remote
 * configuration and then updates the stored account for the app's account type.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.RemoteConfigHelper;
import com.ericsson.mbbmeasurement.util.ServerStorage;

public class TestCampaignUpdaterService extends IntentService {

    public TestCampaignUpdaterService() {
        super("TestCampaignUpdaterService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        RemoteConfigHelper.fetchRemoteConfig();

        // The account type comes from a string resource, not from the intent.
        ServerStorage.updateAccount(this.getApplicationContext(), this.getApplicationContext().getString(R.string.account_type));

        Log.d("TestCampaignUpdaterRec", "Update performed");
    }
}
