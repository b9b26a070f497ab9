/*
 * Single static entry point: asks SignalExtractorFactory for an extractor and returns its extract
 * result, or null when the factory returns none or anything throws.
 */
package radio.signal;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.telephony.lte.AbstractSignalExtractor;
import app.telephony.lte.SignalExtractorFactory;
import app.telephony.model.CellInfoBase;

public class RadioSignals {

    /**
     * Throws, so the class cannot be instantiated even through reflection.
     */
    private RadioSignals(){
        //utility class
        throw new IllegalStateException("Utility class");
    }

    public static CellInfoBase extract(TelephonyManager telephonyManager, SignalStrength signalStrength, Context context) {
        CellInfoBase cellInfo = null;
        try {
            AbstractSignalExtractor signalExtractor = SignalExtractorFactory.create(telephonyManager, signalStrength, context);
            if (signalExtractor != null) {
                cellInfo = signalExtractor.extract();
            }

        } catch (Exception e) {
            Log.e("RadioApiExtractor", "Unable to obtain cell signal information", e);
        }
        return cellInfo;
    }
}
