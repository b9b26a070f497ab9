/*
 * Base for bound Android services that perform a timed wait: subclasses supply start, cancel,
 * status handling and a license support check, and ServiceBinder forwards its calls to these. The
 * string constants name intent extras, and the scheduler uses ID_EXTRA to carry the campaign id.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.app.Service;
import android.telephony.TelephonyManager;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;

public abstract class AbstractWaitService extends Service {
    public static final String ID_EXTRA = "TEST_CAMPAIGN_ID";
    public static final String NAME_EXTRA = "TEST_CAMPAIGN_NAME";
    public static final String ACTION_EXTRA = "TEST_CAMPAIGN_ACTION";
    public int actionCount;
    public BaseMeasurement networkInfo;
    public String statusText = "";
    protected TelephonyManager telephonyManager;


    protected abstract void cancelTimeout(StatusCode module);

    protected abstract void startWaiting();

    protected abstract boolean isSupported(LicenseInfo license);

    protected abstract void onWaitStatus(StatusCode code);
}
