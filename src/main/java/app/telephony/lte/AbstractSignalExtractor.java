/*
 * Base class for the per-network extractors. Its constructor creates a CellInfoBase through
 * SignalInfoFactory and fills in the attributes every network type shares, taken from
 * TelephonyManager, NetworkUtils and DeviceInfo, before any subclass constructor body runs.
 * Subclasses get that object from getSignalInfo, wrap it in their own model, add network-specific
 * fields and return the result from extract. Static helpers return the modem's cell list, with
 * null turned into an empty list, and map a channel number to a band name by matching it against
 * comma-separated range strings.
 */
package app.telephony.lte;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.activation.DeviceInfo;
import app.telephony.model.CellInfoBase;
import app.telephony.model.NetworkType;
import app.telephony.model.SignalInfoFactory;

import net.telephony.NetworkUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class AbstractSignalExtractor {

    /**
     * Created once per extractor and filled by populate; subclasses reach it only through
     * getSignalInfo.
     */
    private final CellInfoBase signalInfo;

    /**
     * Package-private, so only classes in this package can extend it. populate runs before any
     * subclass field is assigned, but it is private and calls only private methods, so no subclass
     * code runs during it.
     */
    AbstractSignalExtractor(TelephonyManager telephonyManager, Context context) {
        this.signalInfo = SignalInfoFactory.create(telephonyManager);
        // populate common attributes
        populate(telephonyManager, context);
    }

    private void populate(TelephonyManager telephonyManager, Context context) {
        // Stores the network country ISO through setNetworkOperator.
        this.signalInfo.setNetworkOperator(this.getCountryIso(telephonyManager));
        this.signalInfo.setMnc(this.getMnc(telephonyManager));
        this.signalInfo.setMcc(this.getMcc(telephonyManager));
        // Stores the network operator name through setCellIdentity.
        this.signalInfo.setCellIdentity(this.getOperatorName(telephonyManager));
        this.signalInfo.setRoaming(isRoaming(telephonyManager));
        // Stores the 2G/3G/4G/Unknown label from getNetworkGeneration through setSimOperator.
        this.signalInfo.setSimOperator(getNetworkGeneration(telephonyManager));
        this.signalInfo.setNetworkType(toNetworkType(telephonyManager.getNetworkType()));
        // Keeps only unregistered cells; a missing permission gives an empty list rather than
        // failing construction.
        this.signalInfo.setCells(getNeighbouringCells(telephonyManager));
        this.signalInfo.setPlmn(NetworkUtils.getNetworkAddress(context));
        this.signalInfo.setActive(DeviceInfo.isMobileConnected(context));
    }

    public abstract CellInfoBase extract();

    private boolean isRoaming(TelephonyManager telephonyManager) {
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * Parses the first three characters of the numeric operator string, so "12345" gives 123. Null
     * or empty gives -1. A shorter or non-numeric string makes substring or parseInt throw out of
     * the constructor.
     */
    private int getMcc(TelephonyManager telephonyManager) {
        String mcc = telephonyManager.getNetworkOperator();
        if(mcc == null || mcc.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(mcc.substring(0, 3));
    }

    /**
     * Parses everything after the third character, so "12345" gives 45 and "123456" gives 456.
     * Leading zeros are lost in the int, and null or empty gives -1.
     */
    private int getMnc(TelephonyManager telephonyManager) {
        String mnc = telephonyManager.getNetworkOperator();
        if(mnc == null || mnc.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(mnc.substring(3));
    }

    /** The modem's cells; an empty list when getAllCellInfo gives none. */
    protected static List<CellInfo> allCellInfo(TelephonyManager telephonyManager) {
        List<CellInfo> cells = telephonyManager.getAllCellInfo();
        return cells == null ? Collections.<CellInfo>emptyList() : cells;
    }

    /**
     * Returns only unregistered cells; an empty list if permission is missing or getAllCellInfo
     * gives no list.
     */
    private List<CellInfo> getNeighbouringCells(TelephonyManager telephonyManager) {
        // Starts as an empty list, so a SecurityException thrown before the copy still returns an
        // empty, mutable list.
        List<CellInfo> cells = new LinkedList<>();
        try {
            // Copies into a new LinkedList, so removeIf edits only this copy and not the list
            // returned by TelephonyManager.
            cells = new LinkedList<>(allCellInfo(telephonyManager));
            cells.removeIf(new Predicate<CellInfo>() {
                @Override
                public boolean test(CellInfo cellInfo) {
                    return cellInfo.isRegistered();
                }
            });
        } catch (SecurityException e) {
            Log.e("AbstractSignalExtractor", "getNeighbouringCells could not get cells");
        }
        return cells;
    }

    /**
     * Any network type not listed here, newer ones included, falls through to "Unknown".
     */
    private String getNetworkGeneration(TelephonyManager telephonyManager) {
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return "Unknown";
        }
    }

    private String getOperatorName(TelephonyManager telephonyManager) {
        return telephonyManager.getNetworkOperatorName();
    }

    CellInfoBase getSignalInfo() {
        return this.signalInfo;
    }


    /**
     * One-to-one translation from TelephonyManager constants to NetworkType; the explicit UNKNOWN
     * case and the trailing return give the same value.
     */
    private NetworkType toNetworkType(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkType.NETWORK_TYPE_1xRTT;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.NETWORK_TYPE_CDMA;
            case (TelephonyManager.NETWORK_TYPE_EDGE):
                return NetworkType.NETWORK_TYPE_EDGE;
            case (TelephonyManager.NETWORK_TYPE_EVDO_0):
                return NetworkType.NETWORK_TYPE_EVDO_0;
            case (TelephonyManager.NETWORK_TYPE_EVDO_A):
                return NetworkType.NETWORK_TYPE_EVDO_A;
            case (TelephonyManager.NETWORK_TYPE_GPRS):
                return NetworkType.NETWORK_TYPE_GPRS;
            case (TelephonyManager.NETWORK_TYPE_HSDPA):
                return NetworkType.NETWORK_TYPE_HSDPA;
            case (TelephonyManager.NETWORK_TYPE_HSPA):
                return NetworkType.NETWORK_TYPE_HSPA;
            case (TelephonyManager.NETWORK_TYPE_HSUPA):
                return NetworkType.NETWORK_TYPE_HSUPA;
            case (TelephonyManager.NETWORK_TYPE_UMTS):
                return NetworkType.NETWORK_TYPE_UMTS;
            case (TelephonyManager.NETWORK_TYPE_EHRPD):
                return NetworkType.NETWORK_TYPE_EHRPD;
            case (TelephonyManager.NETWORK_TYPE_EVDO_B):
                return NetworkType.NETWORK_TYPE_EVDO_B;
            case (TelephonyManager.NETWORK_TYPE_HSPAP):
                return NetworkType.NETWORK_TYPE_HSPAP;
            case (TelephonyManager.NETWORK_TYPE_IDEN):
                return NetworkType.NETWORK_TYPE_IDEN;
            case (TelephonyManager.NETWORK_TYPE_LTE):
                return NetworkType.NETWORK_TYPE_LTE;
            case (TelephonyManager.NETWORK_TYPE_UNKNOWN):
                return NetworkType.UNKNOWN;
        }
        return NetworkType.UNKNOWN;
    }


    private String getCountryIso(TelephonyManager telephonyManager) {
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * Returns the first key whose range string contains targetValue, or null when targetValue is
     * null or nothing matches. HashMap keys come in no fixed order, so if ranges overlapped, the
     * matching key would not be predictable. For example, 960 against GSM_BANDS matches only "GSM
     * 900", through 955-1023.
     */
    public static String findKeyInRanges(Map<String, String> map, Integer targetValue) {
        if (targetValue != null) {
            for (String key : map.keySet()) {
                String range = map.get(key);
                if (isInRangeValues(targetValue, range)) {
                    return key;
                }
            }
        }
        return null;
    }

    // range is a comma separated list of single values and "lower-upper" spans
    private static boolean isInRangeValues(int number, String range) {
        // Example: "0-124, 955-1023" with 960 splits on commas, trims " 955-1023", splits that on
        // the hyphen into 955 and 1023, and returns true. A piece that fails to parse, such as
        // empty text or a negative value, throws into the catch and ends the whole check with
        // false, even if a later piece would match.
        try {
            if (range != null && !range.isEmpty()) {
                String[] pieces = range.split(",");
                for (int i = 0; i < pieces.length; i++) {
                    String part = pieces[i].trim();
                    if (part.contains("-")) {
                        String[] intRange = part.split("-");
                        int lowerRange = Integer.parseInt(intRange[0].trim());
                        // A piece with more than one hyphen uses only its first two numbers.
                        int upperRange = Integer.parseInt(intRange[1].trim());
                        if (isInRange(lowerRange, upperRange, number)) {
                            return true;
                        }

                    } else {
                        int val = Integer.parseInt(part);
                        if (val == number) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("isInRangeValues", e.getMessage());
        }
        return false;
    }

    /**
     * Both bounds are inclusive, so 124 falls inside 0-124.
     */
    private static boolean isInRange(int lower, int upper, int target) {
        return target >= lower && target <= upper;
    }


}
