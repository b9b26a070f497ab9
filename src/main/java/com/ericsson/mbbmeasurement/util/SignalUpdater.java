/*
 * Wraps another SignalListener: each update first extracts the radio values from the signal into
 * signalInfo through RadioSignals, then forwards the unchanged arguments to the delegate.
 */
package com.ericsson.mbbmeasurement.util;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.telephony.model.CellInfoBase;
import radio.signal.RadioSignals;
import radio.signal.SignalListener;

public class SignalUpdater implements SignalListener {

    private SignalListener delegate;
    private CellInfoBase signalInfo;
    private TelephonyManager tm;

    public SignalUpdater(Context ctx, SignalListener listener){
        tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        delegate = listener;
    }

    /**
     * Synchronized so that concurrent callbacks cannot interleave the store and the forwarding.
     */
    @Override
    public synchronized void update(long phoneId, Context ctx, CellInfoBase lastUsedCellInfo, SignalStrength signal) {
        signalInfo = RadioSignals.extract(tm, signal, ctx);

        delegate.update(phoneId, ctx, lastUsedCellInfo, signal);
    }
}
