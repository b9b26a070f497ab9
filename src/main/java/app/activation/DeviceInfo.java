/*
 * Reads device and connection facts from Android system services: an identifier, the subscriber
 * id, the current connection type as an app code, and Wi-Fi, mobile and location state.
 * getNetworkTypeCode checks isWifiConnected before it consults telephony. Small helpers extract a
 * 12-bit field through intToBytes and the masks, and capitalize a word.
 */
package app.activation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public class DeviceInfo {

    /**
     * Masks used by intToBytes and extractShortField; byteMask undoes sign extension of Java's
     * signed bytes.
     */
    final static int byteMask = 0xff;
    final static int nibbleMask = 0xf;

    /**
     * Uses the telephony device id only below Android O and with READ_PHONE_STATE granted,
     * otherwise ANDROID_ID. It never returns null.
     */
    public static String getDeviceId(Context context){

        TelephonyManager tManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED)
              deviceId = tManager.getDeviceId();
        }

        if (deviceId == null) {
          deviceId = Settings.Secure.getString(context.getContentResolver(),
                Secure.ANDROID_ID);
        }

        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
      }

    // Maps the telephony network type to the app's connection code; 16 means Wi-Fi, 15 unknown.
    public static int getNetworkTypeCode(Context context) {

        if (isWifiConnected(context)) {
            return 16;
        }

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // These codes are not the TelephonyManager constants: LTE gives 14 and UMTS gives 5. Any
        // type not listed, including newer ones, falls to 15 like UNKNOWN.
        switch(telephonyManager.getNetworkType()){
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 15;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 0;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 1;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 5;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 2;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 6;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 7;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 11;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 3;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 8;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 9;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 10;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 12;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 13;

            case TelephonyManager.NETWORK_TYPE_LTE:
                return 14;

            default:
                return 15;
        }
    }


    /**
     * Returns "anonymous" unless the device is below Android O, READ_PHONE_STATE is granted and
     * telephony gives a non-empty id.
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager tManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String subscriberId = "anonymous";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
            String result = tManager.getSubscriberId();
            if (result != null && !"".equals(result)) {
                subscriberId = result;
            }
        }
        return subscriberId;
    }

    /**
     * Returns false for a null context. A device with no mobile network gives null
     * NetworkInfo here, and false is returned.
     */
    @SuppressLint("MissingPermission")
    public static boolean isMobileConnected(Context context){
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return mNetwork != null && mNetwork.isConnected();
        }
        return false;

    }

    /**
     * Unlike isMobileConnected, this method does not check context for null, so callers must pass
     * a non-null context.
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context context){
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifiNetwork.isConnected();
    }


    /*
     * Extracts the 12-bit value held in bits 16..27 of the given int:
     * the third byte plus the low nibble of the fourth byte.
     */

    public static int extractShortField(int data) {
        byte[] bytes = intToBytes(data);
        // Masking turns the signed byte back into 0..255: for 0x0ABC1234, bytes[2] is 0xBC, read
        // as -68 and masked to 188.
        int n1 = bytes[2] & byteMask;
        int n2 = bytes[3] & nibbleMask;

        // Continuing 0x0ABC1234: n2 = 0xA = 10, so 188 + (10 << 8) = 188 + 2560 = 2748, which is
        // 0xABC.
        return n1 + (n2 << 8);
    }
    
    /** Whether any location provider (GPS or network) is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Null or empty input gives "". Only the first char changes, so "wifi" becomes "Wifi" and
     * "WiFi" is returned as it is.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    
    /**
     * Little-endian: index 0 holds the lowest byte, so 0x0ABC1234 becomes [0x34, 0x12, 0xBC,
     * 0x0A].
     */
    private static byte[] intToBytes(int value) {
        int i;
        byte[] bytes = new byte[4];

        for (i = 0; i <= 3; i++) {
            bytes[i] = (byte) (value >> (i * 8) & byteMask);
        }

        return bytes;
    }

}
