/*
 * Reads the identity and state of the SIM, the mobile network and Wi-Fi from Android's system
 * services, one static call per value, with no state kept between calls. Public methods reach the
 * services through the private helpers at the end, which, for the SubscriptionType variants, aim
 * TelephonyManager and SubscriptionManager at the default data or voice subscription. Where they
 * check for it, methods return null, "" or -1 for a missing service, a refused permission or
 * absent data, so callers must test for these values. The names getNetworkTypeName returns are the
 * ones toGeneration maps to a generation.
 */
package net.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.ericsson.android.network.common.model.ProtocolConstants;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Identity and state of the device's SIM, mobile network and Wi-Fi, read from Android's telephony,
 * connectivity, Wi-Fi and MediaDrm services. A value that can't be read (no SIM, no permission,
 * no connection) comes back as null, "" or -1.
 */
public class NetworkUtils {

    /**
     * Chooses which default subscription the per-SIM methods read: the one used for mobile data or
     * the one used for calls, which can differ on a dual-SIM device.
     */
    public enum SubscriptionType {DATA, VOICE}

    /**
     * Scheme UUID handed to MediaDrm in getDrmDeviceId; the device id is read from the DRM plugin
     * it selects.
     */
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /** The subscriber id (IMSI) of the SIM, or null without a SIM or the permission to read it. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        TelephonyManager tm = telephony(context);
        try {
            // The subscriber id is read only once the SIM reports READY; a SecurityException from
            // a missing phone-state permission also ends in null.
            return tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** SHA-256, in hex, of the Widevine device id; null where MediaDrm has none. */
    public static String getDrmDeviceId() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE);
            // The raw id is hashed rather than returned, so the result always has 32 bytes,
            // whatever length the property has.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte give a 64-character string; Locale.US keeps
                // the digits ASCII.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception | LinkageError e) {
            // Exception covers an unsupported scheme, a missing property or a missing algorithm;
            // LinkageError covers a platform where MediaDrm cannot be linked.
            return null;
        } finally {
            if (drm != null) {
                // Released in finally, on success and failure alike, because each MediaDrm
                // instance holds native resources.
                drm.release();
            }
        }
    }

    /** "WIFI" on Wi-Fi, else the mobile network type ("LTE", "HSPA", "EDGE", ...). */
    public static String getNetworkTypeName(Context context) {
        // Wi-Fi is tested first because TelephonyManager still reports the mobile radio type while
        // Wi-Fi carries the traffic.
        if (getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        TelephonyManager tm = telephony(context);
        int type;
        try {
            // getNetworkType can throw SecurityException without phone-state permission on newer
            // releases; that and a missing service both fall through to UNKNOWN.
            type = tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
        } catch (SecurityException e) {
            type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            // Spelled "1xRTT" here; toGeneration upper-cases it to "1XRTT" before matching.
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            default: return "UNKNOWN";
        }
    }

    /** The generation of a network type name: "2G" to "5G", "WIFI", or "Unknown". */
    public static String toGeneration(String networkTypeName) {
        if (networkTypeName == null) {
            return "Unknown";
        }
        // Upper-casing with Locale.US makes the match case-insensitive and independent of the
        // device language; for example "lte" gives "4G".
        switch (networkTypeName.toUpperCase(Locale.US)) {
            case "GPRS": case "EDGE": case "GSM": case "CDMA": case "1XRTT": case "IDEN":
                return "2G";
            case "UMTS": case "EVDO_0": case "EVDO_A": case "EVDO_B": case "HSDPA": case "HSUPA":
            case "HSPA": case "HSPAP": case "EHRPD": case "TD_SCDMA":
                return "3G";
            // IWLAN, mobile service carried over Wi-Fi, is counted as 4G.
            case "LTE": case "IWLAN":
                return "4G";
            case "NR":
                return "5G";
            case "WIFI":
                return "WIFI";
            default:
                return "Unknown";
        }
    }

    /** The device's IPv4 address on Wi-Fi, else on the first interface up that has one; "" if none. */
    public static String getNetworkAddress(Context context) {
        WifiInfo wifi = wifiInfo(context);
        // WifiInfo reports 0 when it has no address, so that case goes on to the interface scan.
        if (getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI && wifi != null && wifi.getIpAddress() != 0) {
            int ip = wifi.getIpAddress();
            // The int holds the first octet in its lowest byte: 0x0100A8C0 gives 192.168.0.1.
            return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
        }
        try {
            // The first non-loopback IPv4 address in enumeration order wins; a null enumeration or
            // any other failure gives "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static String getSsid(Context context) {
        WifiInfo wifi = wifiInfo(context);
        return wifi == null ? null : wifi.getSSID();
    }

    public static String getBssid(Context context) {
        WifiInfo wifi = wifiInfo(context);
        return wifi == null ? null : wifi.getBSSID();
    }

    /** The security of the connected access point as its scan result gives it ("[WPA2-PSK-CCMP]..."). */
    @SuppressLint("MissingPermission")
    public static String getWifiCapabilities(Context context) {
        String bssid = getBssid(context);
        WifiManager wm = wifiManager(context);
        try {
            // With no WifiManager or no BSSID an empty list is iterated, so bssid is never
            // dereferenced while null; the access point is matched by BSSID, ignoring case.
            for (ScanResult result : wm == null || bssid == null ? Collections.<ScanResult>emptyList() : wm.getScanResults()) {
                if (bssid.equalsIgnoreCase(result.BSSID)) {
                    return result.capabilities;
                }
            }
        } catch (SecurityException e) {
            // getScanResults can throw SecurityException without location permission.
            return "";
        }
        return "";
    }

    /**
     * The three Wi-Fi numbers are -1 only when the WifiManager or its connection info is missing;
     * otherwise WifiInfo's value is passed on unchanged.
     */
    public static int getWifiRssi(Context context) {
        WifiInfo wifi = wifiInfo(context);
        return wifi == null ? -1 : wifi.getRssi();
    }

    public static int getWifiLinkSpeed(Context context) {
        WifiInfo wifi = wifiInfo(context);
        return wifi == null ? -1 : wifi.getLinkSpeed();
    }

    public static int getWifiFrequency(Context context) {
        WifiInfo wifi = wifiInfo(context);
        return wifi == null ? -1 : wifi.getFrequency();
    }

    /** The identity of the serving GSM, WCDMA or LTE cell, or -1. */
    @SuppressLint("MissingPermission")
    public static int getCellId(Context context) {
        TelephonyManager tm = telephony(context);
        List<CellInfo> cells;
        try {
            // getAllCellInfo needs location permission; its SecurityException, like a missing
            // service or a null list, leaves nothing to scan and gives -1.
            cells = tm == null ? null : tm.getAllCellInfo();
        } catch (SecurityException e) {
            cells = null;
        }
        for (CellInfo cell : cells == null ? Collections.<CellInfo>emptyList() : cells) {
            // Neighbouring cells are skipped; only a cell the device is registered on counts.
            if (!cell.isRegistered()) {
                continue;
            }
            // The first registered cell of a handled type wins, in list order; other cell types
            // are passed over.
            if (cell instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
                return id.getCi();
            } else if (cell instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
                return id.getCid();
            } else if (cell instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
                return id.getCid();
            }
        }
        return -1;
    }

    /** The mobile country code of the SIM, else of the network; null when neither is known. */
    public static String getMcc(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null) {
            return null;
        }
        String operator = tm.getSimOperator();
        // An operator string is the MCC followed by a 2- or 3-digit MNC, so fewer than 5
        // characters means unknown and the network's operator is tried instead.
        if (operator == null || operator.length() < 5) {
            operator = tm.getNetworkOperator();
        }
        // For "12345" the result is "123".
        return operator == null || operator.length() < 5 ? null : operator.substring(0, 3);
    }

    /** "MCC" and "MNC" of the subscription's SIM, each null when unknown. */
    public static Map<String, Object> getSimInfoMap(Context context, SubscriptionType type) {
        Map<String, Object> info = new HashMap<>();
        // The manager is aimed at the chosen subscription where the platform allows it; otherwise
        // the device's default one is read.
        TelephonyManager tm = telephony(context, type);
        String operator = tm == null ? null : tm.getSimOperator();
        // Both keys are always put, with null values when the operator string is shorter than 5;
        // for "123456" MCC is "123" and MNC "456".
        boolean known = operator != null && operator.length() >= 5;
        info.put("MCC", known ? operator.substring(0, 3) : null);
        info.put("MNC", known ? operator.substring(3) : null);
        return info;
    }

    /**
     * Null below API 24, without a readable subscription of that type, or when the lookup is
     * refused.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccId(Context context, SubscriptionType type) {
        SubscriptionInfo info = subscription(context, type);
        return info == null ? null : info.getIccId();
    }

    public static String getCarrierName(Context context, SubscriptionType type) {
        SubscriptionInfo info = subscription(context, type);
        // The subscription's carrier name is preferred, and the SIM operator name from the
        // matching TelephonyManager is the fallback.
        if (info != null && info.getCarrierName() != null) {
            return info.getCarrierName().toString();
        }
        TelephonyManager tm = telephony(context, type);
        return tm == null ? null : tm.getSimOperatorName();
    }

    /** The ISO country code of the subscription's SIM ("se", "us", ...). */
    public static String getCountryName(Context context, SubscriptionType type) {
        SubscriptionInfo info = subscription(context, type);
        // Same order as getCarrierName, subscription first, then SIM; the result is a two-letter
        // ISO code, not a country name.
        if (info != null && info.getCountryIso() != null) {
            return info.getCountryIso();
        }
        TelephonyManager tm = telephony(context, type);
        return tm == null ? null : tm.getSimCountryIso();
    }

    /** ConnectivityManager's TYPE_* of the active network, or -1 when there is none. */
    public static int getActiveNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not yet connected counts as none.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The name of a speed-test protocol code ("FTP", "HTTP", "HTTPS", "UDP"). */
    public static String getProtocolName(Integer code) {
        return ProtocolConstants.Protocol.valueOf(code).name();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static WifiManager wifiManager(Context context) {
        // Taken from the application context so a passed-in Activity is not held by the Wi-Fi
        // service.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = wifiManager(context);
        return wm == null ? null : wm.getConnectionInfo();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static TelephonyManager telephony(Context context, SubscriptionType type) {
        TelephonyManager tm = telephony(context);
        // createForSubscriptionId exists from API 24; below it, or with no default subscription of
        // that type, the plain manager is returned.
        if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && subscriptionId(type) != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return tm.createForSubscriptionId(subscriptionId(type));
        }
        return tm;
    }

    private static int subscriptionId(SubscriptionType type) {
        // Reached only after an API 24 check in both callers, because both static getters arrive
        // at that level; each returns INVALID_SUBSCRIPTION_ID when no default is set.
        return type == SubscriptionType.DATA ? SubscriptionManager.getDefaultDataSubscriptionId()
                : SubscriptionManager.getDefaultVoiceSubscriptionId();
    }

    @SuppressLint("MissingPermission")
    private static SubscriptionInfo subscription(Context context, SubscriptionType type) {
        // Below API 24 no SubscriptionInfo is looked up, so callers fall back to TelephonyManager
        // or return null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            // getActiveSubscriptionInfo throws SecurityException without phone-state permission,
            // which also gives null.
            return sm == null ? null : sm.getActiveSubscriptionInfo(subscriptionId(type));
        } catch (SecurityException e) {
            return null;
        }
    }
}
