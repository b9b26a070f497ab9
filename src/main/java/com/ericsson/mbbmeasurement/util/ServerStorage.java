package com.ericsson.mbbmeasurement.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignScheduler;
import com.ericsson.mbbmeasurement.util.csv.Measurement;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * The measurement-server configuration of the account: fetched from the account backend (the
 * activation server, R.string.fecs_url_address) as one JSON object, and cached entry by entry in
 * the "settingPrefs" preferences as {"value": ...}, where ServerConfigs reads it. Its entry
 * "test_campaigns" is the account's campaign list, which updateAccount hands to the scheduler.
 */
public class ServerStorage {

    private static final String PREFS = "settingPrefs";

    /** The cached entry, or null when none is stored. */
    public static Measurement getServerConfig(Context context, String key) {
        String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        return stored == null ? null : Measurement.fromJson(stored);
    }

    /** Fetches the configuration of the account type and caches each entry; keeps the cache on failure. */
    public static void loadServerConfigs(Context context, String accountType) {
        HttpURLConnection conn = null;
        try {
            // The resource address is joined directly with "configuration", so it has to end where
            // that path can follow. The account type is URL-encoded; a null one throws and is
            // swallowed below.
            URL url = new URL(context.getString(R.string.fecs_url_address) + "configuration?accountType="
                    + URLEncoder.encode(accountType, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            // Any status but 200 keeps the cached entries as they are; disconnect still runs in
            // the finally block.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is parsed before the editor opens and applied only after every entry is
            // put, so a body that fails part way writes nothing.
            JSONObject configs = new JSONObject(body.toString("UTF-8"));
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            for (Iterator<String> keys = configs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each value is stored as its string form, so an array or object becomes its JSON
                // text, e.g. {"name":"test_campaigns","value":"[...]"}. Keys missing from the
                // response keep their old entries.
                editor.putString(key, new JSONObject().put("name", key).put("value", configs.get(key).toString()).toString());
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Brings the account's server configuration up to date and hands its campaign list (the cached
     * one when the fetch fails) to the scheduler.
     */
    public static void updateAccount(Context context, String accountType) {
        // apply() updates the in-memory preferences at once, so the read below already sees the
        // fresh entries.
        loadServerConfigs(context, accountType);
        Measurement campaigns = getServerConfig(context, "test_campaigns");
        if (campaigns != null) {
            new TestCampaignScheduler(context).updateCampaigns(campaigns.getValue());
        }
    }
}
