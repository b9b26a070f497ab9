/*
 * Receives each update: time in milliseconds, context, cell info (possibly null) and a copied
 * SignalStrength.
 */
package radio.signal;

import android.content.Context;
import android.telephony.SignalStrength;

import app.telephony.model.CellInfoBase;

public interface SignalListener {

    public void update(long systemTimeInterval, Context context, CellInfoBase cellInfo, SignalStrength strength);
}
