/*
 * A PhoneStateListener that turns each signal-strength callback into a fresh CellInfoBase via
 * RadioSignals.extract. It keeps that result with the raw SignalStrength and the time of the
 * update, and passes all three to every registered SignalListener. Cell location changes are
 * forwarded to the CellLocationListeners. Each listener gets its own copy of the strength or
 * location from TelephonyStateCopier, so no two listeners share one instance.
 */
package radio.signal;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.telephony.model.CellInfoBase;
import util.telephony.TelephonyStateCopier;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CellSignalMonitor extends PhoneStateListener {

    private final Context context;
    private final TelephonyManager telephonyManager;
    private final List<SignalListener> signalListeners;
    private final List<CellLocationListener> cellListeners;
    private CellInfoBase signalInfo;
    private SignalStrength signalStrength;
    private long lastUpdateTime;

    public CellSignalMonitor(Context context, TelephonyManager telephonyManager) {
        this.context = context;
        this.telephonyManager = telephonyManager;
        signalListeners = new LinkedList<>();
        cellListeners = new LinkedList<>();
    }

    public void addSignalListener(SignalListener listener) {
        this.signalListeners.add(listener);
    }

    public void removeSignalListener(SignalListener listener) {
        this.signalListeners.remove(listener);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);
        this.notifyCellListeners(location);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Any exception, including one thrown by a listener, is printed and dropped, and listeners
        // after the failing one miss that update.
        try {
            super.onSignalStrengthsChanged(signalStrength);
            // The timestamp is taken before extraction; signalInfo is null when extraction fails.
            lastUpdateTime = System.currentTimeMillis();
            this.signalInfo = RadioSignals.extract(telephonyManager, signalStrength, context);
            this.signalStrength = signalStrength;
            this.notifySignalListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifySignalListeners() {
        for (SignalListener listener : signalListeners) {
            // Makes a new copy for each listener, so changes one listener makes are not seen by
            // the next.
            SignalStrength signalStrength1 = new TelephonyStateCopier().copy(this.signalStrength);
            if (listener != null) {
                listener.update(lastUpdateTime, context, signalInfo, signalStrength1);
            }
        }
    }

    private void notifyCellListeners(CellLocation cellLocation) {
        for (CellLocationListener listener : cellListeners) {
            listener.onCellLocation(new TelephonyStateCopier().copy(cellLocation));
        }
    }
}
