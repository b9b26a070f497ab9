/*
 * Copies collected radio and environment readings into database sample models, producing one
 * sample per non-null input and keeping input order. toDatabaseModels fills either the Wi-Fi group
 * or the cellular group of each RadioSample, depending on whether Wi-Fi was connected, and sets
 * the other group to null. It then copies the account, IP, RAT and time fields that both kinds
 * share. toLocationRecords copies temperature and pressure, and adds position, accuracy, motion,
 * provider and time when a Location is attached.
 */
package com.ericsson.mbbmeasurement.util.csv;

import android.location.Location;

import net.lanberio.radio.RadioInfo;

import com.ericsson.mbbmeasurement.database.model.LocationSample;
import com.ericsson.mbbmeasurement.database.model.RadioSample;
import com.ericsson.newcommon.model.EnvironmentReading;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to convert collected radio and location samples into database models
 */
public class ModelConverter {

    /**
     * Converts a list of radio info objects to the radio sample database format
     * @param radioInfos a list of collected radio measurements
     * @return a list of radio sample database models
     */
    public static List<RadioSample> toDatabaseModels(List<RadioInfo> radioInfos) {
        List<RadioSample> models = new ArrayList<>();
        // radioInfos must not be null, because isEmpty is called on it directly. An empty list
        // gives an empty result, and null entries are skipped.
        if(!radioInfos.isEmpty()) {
            for (RadioInfo curr : radioInfos) {
                if(curr!= null) {
                    RadioSample currentObservation = new RadioSample();
                    currentObservation.setWifi(curr.getWifiConnected());
                    // A connected Wi-Fi reading keeps only its Wi-Fi details and nulls the cell
                    // identity and signal fields. Arfcn, ASU level, band, cell bandwidth and
                    // timing advance are set only in the cellular branch, so Wi-Fi samples keep
                    // whatever RadioSample starts with for those fields.
                    if (curr.getWifiConnected()){
                        currentObservation.setWifiSsid(curr.getWifiSsid());
                        currentObservation.setWifiBssid(curr.getWifiBssid());
                        currentObservation.setWifiLinkSpeed(curr.getWifiLinkSpeed());
                        currentObservation.setWifiCapabilities(curr.getWifiCapabilities());
                        currentObservation.setWifiFrequency(curr.getWifiFrequency());
                        currentObservation.setWifiRssi(curr.getWifiRssi());
                        currentObservation.setWifiIpAddress(curr.getWifiIpAddress());
                        currentObservation.setCellIdClean((Integer) null);
                        currentObservation.setCellIdLong((Integer) null);
                        currentObservation.setEnbRncBscId((Integer)null);
                        currentObservation.setLacTac((Integer)null);
                        currentObservation.setCqi((Integer)null);
                        currentObservation.setPscPci((Integer)null);
                        currentObservation.setSignalLevel(null);
                        currentObservation.setSignalQuality(null);
                        currentObservation.setSnr(null);

                    } else {
                        // Cellular branch: the Wi-Fi fields are cleared and all cell fields are
                        // copied, including the five that the Wi-Fi branch leaves untouched.
                        currentObservation.setWifiSsid((String)null);
                        currentObservation.setWifiBssid((String) null);
                        currentObservation.setWifiLinkSpeed(null);
                        currentObservation.setWifiCapabilities((String) null);
                        currentObservation.setWifiFrequency(null);
                        currentObservation.setWifiRssi(null);
                        currentObservation.setWifiIpAddress((String) null);
                        currentObservation.setCellIdClean(curr.getCellIdClean());
                        currentObservation.setCellIdLong(curr.getCellIdLong());
                        currentObservation.setEnbRncBscId(curr.getEnbRncBscId());
                        currentObservation.setLacTac(curr.getLacTac());
                        currentObservation.setCqi(curr.getCqi());
                        currentObservation.setPscPci(curr.getPscPci());
                        currentObservation.setSignalLevel(curr.getSignalLevel());
                        currentObservation.setSignalQuality(curr.getSignalQuality());
                        currentObservation.setSnr(curr.getSnr());
                        currentObservation.setArfcn(curr.getArfcn());
                        currentObservation.setAsuLevel(curr.getAsuLevel());
                        currentObservation.setBand(curr.getBand());
                        currentObservation.setCellBw(curr.getCellBw());
                        currentObservation.setTimingAdvanced(curr.getTimingAdvance());
                    }
                    currentObservation.setAccount(curr.getAccount());
                    // Read from getWifiIpAddress in both branches, so a cellular sample also gets
                    // that value here even though its wifiIpAddress field was just set to null.
                    currentObservation.setInternalIp(curr.getWifiIpAddress());
                    // The external IP is always stored as an empty string, never null.
                    currentObservation.setExternalIp("");
                    currentObservation.setRat(curr.getRat());
                    // The sample time is the reading's own millisecond timestamp, not the moment
                    // of conversion.
                    currentObservation.setTime(curr.getTimeMillis());

                    models.add(currentObservation);
                }
            }
        }
        return models;
    }


    /**
     * Converts a list of recorded readings into a location sample database model list
     * @param locationList the collected readings
     * @return a list of location samples
     */
    public static List<LocationSample> toLocationRecords(List<EnvironmentReading> locationList) {
        List<LocationSample> samples = new ArrayList<>();
        // Unlike toDatabaseModels, this method accepts a null list and returns an empty list for
        // it.
        if(locationList != null && !locationList.isEmpty()) {
            for (EnvironmentReading curr : locationList) {
                if (curr != null) {
                    LocationSample currentSample = new LocationSample();
                    currentSample.setTemperature(curr.getTemperature());
                    currentSample.setPressure(curr.getPressure());
                    Location location = curr.getLocation();
                    // A reading without a Location still becomes a sample, but with temperature
                    // and pressure only. Its coordinates and time stay unset, because time is
                    // taken only from the Location.
                    if (location != null) {
                        currentSample.setLatitude(location.getLatitude());
                        currentSample.setLongitude(location.getLongitude());
                        currentSample.setAltitude(location.getAltitude());
                        currentSample.setAccuracy(location.getAccuracy());
                        currentSample.setSpeed(location.getSpeed());
                        currentSample.setBearing(location.getBearing());
                        currentSample.setLocationProvider(location.getProvider());
                        currentSample.setTime(location.getTime());
                    }
                    samples.add(currentSample);
                }
            }
        }
        return samples;
    }
}
