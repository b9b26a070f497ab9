/*
 * Reads stored server configs as JSON objects keyed by country, with a "default" entry as
 * fallback, and turns entries into ServerAddress objects. When nothing is stored under a key, both
 * loaders have ServerStorage load the configs and read once more. loadDnsServers also records
 * which country matches the chosen DNS server in two static fields that the getters return, and
 * refreshDnsServers reruns it to update them.
 */
package com.ericsson.mbbmeasurement.util;

import android.content.Context;

import app.activation.DebugLog;

import com.ericsson.android.network.common.model.ServerAddress;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.util.csv.Measurement;

import net.telephony.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads FTP and DNS server addresses from the stored server configs, loading the configs first if none are stored.
 */

public class ServerConfigs {
    private static final String FTP_SERVERS_KEY = "ftp_servers";
    private static final String DNS_SERVERS_KEY = "dns_servers";
    /**
     * Shared static state written only through the setters, which loadDnsServers calls; both start
     * empty and keep their last value when a reload finds no match.
     */
    private static String currentServer = "";
    private static String currentDnsServer = "";

    public static ServerAddress loadFtpServer(String country, Context context) throws JSONException {
        ServerAddress server = new ServerAddress();

        // The stored value is a JSON object string; the second lookup after a reload happens only
        // when this one returns null.
        Measurement ftpServersMeasurement = ServerStorage.getServerConfig(context, FTP_SERVERS_KEY);
        JSONObject jsonFtpServers = null;
        if (ftpServersMeasurement != null) {
            jsonFtpServers = new JSONObject(ftpServersMeasurement.getValue());
        } else {
            //Load Server Configs
            ServerStorage.loadServerConfigs(context, context.getString(R.string.account_type));
            ftpServersMeasurement = ServerStorage.getServerConfig(context, FTP_SERVERS_KEY);
            if(ftpServersMeasurement != null) {
                jsonFtpServers = new JSONObject(ftpServersMeasurement.getValue());
            }
        }

        if (jsonFtpServers != null) {
            // An entry for the country wins; otherwise the "default" entry is used.
            JSONObject serverDetails = jsonFtpServers.optJSONObject(country);
            if (serverDetails != null) {
                parseServerAddress(serverDetails, server);
            } else {
                serverDetails = jsonFtpServers.optJSONObject("default");
                parseServerAddress(serverDetails, server);
            }
        }

        // optString yields "" for missing fields, so the URL is null only when no config could be
        // read; fixed values are used then, with the download path in the port field as
        // parseServerAddress does.
        if (server.getUrl() == null) {
            server.setUrl("ftp://203.0.113.10");
            server.setPort("/home/ftpuser/download/");
            server.setPath("/home/ftpuser/upload/");
        }
        return server;
    }

    public static String getCurrentDnsServer() {
        return currentDnsServer;
    }

    /**
     * Sets the country code of the chosen server for DnsResolution.
     * @param MobileCountryCode country code of the chosen server
     */
    public static void setCurrentDnsServer(String MobileCountryCode) {
        currentDnsServer = MobileCountryCode;
    }

    /**
     * Reloads DNS servers for the value of NetworkUtils.getMcc and returns currentDnsServer, which
     * keeps its old value if the reload throws or finds no match.
     */
    public static String refreshDnsServers(Context context, String countryCode)  {
        try {
            loadDnsServers(context, NetworkUtils.getMcc(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return currentDnsServer;
    }

    /**
     * Result order: "default" first (the country's own entry, else the config's default), then
     * each country entry flagged default:true, in Locale.getISOCountries() order with "us2" last.
     */
    public static Map<String, ServerAddress> loadDnsServers(Context context, String country) throws JSONException {
        Map<String, ServerAddress> dnsServers = new LinkedHashMap<>();
        String serverName = country;

        Measurement dnsServersMeasurement = ServerStorage.getServerConfig(context, DNS_SERVERS_KEY);
        JSONObject jsonDnsServers = null;
        if (dnsServersMeasurement != null) {
            jsonDnsServers = new JSONObject(dnsServersMeasurement.getValue());
        } else {
            //Load Server Configs
            ServerStorage.loadServerConfigs(context, context.getString(R.string.account_type));
            dnsServersMeasurement = ServerStorage.getServerConfig(context, DNS_SERVERS_KEY);
            if(dnsServersMeasurement != null) {
                jsonDnsServers = new JSONObject(dnsServersMeasurement.getValue());
            }
        }

        if (jsonDnsServers != null) {
            Map<String, ServerAddress> otherAvailableServers = new LinkedHashMap<>();
            ServerAddress defaultServer = new ServerAddress();
            JSONObject serverDetails = jsonDnsServers.optJSONObject(serverName);
            if(serverDetails == null ){
                serverDetails = jsonDnsServers.optJSONObject("default");
            }
            parseServerAddress(serverDetails, defaultServer);
            // The scheme field carries the label "Closest server" for the first map entry.
            defaultServer.setScheme("Closest server");
            dnsServers.put("default", defaultServer);

            List<String> availableCountries = new ArrayList<>(Arrays.asList(Locale.getISOCountries()));
            availableCountries.add("us2");
            String[] countyCodes = availableCountries.toArray(new String[0]);
            for (int i = 0; i < countyCodes.length; i++) {
                // getISOCountries returns two-letter upper-case codes, lowered before the lookup.
                serverName = countyCodes[i].toLowerCase();
                serverDetails = jsonDnsServers.optJSONObject(serverName);

                ServerAddress address = new ServerAddress();
                if (serverDetails != null) {
                    parseServerAddress(serverDetails, address);
                    boolean isDefault = serverDetails.has("default") && serverDetails.optBoolean("default", false);
                    if(isDefault) {
                        otherAvailableServers.put(serverName, address);
                        // Example: with country "se" and entry se flagged default:true with the
                        // same URL, currentServer becomes "Sweden" and currentDnsServer "se"; a
                        // later match overwrites an earlier one.
                        if (address.getUrl().equals(defaultServer.getUrl())) {
                            String displayCountry = new Locale("en", serverName).getDisplayCountry(Locale.US);
                            setCurrentServer(displayCountry);
                            setCurrentDnsServer(serverName);}
                    }
                }
            }
            dnsServers.putAll(otherAvailableServers);
        }
        return dnsServers;
    }

    private static void parseServerAddress(JSONObject serverInfo, ServerAddress server) {
        // Reads "ip" when present, otherwise "url"; the download path goes into the port field and
        // the upload path into the path field.
        String ip = serverInfo.optString(!serverInfo.has("ip") ? "url" : "ip");
        String downloadFilePath = serverInfo.optString("download_file_path");
        String uploadFilePath = serverInfo.optString("upload_file_path");
        server.setUrl(ip);
        server.setPort(downloadFilePath);
        server.setPath(uploadFilePath);
        DebugLog.log(ServerConfigs.class, "Trying server " + ip);
    }

    public static String getCurrentServer() {
        return currentServer;
    }

    /**
     * Sets a {@code currentServer} representing the country of the chosen server for DnsResolution.
     * @param countryId the country of the chosen server for DnsResolution
     */
    public static void setCurrentServer(String countryId) {
        currentServer = countryId;
    }

}
