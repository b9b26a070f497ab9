/*
 * Builds a GsmCellInfo on top of the common fields set by the base constructor, then adds GSM data
 * from two sources: the SignalStrength passed in and the registered CellInfoGsm found in the
 * modem's cell list. applySignal runs before applyCellInfo, and both skip their cell-based fields
 * when no registered GSM cell is found. The stored ARFCN is mapped to a band name through
 * GSM_BANDS, and extract returns the object built once in the constructor.
 */
package app.telephony.lte;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.telephony.model.CellInfoBase;
import app.telephony.model.GsmCellInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for mapping vendor response for GSM networks
 * to its internal representation of cellular signal parameters
 */
public class GsmSignalExtractor extends AbstractSignalExtractor {

    private final GsmCellInfo gsmInfo;
    private static final String TAG = GsmSignalExtractor.class.toString();

    /**
     * Band name to ARFCN spans, in the format read by isInRangeValues; none of these spans
     * overlap.
     */
    private static final Map<String, String> GSM_BANDS = new HashMap<>();

    static {
        GSM_BANDS.put("GSM 500", "259-293, 306-340");
        GSM_BANDS.put("GSM 700", "438-511");
        GSM_BANDS.put("GSM 850", "128-251");
        GSM_BANDS.put("GSM 900", "0-124, 955-1023");
        GSM_BANDS.put("GSM 1800/GSM 1900", "512-810");
        GSM_BANDS.put("GSM 1800", "811-885");
    }

    public GsmSignalExtractor(SignalStrength signalStrength,
                              TelephonyManager telephonyManager,
                              Context context) {
        super(telephonyManager, context);
        this.gsmInfo = new GsmCellInfo(this.getSignalInfo());

        CellInfoGsm info = null;
        try {
            // There is no break, so the last registered GSM cell in the list wins. A
            // SecurityException leaves info null.
            for (CellInfo cellInfo : allCellInfo(telephonyManager)) {
                if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {
                    info = (CellInfoGsm) cellInfo;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getAllCellInfo", e);
        }
        this.applySignal(signalStrength, info);
        this.applyCellInfo(info);
    }

    private void applySignal(SignalStrength signalStrength, CellInfoGsm info) {
        this.gsmInfo.setCi((Integer) null);
        if (signalStrength != null) {
            // setSignalBars receives the bit error rate.
            this.gsmInfo.setSignalBars(signalStrength.getGsmBitErrorRate());
            // getRssi returns null for the unavailable marker, in which case the level is left
            // unset.
            Integer rssi = this.getRssi(signalStrength);
            if (rssi != null) {
                this.gsmInfo.setAsuLevel(rssi.intValue());
            }
        }
        if (info != null) {
            // From the cell, the ASU level goes to setRssiDbm and the timing advance to setEcNo.
            this.gsmInfo.setRssiDbm(info.getCellSignalStrength().getAsuLevel());
            this.gsmInfo.setEcNo(this.getTimingAdvance2(info));
        }
    }

    /**
     * Integer.MAX_VALUE is the platform's unavailable marker and becomes null; the same rule
     * applies in each of the *2 getters below.
     */
    private Integer getSignalAsu(CellInfoGsm info) {
        return info.getCellSignalStrength().getAsuLevel() != Integer.MAX_VALUE ? info.getCellSignalStrength().getAsuLevel() : null;
    }

    private Integer getLac2(CellInfoGsm info) {
        Integer gsmLac = info.getCellIdentity().getLac();
        return gsmLac != null && gsmLac == Integer.MAX_VALUE ? null : gsmLac;
    }

    private Integer getCid2(CellInfoGsm info) {
        Integer gsmCid = info.getCellIdentity().getCid();
        return gsmCid != null && gsmCid == Integer.MAX_VALUE ? null : gsmCid;
    }

    private Integer getTimingAdvance2(CellInfoGsm info) {
        Integer res = null;
        // From Android O the timing advance has its own getter; older versions parse it from
        // toString.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            res = info.getCellSignalStrength().getTimingAdvance();
        } else {
            // parse the "mTa=" value from the cell info's string form
            try {
                // Example: "...mTa=3}" takes the text between "mTa=" and the next "}", giving 3. A
                // missing tag or non-numeric text throws and ends in null.
                int first = info.toString().indexOf("mTa=");
                int last = info.toString().indexOf("}", first);
                res = Integer.parseInt(info.toString().substring(first + 4, last));
            } catch (Exception e) {
                Log.e(TAG, "getTimingAdvance", e);
                res = null;
            }
        }
        return res != null && res == Integer.MAX_VALUE ? null : res;

    }

    private void applyCellInfo(CellInfoGsm info) {
        if (info != null) {
            this.gsmInfo.setRscp(this.getSignalAsu(info));
            this.gsmInfo.setLac(this.getLac2(info));
            this.gsmInfo.setArfcn(this.getCid2(info));
            this.gsmInfo.setBsic(Integer.valueOf(info.getCellIdentity().getBsic()));
            // setCellId receives the ARFCN, and this has to happen before the band lookup, which
            // reads it back through getCellId.
            this.gsmInfo.setCellId(getArfcn2(info));
            // ARFCN 60 gives "GSM 900" and 600 gives "GSM 1800/GSM 1900"; null, or an unlisted
            // value such as 900, gives null.
            this.gsmInfo.setPlmnName(findKeyInRanges(GSM_BANDS, this.gsmInfo.getCellId()));
        }
    }

    private Integer getArfcn2(CellInfoGsm info) {
        Integer gsmArfcn = info.getCellIdentity().getArfcn();
        return gsmArfcn != null && gsmArfcn == Integer.MAX_VALUE ? null : gsmArfcn;
    }


    // converts the GSM signal strength (ASU) to dBm
    private Integer getRssi(SignalStrength signalStrength) {
        Integer nGsmSignalLevel = signalStrength.getGsmSignalStrength();
        // ASU 99 and Integer.MAX_VALUE mean unavailable and give null. For example, ASU 20 gives
        // 20 * 2 - 113 = -73 dBm.
        if (nGsmSignalLevel != null && (nGsmSignalLevel == Integer.MAX_VALUE || nGsmSignalLevel == 99)) {
            return null;
        }
        return nGsmSignalLevel * 2 - 113;
    }

    @Override
    public CellInfoBase extract() {
        return this.gsmInfo;
    }
}
