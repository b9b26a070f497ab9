/*
 * Once bound, installs the given result listener on the campaign service binder. It then starts
 * CallService with an intent that carries the call type and, when non-empty, a phone number. The
 * callback is set before startService is called. On disconnect the callback is cleared and the
 * binder reference dropped.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.activation.DebugLog;

import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.listener.TestResultListener;

public class PhoneCallServiceConnection implements ServiceConnection {

    private ServiceBinder campaignService;
    private String phoneNumber;
    private TestResultListener config;
    private Context context;
    private int type;

    public PhoneCallServiceConnection(Context context, int type, TestResultListener config) {
        this.context = context;
        this.config = config;
        this.type = type;
    }

    public PhoneCallServiceConnection(Context context, int type, TestResultListener config, String number) {
        this(context, type, config);
        phoneNumber = number;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DebugLog.log(this, "PhoneCallServiceConnected");
        Intent intent = new Intent(context, CallService.class);
        // A null or empty number leaves the extra out entirely rather than sending an empty
        // string.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            intent.putExtra("phone_number_key", phoneNumber);
        }
        intent.putExtra("type_key", type);
        campaignService = (ServiceBinder) iBinder;
        if (config != null) {
            campaignService.setCallback(config);
        }
        context.startService(intent);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Guards against a disconnect arriving before any connect, when no binder has been stored.
        if (campaignService != null) {
            campaignService.clearCallback();
        }
        campaignService = null;
    }
}
