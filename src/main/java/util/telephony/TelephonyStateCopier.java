package util.telephony;

import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.gsm.GsmCellLocation;

/**
 * Copies telephony state objects so that each listener gets its own instance.
 */
@SuppressWarnings("deprecation")
public class TelephonyStateCopier {

    public SignalStrength copy(SignalStrength signalStrength) {
        // A null strength is returned as null, so callers can copy without checking first.
        return signalStrength == null ? null : new SignalStrength(signalStrength);
    }

    /** GSM/UMTS locations are copied (LAC and cell id); other kinds are passed on as they are. */
    public CellLocation copy(CellLocation location) {
        if (location instanceof GsmCellLocation) {
            GsmCellLocation copy = new GsmCellLocation();
            // Only the LAC and cell id reach the copy; other fields keep the defaults of a new
            // GsmCellLocation.
            copy.setLacAndCid(((GsmCellLocation) location).getLac(), ((GsmCellLocation) location).getCid());
            return copy;
        }
        // Other location kinds, and null, come back as the same instance, so listeners share them.
        return location;
    }
}
