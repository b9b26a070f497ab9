package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (not served by the registries here), with the members the
 * app calls. There is no server: fetch() takes the values of the local preferences file
 * "remote_config" (key to value, as text), activateFetched() makes them the active ones, and the
 * getters answer from the active values, else from the defaults, else with Firebase's empty
 * defaults ("", 0, false).
 */
public class FirebaseRemoteConfig {

    public static final String LOCAL_VALUES = "remote_config";

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public Info getInfo() {
        return new Info();
    }

    public void setDefaults(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
    }

    /** Takes the local values; the cache expiry has no meaning without a server. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Context context = FirebaseApp.getContext();
        if (context != null) {
            SharedPreferences local = context.getSharedPreferences(LOCAL_VALUES, Context.MODE_PRIVATE);
            synchronized (this) {
                fetched.clear();
                for (Map.Entry<String, ?> entry : local.getAll().entrySet()) {
                    fetched.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * A repeat call with the same fetched values returns true again here, while Firebase returns
     * false once the fetched config has already been activated.
     */
    public synchronized boolean activateFetched() {
        active.clear();
        active.putAll(fetched);
        return !fetched.isEmpty();
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any letter case, counts as true here; Firebase also takes 1, t, yes, y
        // and on.
        return Boolean.parseBoolean(getString(key).trim());
    }

    /** The settings in force. */
    public class Info {
        public FirebaseRemoteConfigSettings getConfigSettings() {
            return settings;
        }
    }
}
