/*
 * Stores each service-state update in slot 0 of the caller's shared array, then quits the current
 * looper so that a thread blocked in Looper.loop() returns with that state.
 */
package com.ericsson.mbbmeasurement.service;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

class CallServiceStateListener extends PhoneStateListener {

    final CallService service;
    final ServiceState[] states;

    CallServiceStateListener(CallService service, ServiceState[] serviceState) {
        this.service = service;
        states = serviceState;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        states[0] = serviceState;
        Looper.myLooper().quit();
    }
}
