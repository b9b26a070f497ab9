/*
 * Callback that receives the list of loaded test campaign configurations.
 */
package com.ericsson.mbbmeasurement.testcampaign.listener;

import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;

import java.util.List;

public interface CampaignListener {

    void onCampaignsLoaded(List<TestCampaignConfiguration> campaignConfigurationList);
}
