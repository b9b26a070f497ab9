package app.telephony.model;

import android.telephony.TelephonyManager;

/**
 * Makes the CellInfoBase that AbstractSignalExtractor fills with the operator and network fields;
 * each extractor then copies those into its own GsmCellInfo, WcdmaCellInfo or LteCellInfo.
 */
public class SignalInfoFactory {

    private SignalInfoFactory() {
    }

    /**
     * Every network type gets an LteCellInfo; telephonyManager is not read.
     */
    public static CellInfoBase create(TelephonyManager telephonyManager) {
        return new LteCellInfo();
    }
}
