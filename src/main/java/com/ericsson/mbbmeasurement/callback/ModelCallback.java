/*
 * Callback contract: implementers receive a CampaignLoopMode value through onModel.
 */
package com.ericsson.mbbmeasurement.callback;

import com.ericsson.android.network.common.model.CampaignLoopMode;

public interface ModelCallback {
	
	void onModel(CampaignLoopMode model);
}
