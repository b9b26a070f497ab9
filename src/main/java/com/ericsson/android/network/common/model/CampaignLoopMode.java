package com.ericsson.android.network.common.model;

/**
 * Represents the types of test campaign loop modes.
 */
public enum CampaignLoopMode {

	/**
	 * Turns off the repetition of the test campaign.
	 */
	TYPE_TEST_CAMPAIGN_LOOP_MODE_OFF,
	
	/**
	 * Turns on the repetition of the test campaign.
	 */
	TYPE_TEST_CAMPAIGN_LOOP_MODE_ON,

}
