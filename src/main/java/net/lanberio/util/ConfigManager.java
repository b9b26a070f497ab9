/*
 * Keeps one stream configuration, a stream name plus AuthTokens, in a static field shared by every
 * ConfigManager, and mirrors it as JSON in the configurationUtilPrefs SharedPreferences. The first
 * constructor call fills the shared copy from the stored JSON, or from an empty default that it
 * also saves. setConfig copies any StreamConfig in and saves it at once. initialize overwrites
 * whatever is stored with DefaultStreamConfig.
 */
package net.lanberio.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.lanberio.app.core.measurement.config.DefaultStreamConfig;
import net.lanberio.app.core.measurement.config.EmptyStreamConfig;
import net.lanberio.app.core.measurement.config.StreamConfig;

public final class ConfigManager {

	private static final String prefsName = "configurationUtilPrefs";
	private static final String jsonKey = "configurationJsonKey";

	private static StoredConfig config;
	private static DefaultStreamConfig defaultConfig = new DefaultStreamConfig();
	private Context context;

	/**
	 * Returns false when nothing is stored or the text is not valid JSON; a valid object with
	 * missing keys still counts as loaded, with defaults for what is missing.
	 */
	private synchronized boolean loadConfig() {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		String json;
		json = prefs.getString(jsonKey, null);

		if (json == null)
			return false;

		try {
			JSONObject jsonObject = new JSONObject(json);
			config = new StoredConfig(jsonObject);
			return true;
		} catch (JSONException ignored) {
		}
		return false;
	}

	public static DefaultStreamConfig getDefaultConfig() {
		return defaultConfig;
	}

	/**
	 * Since config is static, only the first ConfigManager in the process reads the preferences
	 * here; if nothing usable is stored, an empty config is created and written back through
	 * setConfig.
	 */
	private void ensureConfig() {
		if (config == null) {
			if (!loadConfig()) {
				setConfig(new StoredConfig());
			}
		}
	}

	/**
	 * toJson swallows a failed put, so the object saved may lack keys; its result is null only if
	 * creating the object itself fails.
	 */
	private void saveConfig() {
		JSONObject jsonObject = config.toJson();
		if (jsonObject == null)
			return;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(jsonKey, jsonObject.toString());
		ed.commit();
	}

	public ConfigManager(Context context) {
		this.context = context;
		ensureConfig();

	}

	public synchronized StreamConfig getConfig() {
		return config;
	}

	/**
	 * Takes the name and the tokens reference from the argument at this moment, replaces the
	 * shared copy for every instance, and saves it straight away.
	 */
	public synchronized void setConfig(StreamConfig config) {
		ConfigManager.config = new StoredConfig(config);
		saveConfig();
	}

	public static void initialize(Context context) {
		new ConfigManager(context).setConfig(getDefaultConfig());
	}

	private class StoredConfig implements StreamConfig {

		private static final String streamNameJsonKey = "streamNameKey";
		private static final String accessTokenJsonKey = "accessTokenKey";
		private static final String secretTokenJsonKey = "secretTokenKey";
		private static final String sessionTokenJsonKey = "sessionTokenKey";

		private String streamName;

		private AuthTokens tokens;

		public StoredConfig(StreamConfig config) {
			streamName = config.getStreamName();
			tokens = config.getTokens();
		}

		@Override
		public String getStreamName() {
			return streamName;
		}

		@Override
		public AuthTokens getTokens() {
			return tokens;
		}

		public final JSONObject toJson() {
			JSONObject jsonObject = null;

			try {
				jsonObject = new JSONObject();
				jsonObject.put(streamNameJsonKey, streamName);
				jsonObject.put(accessTokenJsonKey, tokens.getAccessToken());
				jsonObject.put(secretTokenJsonKey, tokens.getSecretToken());
				jsonObject.put(sessionTokenJsonKey, tokens.getSessionToken());
			} catch (JSONException e) {
			}
			return jsonObject;
		}

		@SuppressWarnings("unused")
		private List<String> toStringList(JSONArray array) {
			List<String> list = new ArrayList<String>();

			if (array != null) {
				try {
					for (int i = 0; i < array.length(); i++) {
						list.add(array.get(i).toString());
					}
				} catch (JSONException e) {
					list = new ArrayList<String>();
				}
			}

			return list;
		}

		public StoredConfig() {
			this(new EmptyStreamConfig());
		}

		/**
		 * Starts from the empty defaults, then reads keys in order, and a missing key stops the
		 * reading. Example: if streamNameKey is present but secretTokenKey is not, the stream name
		 * is taken but the tokens stay those of EmptyStreamConfig.
		 */
		public StoredConfig(JSONObject jsonObject) {
			this();
			try {
				streamName = jsonObject.getString(streamNameJsonKey);
				String accessToken = jsonObject.getString(accessTokenJsonKey);
				String secretToken = jsonObject.getString(secretTokenJsonKey);
				String sessionToken = jsonObject.getString(sessionTokenJsonKey);
				this.tokens = new AuthTokens(accessToken, secretToken,
						sessionToken);
			} catch (JSONException e1) {
			}

		}

	}

}
