/*
 * Describes a server as scheme, host url, port and path strings, all empty by default. toString
 * and the String constructor convert it to and from one string joined by ListParser.SEPARATOR.
 * resolveUrl and getHostName translate between a server's address and an entry of a DNS table.
 * That table is stored as JSON under the dns_servers key of the settingPrefs shared preferences
 * and is searched by lookupServerUrl (ip to url) and findCountryServer (url to ip). Equality and
 * hashing use only url, port and path.
 */
package com.ericsson.android.network.common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import app.activation.ListParser;

/**
 * Mutable. resolveUrl rewrites url in place, so equals, hashCode and toString results change after
 * it runs.
 */
public class ServerAddress {
    public static final String EMPTY = "";
        private String url = EMPTY;
        private String port = EMPTY;
        private String path = EMPTY;
        private String scheme = EMPTY;

        public ServerAddress() {
        }

        public String getPort() {
            return this.port;
        }

        public String getScheme() {
            return this.scheme;
        }

        public String getPath() {
            return this.path;
        }

        public String getUrl() {
            return this.url;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal only when url, port and path are non-empty on both sides and match exactly.
            // The scheme is ignored, and an address with any of those three empty equals no other
            // address.
            ServerAddress item = obj instanceof ServerAddress ? (ServerAddress)obj : null;
            return item != null && !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.port) && !TextUtils.isEmpty(this.path) && !TextUtils.isEmpty(item.url) && !TextUtils.isEmpty(item.port) && !TextUtils.isEmpty(item.path) && this.url.equals(item.url) && this.port.equals(item.port) && this.path.equals(item.path);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal addresses share a hash.
            return Objects.hash(new Object[]{this.url, this.port, this.path});
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder();
            // A null or blank scheme is left out, which gives three fields instead of four. The
            // String constructor reads three fields back as url, port and path.
            if (this.scheme != null && !this.scheme.trim().isEmpty()) {
                out.append(this.scheme + ListParser.SEPARATOR);
            }

            out.append(this.url + ListParser.SEPARATOR);
            out.append(this.port + ListParser.SEPARATOR);
            out.append(this.path);
            return out.toString();
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Checks the stored table under each ISO country code, lowercased, for an entry whose url
         * matches this url ignoring case, and returns that entry's ip. Returns null when nothing
         * matches or when any exception occurs while reading or parsing.
         */
        private String findCountryServer(Context context) {
            SharedPreferences preferences = context.getSharedPreferences("settingPrefs", 0);
            String values = preferences.getString("dns_servers", null);

            try {
                // The preference holds a JSON object whose value member is itself a JSON string,
                // so it must be parsed a second time.
                JSONObject root = new JSONObject(values);
                JSONObject value = new JSONObject(root.getString("value"));
                String[] countries = Locale.getISOCountries();
                int count = countries.length;

                for(int i = 0; i < count; ++i) {
                    String countrystr = countries[i];
                    JSONObject country = value.optJSONObject(countrystr.toLowerCase());
                    if (country != null && this.url.equalsIgnoreCase(country.optString("url"))) {
                        String dns = country.getString("ip");
                        return dns;
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }

        public void resolveUrl(Context context) {
            if (!TextUtils.isEmpty(this.url)) {
                if (!this.url.contains("speedhost")) {
                    String fullUrl = new String(this.url);
                    // url is reset to the scheme before the lookup, so each branch below only
                    // appends a host to it.
                    this.url = "https://";
                    String dns = this.lookupServerUrl(fullUrl.replace("ftp://", ""), context);
                    if (dns != null && !dns.isEmpty()) {
                        this.url = this.url + dns;
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws9.speedhost.example";
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws10.speedhost.example";
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws11.speedhost.example";
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws5.speedhost.example";
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws14.speedhost.example";
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws7.speedhost.example";
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws8.speedhost.example";
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws12.speedhost.example";
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws13.speedhost.example";
                    } else if (fullUrl.contains("")) {
                        this.url = this.url + "aws4.speedhost.example";
                    } else {
                        this.url = this.url + fullUrl;
                    }
                }

            }
        }

        /**
         * Returns the url unchanged when it lacks the marker substring; otherwise returns the ip
         * that findCountryServer maps it to. A null or empty url gives an empty string.
         */
        public String getHostName(Context context) {
            if (this.url != null && !TextUtils.isEmpty(this.url)) {
                if (!this.url.contains("speedhost")) {
                    return this.url;
                } else {
                    String dns = this.findCountryServer(context);
                    if (dns != null && !dns.isEmpty()) {
                        return dns;
                    } else {
                        switch (this.url) {
                            case "aws11.speedhost.example":
                                return "";
                            case "aws9.speedhost.example":
                                return "";
                            case "aws13.speedhost.example":
                                return "";
                            case "aws4.speedhost.example":
                                return "";
                            case "aws14.speedhost.example":
                                return "";
                            case "aws8.speedhost.example":
                                return "";
                            case "aws10.speedhost.example":
                                return "";
                            case "aws12.speedhost.example":
                                return "";
                            case "aws7.speedhost.example":
                                return "";
                            case "aws5.speedhost.example":
                            default:
                                return "";
                        }
                    }
                }
            } else {
                return "";
            }
        }

    /**
     * Splits with limit -1 so trailing empty fields are kept; for example, input ending in the
     * separator still yields an empty path. String.split treats SEPARATOR as a regular expression.
     * Three fields fill url, port and path. Four or more fill scheme, url, port and path and
     * ignore the rest. Fewer than three leave every field empty.
     */
    public ServerAddress(String rawData) {
            if (!TextUtils.isEmpty(rawData)) {
                String[] itemData = rawData.split(ListParser.SEPARATOR, -1);
                if (itemData.length == 3) {
                    this.url = itemData[0];
                    this.port = itemData[1];
                    this.path = itemData[2];
                } else if (itemData.length > 3) {
                    this.scheme = itemData[0];
                    this.url = itemData[1];
                    this.port = itemData[2];
                    this.path = itemData[3];
                }

            }
        }

        /**
         * The reverse of findCountryServer: it matches data against each entry's ip, ignoring
         * case, and returns that entry's url. Besides the ISO country codes it also checks the
         * extra key us2. Returns null when nothing matches or when any exception occurs.
         */
        private String lookupServerUrl(String data, Context context) {
            SharedPreferences preferences = context.getSharedPreferences("settingPrefs", 0);
            String values = preferences.getString("dns_servers", null);

            try {
                JSONObject root = new JSONObject(values);
                JSONObject value = new JSONObject(root.getString("value"));
                String[] isoCountries = Locale.getISOCountries();
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list that
                // would reject the add below.
                List<String> countries = new ArrayList<>(Arrays.asList(isoCountries));
                countries.add("us2");
                String[] countryCodes = (String[])countries.toArray(new String[0]);
                int count = countryCodes.length;

                for(int i = 0; i < count; ++i) {
                    String countrystr = countryCodes[i];
                    JSONObject country = value.optJSONObject(countrystr.toLowerCase());
                    if (country != null && data.equalsIgnoreCase(country.optString("ip"))) {
                        String dns = country.getString("url");
                        return dns;
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }
    }
