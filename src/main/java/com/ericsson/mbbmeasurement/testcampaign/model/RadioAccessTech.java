/*
 * Network types a campaign can target, each with a display label; Gson reads the lowercase or
 * uppercase name and writes the lowercase one.
 */
package com.ericsson.mbbmeasurement.testcampaign.model;

import android.net.ConnectivityManager;

import com.google.gson.annotations.SerializedName;

public enum RadioAccessTech {

    @SerializedName(value = "wifi", alternate = {"WIFI"})
    WIFI("Wi-Fi"),

    @SerializedName(value = "cellular", alternate = {"CELLULAR"})
    CELLULAR("Cellular"),

    @SerializedName(value = "any", alternate = {"ANY"})
    ANY("Any");

    private String value;

    RadioAccessTech(String s) {
        value = s;
    }

    /**
     * Mobile and mobile DUN give CELLULAR, Wi-Fi and WiMAX give WIFI, and any other type gives
     * null; ANY is never returned.
     */
    public static RadioAccessTech getRadioTechnologyFromAndroidConnectivityType(int connectivityType) {
        switch (connectivityType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return RadioAccessTech.CELLULAR;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return RadioAccessTech.WIFI;
            default:
                return null;
        }
    }

    public String getValue() {
        return value;
    }
}
