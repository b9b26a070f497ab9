/*
 * Binder handed to clients of an AbstractWaitService: cancel, start and status calls are forwarded
 * to the wrapped service and do nothing if it is null. It also stores a MeasurementListener that
 * clients set, read back and clear.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.os.Binder;

import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.testcampaign.listener.MeasurementListener;

public class ServiceBinder extends Binder {
    AbstractWaitService service;
    MeasurementListener callback;

    public ServiceBinder(AbstractWaitService waitService) {
        this.service = waitService;
    }

    public void setCallback(MeasurementListener listener) {
        this.callback = listener;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void cancelTimeout(StatusCode code) {
        if(service!=null) {
            service.cancelTimeout(code);
        }
    }

    public void startWaiting() {
        if(service!=null) {
            service.startWaiting();
        }
    }

    public void onWaitStatus(StatusCode code) {
        if(service!=null) {
            service.onWaitStatus(code);
        }
    }

    /**
     * Returns null until setCallback is called, and again after clearCallback.
     */
    public MeasurementListener getCallback() {
        return callback;
    }
}
