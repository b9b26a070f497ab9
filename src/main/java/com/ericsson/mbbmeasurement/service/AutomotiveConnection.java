/*
 * Gives access to a bound AutomotiveService binder: its latest location sample, its latest radio
 * info and its recorded location reports. While unbound these return null or false. A release
 * request made before the binding arrives is remembered and replayed as reset() in
 * onServiceConnected. getLocations() and a disconnect both clear that pending request.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.LocationReport;

import net.lanberio.radio.RadioInfo;

import java.util.List;

public class AutomotiveConnection implements ServiceConnection {

    private AutomotiveService.LocalBinder automotiveBinder;
    /**
     * Set when release() finds no binder, so the reset still happens once the service binds; only
     * one deferred reset is kept, however many calls came first.
     */
    private boolean pendingRelease;

    public EnvironmentReading getLocationData() {
        return automotiveBinder == null ? null : automotiveBinder.getLatestSample();
    }

    public RadioInfo getRadioData() {
        return automotiveBinder == null ? null : automotiveBinder.getLatestRadio();
    }

    public List<LocationReport> getLocations() {
        pendingRelease = false;
        return automotiveBinder == null ? null : automotiveBinder.getRecords();
    }

    public void release() {
        if (automotiveBinder != null) {
            automotiveBinder.reset();
        } else {
            pendingRelease = true;
        }
    }

    public boolean hasLocations() {
        return automotiveBinder != null && automotiveBinder.isAutoCollecting();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        automotiveBinder = (AutomotiveService.LocalBinder) iBinder;
        if (pendingRelease) {
            automotiveBinder.reset();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        automotiveBinder = null;
        pendingRelease = false;
    }
}
