/*
 * Finds the registered LTE serving cell in the phone's cell list and copies its identity and
 * signal readings into one LteCellInfo, which extract() returns. The constructor does all the work
 * once: it picks the cell, then fillSignalData and fillCellIdentity read it through the private
 * helpers. Each helper turns the platform's unavailable marker into null and, on older API levels,
 * parses the value out of the cell's toString() text. Every value then passes through an
 * LteCellInfo setter with its own range check or transform, so what the getters return depends on
 * both classes.
 */
package app.telephony.lte;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.telephony.model.CellInfoBase;
import app.telephony.model.LteCellInfo;

import java.util.HashMap;
import java.util.Map;

public class LteTelephonyCollector extends AbstractSignalExtractor{
    /**
     * Class.toString() adds the "class " prefix, so the tag reads "class
     * app.telephony.lte.LteTelephonyCollector".
     */
    private static final String LOG_TAG = LteTelephonyCollector.class.toString();
    // downlink EARFCN range per LTE band
    private static final Map<String, String> BAND_RANGES = new HashMap<String, String>();

    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so getSignalInfo() runs on an initialized base and the fill methods below write into
     * this instance.
     */
    private final LteCellInfo cellInfo = new LteCellInfo(getSignalInfo());

    static {
        BAND_RANGES.put("1", "0-599");
        BAND_RANGES.put("2", "600-1199");
        BAND_RANGES.put("3", "1200-1949");
        BAND_RANGES.put("4", "1950-2399");
        BAND_RANGES.put("5", "2400-2649");
        BAND_RANGES.put("6", "2650-2749");
        BAND_RANGES.put("7", "2750-3449");
        BAND_RANGES.put("8", "3450-3799");
        BAND_RANGES.put("9", "3800-4149");
        BAND_RANGES.put("10", "4150-4749");
        BAND_RANGES.put("11", "4750-4949");
        BAND_RANGES.put("12", "5010-5179");
        BAND_RANGES.put("13", "5180-5279");
        BAND_RANGES.put("14", "5280-5379");
        BAND_RANGES.put("17", "5730-5849");
        BAND_RANGES.put("18", "5850-5999");
        BAND_RANGES.put("19", "6000-6149");
        BAND_RANGES.put("20", "6150-6449");
        BAND_RANGES.put("21", "6450-6599");
        BAND_RANGES.put("22", "6600-7399");
        BAND_RANGES.put("23", "7500-7699");
        BAND_RANGES.put("24", "7700-8039");
        BAND_RANGES.put("25", "8040-8689");
        BAND_RANGES.put("26", "8690-9039");
        BAND_RANGES.put("27", "9040-9209");
        BAND_RANGES.put("28", "9210-9659");
        BAND_RANGES.put("29", "9660-9769");
        BAND_RANGES.put("31", "9870-9919");
        BAND_RANGES.put("33", "36000-36199");
        BAND_RANGES.put("34", "36200-36349");
        BAND_RANGES.put("35", "36350-36949");
        BAND_RANGES.put("36", "36950-37549");
        BAND_RANGES.put("37", "37550-37749");
        BAND_RANGES.put("38", "37750-38249");
        BAND_RANGES.put("39", "38250-38649");
        BAND_RANGES.put("40", "38650-39649");
        BAND_RANGES.put("41", "39650-41589");
        BAND_RANGES.put("42", "41590-43589");
        BAND_RANGES.put("43", "43590-45589");
        BAND_RANGES.put("44", "45590-46589");
    }


    public LteTelephonyCollector(TelephonyManager telephonyManager, Context context)
    {
        super(telephonyManager,context);

        CellInfoLte activeCellInfo = null;
        try {
            for (CellInfo cell : allCellInfo(telephonyManager)) {
                // A later match overwrites an earlier one, so the last registered LTE cell in the
                // list wins. With no match, or after a SecurityException, activeCellInfo stays
                // null and both fill methods leave cellInfo holding only the copied base fields.
                if (cell instanceof CellInfoLte && cell.isRegistered()) {
                    activeCellInfo = (CellInfoLte) cell;
                }
            }
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "getAllCellInfo", e);
        }

        fillSignalData(activeCellInfo);
        fillCellIdentity(activeCellInfo);
    }

    /**
     * Returns the raw ASU level with no unavailable check; the result is null only when the cell
     * itself is null.
     */
    private Integer getAsuLevel2(CellInfoLte cell) {
        if(cell != null) {
            return cell.getCellSignalStrength().getAsuLevel();
        }
        return null;
    }

    /**
     * From API 26 the platform getter is used. Below that, the text after "rsrq=" up to the next
     * space is parsed, and a number that fails to parse is logged and returned as null.
     */
    private Integer getRsrq2(CellInfoLte cell) {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            return cell.getCellSignalStrength().getRsrq();
        } else {
            int start = cell.toString().indexOf("rsrq=");
            int end = cell.toString().indexOf(" ", start);
            String rsrqRaw = cell.toString().substring(start + 5, end);
            try {
                return Integer.parseInt(rsrqRaw);
            } catch (Exception e) {
                Log.e(LOG_TAG, "extractRSRQ", e);
                return null;
            }
        }
    }

    /**
     * Integer.MAX_VALUE is the platform's marker for an unavailable value, so it becomes null here
     * and in the helpers below.
     */
    private Integer getEarfcn2(CellInfoLte cell) {
        Integer tmp = cell.getCellIdentity().getEarfcn();
        if(tmp != null && tmp.intValue() == Integer.MAX_VALUE) {
            tmp = null;
        }
        return tmp;
    }

    /**
     * Reads the ASU level twice and maps the unavailable marker to null.
     */
    private Integer getAsuLevelValid(CellInfoLte cell) {
        return cell.getCellSignalStrength().getAsuLevel() == Integer.MAX_VALUE ? null : Integer.valueOf(cell.getCellSignalStrength().getAsuLevel());
    }

    /**
     * CellIdentityLte.getBandwidth() is used from API 28. Earlier, the text after "mBandwidth="
     * (11 characters, hence the offset) is parsed, and any failure gives null before the marker
     * check.
     */
    private Integer getBandwidth2(CellInfoLte cell) {
        Integer cellBandwidth = null;
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            cellBandwidth = cell.getCellIdentity().getBandwidth();
        } else {
            try {
                int start = cell.toString().indexOf("mBandwidth=");
                int end = cell.toString().indexOf(" ", start);
                cellBandwidth = Integer.parseInt(cell.toString().substring(start + 11, end));
            } catch (Exception e) {
                Log.e(LOG_TAG, "getCellBw", e);
                cellBandwidth = null;
            }
        }
        if (cellBandwidth != null && cellBandwidth.intValue() == Integer.MAX_VALUE) {
            cellBandwidth = null;
        }
        return cellBandwidth;
    }

    private Integer getCi2(CellInfoLte cell) {
        return cell.getCellIdentity().getCi() == Integer.MAX_VALUE ? null : Integer.valueOf(cell.getCellIdentity().getCi());
    }

    /**
     * Same split as getRsrq2, parsing after "cqi=" (offset 4); here a parse failure only leaves
     * cqi null and still reaches the marker check.
     */
    private Integer getCqi2(CellInfoLte cell) {
        Integer cqi = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            cqi = cell.getCellSignalStrength().getCqi();
        } else {
            try {
                int start = cell.toString().indexOf("cqi=");
                int end = cell.toString().indexOf(" ", start);
                cqi = Integer.parseInt(cell.toString().substring(start + 4, end));
            } catch (Exception e) {
                Log.e(LOG_TAG, "getSignalCqi", e);
            }
        }
        if (cqi != null && cqi.intValue() == Integer.MAX_VALUE) {
            cqi = null;
        }
        return cqi;
    }

    /**
     * Parsed from toString() on every API level; returns null when the text has no "rssi=" key.
     */
    private Integer getRssi(CellInfoLte cell) {
        int start = cell.toString().indexOf("rssi=");
        if (start != -1) {
            int end = cell.toString().indexOf(" ", start);
            return Integer.parseInt(cell.toString().substring(start + 5, end));
        }
        return null;
    }

    private Integer getRssnr2(CellInfoLte cell) {
        Integer valRssnr = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            valRssnr = cell.getCellSignalStrength().getRssnr();
        } else {
            try {
                int start = cell.toString().indexOf("rssnr=");
                int end = cell.toString().indexOf(" ", start);
                valRssnr = Integer.parseInt(cell.toString().substring(start + 6, end));
            } catch (Exception e) {
                Log.e(LOG_TAG, "getSignalSnr", e);
                valRssnr = null;
            }
        }
        if (valRssnr != null && valRssnr.intValue() == Integer.MAX_VALUE) {
            valRssnr = null;
        }
        return valRssnr;
    }

    /**
     * Unlike the other parsers, this reads the text after "ta=" up to the next "}" rather than up
     * to a space.
     */
    private Integer getTimingAdvance3(CellInfoLte cell) {
        Integer ta = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            ta = cell.getCellSignalStrength().getTimingAdvance();
        } else {
            try {
                int start = cell.toString().indexOf("ta=");
                int end = cell.toString().indexOf("}", start);
                ta = Integer.parseInt(cell.toString().substring(start + 3, end));
            } catch (Exception e) {
                Log.e(LOG_TAG, "getTimingAdvance", e);
                ta = null;
            }
        }
        if (ta != null && ta.intValue() == Integer.MAX_VALUE) {
            ta = null;
        }
        return ta;
    }

    /**
     * Does nothing for a null cell. The values are handed to setters whose names differ from what
     * is read, and each setter applies LteCellInfo's rule for the field it writes.
     */
    private void fillSignalData(CellInfoLte cell) {

        if (cell != null) {
            // setRsrq keeps this parsed RSSI only within -113..-3; any other value leaves the
            // previous value in place.
            cellInfo.setRsrq(getRssi(cell));
            cellInfo.setCellId(getAsuLevelValid(cell));
            cellInfo.setRsrp(Integer.valueOf(cell.getCellIdentity().getPci()));
            // setRssnr stores ASU − 141 in the field that getRssiDbm returns: ASU 50 gives -91,
            // and ASU 99 is outside 0..97 and gives null.
            cellInfo.setRssnr(getAsuLevel2(cell));
            cellInfo.setTimingAdvance(getRsrq2(cell));
            cellInfo.setRscp(getTimingAdvance3(cell));
            // setCqi stores null for anything outside 0..15.
            cellInfo.setCqi(getCqi2(cell));
            // setSignalBars stores this RSSNR in the field read by getRssnr and getCi.
            cellInfo.setSignalBars(getRssnr2(cell));
        }
    }

    /**
     * All identity setters share one try, so an exception stops the remaining setters and leaves
     * those fields as they were.
     */
    private void fillCellIdentity(CellInfoLte cell) {

        if (cell != null) {
            try{
                // setArfcn also splits its argument with BitSplitter under "4G" and sets band and
                // rssi from the two results.
                cellInfo.setArfcn(getCi2(cell));
                cellInfo.setLac(Integer.valueOf(cell.getCellIdentity().getTac()));
                cellInfo.setBandwidth(getEarfcn2(cell));
                // cellInfo.getCellId() returns the field that setBandwidth has just filled, the
                // EARFCN from getEarfcn2. This lookup must therefore stay after that call, or it
                // would see an older value.
                cellInfo.setPlmnName(AbstractSignalExtractor.findKeyInRanges(BAND_RANGES, cellInfo.getCellId()));
                cellInfo.setEcNo(getBandwidth2(cell));
            }catch (Exception e){
                Log.e(LOG_TAG, "parseTelephonyData", e);
            }
        }
    }

    /**
     * Returns the same instance built in the constructor on every call, so all callers share it.
     */
    @Override
    public CellInfoBase extract() {
        return cellInfo;
    }
}
