/*
 * Callback for cell location changes, each delivered as a copy.
 */
package radio.signal;

import android.telephony.CellLocation;

public interface CellLocationListener {

    public void onCellLocation(CellLocation location);
}
