/*
 * Chooses the extractor class from the network type reported at the moment of the call. A later
 * change of radio technology is not followed: the caller has to call create again to get a
 * matching extractor.
 */
package app.telephony.lte;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Picks the signal extractor for the radio technology the device is on: LTE, WCDMA (UMTS/HSPA) or
 * GSM (GPRS/EDGE); null for any other network type.
 */
public class SignalExtractorFactory {

    /**
     * Only the static create method is meant to be used.
     */
    private SignalExtractorFactory() {
    }

    public static AbstractSignalExtractor create(TelephonyManager telephonyManager,
                                                 SignalStrength signalStrength, Context context) {
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                // The LTE extractor is built without the SignalStrength snapshot, unlike the WCDMA
                // and GSM ones, which receive the one passed in.
                return new LteTelephonyCollector(telephonyManager, context);
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return new WcdmaSignalExtractor(signalStrength, telephonyManager, context);
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return new GsmSignalExtractor(signalStrength, telephonyManager, context);
            default:
                // NETWORK_TYPE_UNKNOWN also lands here, so callers must handle null.
                return null;
        }
    }
}
