/*
 * Reads and writes the app's persisted settings across three SharedPreferences stores: the private
 * "VIDEO_CONFIG" file for per-service video choices and the Ookla server, the default preferences
 * for settings keyed by string resources plus license, detach and activation flags, and a private
 * "settingPrefs" file that is touched only by clearAll. Callers obtain the single instance through
 * getInstance and then use plain getters and setters. Each setter commits with apply(), so the
 * write lands in memory at once and reaches disk in the background. Getters fall back to a string
 * resource, a RemoteConfigHelper value, a literal, or null when nothing has been stored.
 */
package com.ericsson.mbbmeasurement.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;

public class AppPreferences {

    /**
     * Process-wide singleton, created lazily by getInstance and never replaced afterwards.
     */
    private static AppPreferences instance;
    /**
     * Context from the first getInstance call; every resource-keyed lookup and each resource
     * default is resolved through it.
     */
    private Context context;
    private SharedPreferences settingPrefs;
    /**
     * Gson instance used only by getLicense to turn the stored license JSON into a LicenseInfo.
     */
    private Gson converter;

    /**
     * Static, yet it is assigned in the constructor, so it has no value until the first
     * getInstance call.
     */
    private static SharedPreferences videoPrefs;
    private SharedPreferences defaultPrefs;
    private static final String videoConfigPrefsName = "VIDEO_CONFIG";
    private static final String youtubeVideoIdKey = "KEY_YOUTUBE_VIDEO_ID";
    private static final String youtubeNativeVideoIdKey = "KEY_YOUTUBE_NATIVE_VIDEO_ID";
    private static final String youtubeIsAdaptiveKey = "KEY_YOUTUBE_IS_ADAPTIVE";
    private static final String youtubeNativeIsAdaptiveKey = "KEY_YOUTUBE_NATIVE_IS_ADAPTIVE";
    private static final String youtubeQuicEnabledKey = "KEY_YOUTUBE_QUIC_ENABLED";
    private static final String youtubeItagVideoKey = "KEY_YOUTUBE_ITAG_VIDEO";
    private static final String youtubeNativeQualityVideoKey = "KEY_YOUTUBE_NATIVE_QUALITY_VIDEO";
    private static final String youtubeItagAudioKey = "KEY_YOUTUBE_ITAG_AUDIO";
    private static final String netflixVideoIdKey = "KEY_NETFLIX_VIDEO_ID";
    private static final String netflixVideoDurationKey = "KEY_NETFLIX_VIDEO_DURATION";
    private static final String youkuVideoIdKey = "KEY_YOUKU_VIDEO_ID";
    private static final String youkuVideoTrackKey = "KEY_YOUKU_VIDEO_TRACK";
    private static final String iqiyiVideoIdKey = "KEY_IQIYI_VIDEO_ID";
    private static final String iqiyiVideoTrackKey = "KEY_IQIYI_VIDEO_TRACK";
    private static final String facebookVideoIdKey = "KEY_FACEBOOK_VIDEO_ID";
    private static final String facebookIsAdaptiveKey = "KEY_FACEBOOK_IS_ADAPTIVE";
    private static final String facebookVideoTrackKey = "KEY_FACEBOOK_VIDEO_TRACK";
    private static final String facebookAudioTrackKey = "KEY_FACEBOOK_AUDIO_TRACK";
    private static final String facebookDefaultTrackSelectionEnabledKey = "KEY_FACEBOOK_DEFAULT_TRACK_SELECTION_ENABLED";
    /**
     * Key in the default preferences, not the video file, under which setLicenseFlags stores raw
     * license JSON.
     */
    private static final String licenseFlagsKey = "KEY_LICENSE_FLAGS";
    private static final String ooklaServerNameKey = "KEY_OOKLA_SERVER_NAME";
    private static final String ooklaServerLocationKey = "KEY_OOKLA_SERVER_LOCATION";
    private static final String activationCodeExpiredKey = "KEY_ACTIVATION_CODE_EXPIRED";
    private static final String detachPerformedKey = "KEY_DETACH_PERFORMED";

    /**
     * Private, so instances come only from getInstance; it opens the three stores that every
     * accessor reads from.
     */
    private AppPreferences(Context context) {
        this.context = context;

        videoPrefs = context.getSharedPreferences(videoConfigPrefsName, Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        settingPrefs = context.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
        converter = new Gson();
    }

    /**
     * Both conditions must hold: the license must carry the automotive flag and the user setting
     * must be on. A missing setting counts as off, and without the license flag the setting is
     * never read.
     */
    private boolean isAutomotiveEnabled() {

        LicenseInfo licenseInfo = getLicense();
        if (!licenseInfo.isAutomotiveFlag()) {
            return false;
        }

        String automotiveEnabledKey = context.getString(R.string.automotive_settings_key);
        return defaultPrefs.getBoolean(automotiveEnabledKey, false);
    }

    /**
     * Only the first call builds the instance. Later calls return it and ignore their context
     * argument.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    /**
     * Without a stored track, the default comes from a string resource and is resolved on every
     * call.
     */
    String getYoukuVideoTrack() {
        return videoPrefs.getString(youkuVideoTrackKey, context.getString(R.string.default_youku_track));
    }

    /**
     * A null result means no audio itag has been stored, so callers must handle null.
     */
    String getYoutubeItagAudio() {
        return videoPrefs.getString(youtubeItagAudioKey, null);
    }

    boolean isYoutubeAdaptive() {
        return videoPrefs.getBoolean(youtubeIsAdaptiveKey, true);
    }

    boolean isYoutubeNativeAdaptive() {
        return videoPrefs.getBoolean(youtubeNativeIsAdaptiveKey, true);
    }

    String getYoutubeNativeVideoId() {
        return videoPrefs.getString(youtubeNativeVideoIdKey, context.getString(R.string.default_youtube_video_id));
    }

    String getYoutubeNativeQualityVideo() {
        return videoPrefs.getString(youtubeNativeQualityVideoKey, context.getString(R.string.youtube_native_default_initial_resolution));
    }

    boolean isYoutubeQuicEnabled() {
        return videoPrefs.getBoolean(youtubeQuicEnabledKey, false);
    }

    /**
     * Unlike the other YouTube flags, this one lives in the default preferences under a resource
     * key and defaults to true.
     */
    boolean isQuicYoutubePm() {
        return defaultPrefs.getBoolean(context.getResources().getString(R.string.quic_youtube_pm_key), true);
    }

    /**
     * The fallback comes from RemoteConfigHelper rather than a resource, so the default can differ
     * from one call to the next.
     */
    String getYoutubeVideoId() {
        return videoPrefs.getString(youtubeVideoIdKey, RemoteConfigHelper.getDefaultYoutubeVideoId(context));
    }

    String getYoutubeItagVideo() {
        return videoPrefs.getString(youtubeItagVideoKey, null);
    }

    void setFacebookDefaultTrackSelectionEnabled(boolean isEnabled) {
        videoPrefs.edit().putBoolean(facebookDefaultTrackSelectionEnabledKey, isEnabled).apply();
    }

    void setFacebookAdaptive(boolean isAdaptive) {
        videoPrefs.edit().putBoolean(facebookIsAdaptiveKey, isAdaptive).apply();
    }

    void setFacebookAudioTrack(String audioTrack) {
        videoPrefs.edit().putString(facebookAudioTrackKey, audioTrack).apply();
    }

    void setYoutubeQuicEnabled(boolean isEnabled) {
        videoPrefs.edit().putBoolean(youtubeQuicEnabledKey, isEnabled).apply();
    }

    void setFacebookVideoTrack(String videoTrack) {
        videoPrefs.edit().putString(facebookVideoTrackKey, videoTrack).apply();
    }

    void setYoutubeNativeAdaptive(boolean isAdaptive) {
        videoPrefs.edit().putBoolean(youtubeNativeIsAdaptiveKey, isAdaptive).apply();
    }

    void setIqiyiVideoTrack(String videoTrack) {
        videoPrefs.edit().putString(iqiyiVideoTrackKey, videoTrack).apply();
    }

    boolean isFacebookAdaptive() {
        return videoPrefs.getBoolean(facebookIsAdaptiveKey, true);
    }

    String getFacebookVideoId() {
        return videoPrefs.getString(facebookVideoIdKey, context.getString(R.string.default_facebook_video_id));
    }

    void setNetflixVideoDuration(String videoDurationInSecond) {
        videoPrefs.edit().putString(netflixVideoDurationKey, videoDurationInSecond).apply();
    }

    void setNetflixVideoId(String videoId) {
        videoPrefs.edit().putString(netflixVideoIdKey, videoId).apply();
    }

    /**
     * Ookla server settings are kept in the video file, next to the video choices.
     */
    void setOoklaServerLocation(String ooklaServerLocation) {
        videoPrefs.edit().putString(ooklaServerLocationKey, ooklaServerLocation).apply();
    }

    void setOoklaServerName(String ooklaServerName) {
        videoPrefs.edit().putString(ooklaServerNameKey, ooklaServerName).apply();
    }

    /**
     * The key text comes from a string resource, so the setting screens and this class share one
     * key.
     */
    void setServersAddressesSelection(String address) {
        String key = context.getString(R.string.servers_addresses_selection_key);
        defaultPrefs.edit().putString(key, address).apply();
    }

    void setYoukuVideoId(String videoId) {
        videoPrefs.edit().putString(youkuVideoIdKey, videoId).apply();
    }

    void setYoukuVideoTrack(String videoTrack) {
        videoPrefs.edit().putString(youkuVideoTrackKey, videoTrack).apply();
    }

    void setYoutubeItagAudio(String itagAudio) {
        videoPrefs.edit().putString(youtubeItagAudioKey, itagAudio).apply();
    }

    void setYoutubeNativeVideoId(String videoId) {
        videoPrefs.edit().putString(youtubeNativeVideoIdKey, videoId).apply();
    }

    String getNetflixVideoId() {
        return videoPrefs.getString(netflixVideoIdKey, RemoteConfigHelper.getDefaultNetflixVideoId(context));
    }

    void setYoutubeVideoId(String videoId) {
        videoPrefs.edit().putString(youtubeVideoIdKey, videoId).apply();
    }

    String getOoklaServerName() {
        return videoPrefs.getString(ooklaServerNameKey, "");
    }

    /**
     * Reads the same key as getServersAddressesSelectionSetting, so both return the same value, or
     * an empty string when nothing is stored.
     */
    String getServersAddressesSelection() {
        String key = context.getString(R.string.servers_addresses_selection_key);
        return defaultPrefs.getString(key, "");
    }

    String getServersAddressesSelectionSetting() {
        String key = context.getString(R.string.servers_addresses_selection_key);
        return defaultPrefs.getString(key, "");
    }

    /**
     * Returns an empty string unless the on/off setting under servers_addresses_key is true. Only
     * then is the traceroute selection read, and it may itself be empty.
     */
    String getServersAddressesTraceroute() {
        String key = context.getString(R.string.servers_addresses_key);
        boolean runTraceroute = defaultPrefs.getBoolean(key, false);

        if (!runTraceroute) {
            return "";
        }

        key = context.getString(R.string.servers_addresses_selection_traceroute_key);
        return defaultPrefs.getString(key, "");
    }

    String getYoukuDefaultVideoId() {
        return videoPrefs.getString(youkuVideoIdKey, context.getString(R.string.default_youku_video_id));
    }

    void setMaxHops(String maxHops) {
        String key = context.getString(R.string.max_hops_key);
        defaultPrefs.edit().putString(key,maxHops).apply();
    }

    void setYoutubeNativeQualityVideo(String videoQuality) {
        videoPrefs.edit().putString(youtubeNativeQualityVideoKey, videoQuality).apply();
    }

    void setYoutubeItagVideo(String itagVideo) {
        videoPrefs.edit().putString(youtubeItagVideoKey, itagVideo).apply();
    }

    /**
     * The string is stored as given, without validation. Malformed JSON shows up later as an empty
     * LicenseInfo from getLicense.
     */
    public void setLicenseFlags(String jsonFlags) {
        defaultPrefs.edit().putString(licenseFlagsKey, jsonFlags).apply();
    }

    /**
     * Wipes all three stores, including the license JSON, detach flag and activation flag, so
     * getters return their defaults afterwards. Each clear is applied asynchronously.
     */
    public void clearAll() {
        videoPrefs.edit().clear().apply();
        defaultPrefs.edit().clear().apply();
        settingPrefs.edit().clear().apply();
    }

    /**
     * Stored as plain text in the default preferences, under a key taken from a string resource.
     */
    void setAdminDedicatedServerPassword(String password) {
        String key = context.getString(R.string.admin_dedicated_measurement_server_password);
        defaultPrefs.edit().putString(key, password).apply();
    }

    String getAdminDedicatedServerAddress() {
        String key = context.getString(R.string.admin_dedicated_measurement_server_address);
        return defaultPrefs.getString(key, "");
    }

    String getAdminDedicatedServerPassword() {
        String key = context.getString(R.string.admin_dedicated_measurement_server_password);
        return defaultPrefs.getString(key, "");
    }

    void setFacebookVideoId(String videoId) {
        videoPrefs.edit().putString(facebookVideoIdKey, videoId).apply();
    }

    void setYoutubeAdaptive(boolean isAdaptive) {
        videoPrefs.edit().putBoolean(youtubeIsAdaptiveKey, isAdaptive).apply();
    }

    void setIqiyiVideoId(String videoId) {
        videoPrefs.edit().putString(iqiyiVideoIdKey, videoId).apply();
    }

    boolean isFacebookDefaultTrackSelectionEnabled() {
        return videoPrefs.getBoolean(facebookDefaultTrackSelectionEnabledKey, true);
    }

    String getFacebookVideoTrack() {
        return videoPrefs.getString(facebookVideoTrackKey, null);
    }

    String getIqiyiVideoId() {
        return videoPrefs.getString(iqiyiVideoIdKey, context.getString(R.string.default_iqiyi_video_id));
    }

    String getIqiyiVideoTrack() {
        return videoPrefs.getString(iqiyiVideoTrackKey, context.getString(R.string.default_iqiyi_track));
    }

    boolean isRoaming() {
        String key = context.getResources().getString(R.string.roaming_key);
        return defaultPrefs.getBoolean(key, false);
    }

    /**
     * Always returns true; nothing stored is consulted.
     */
    boolean isSupported() {
        return true;
    }

    public boolean isDetachPerformed() {
        return defaultPrefs.getBoolean(detachPerformedKey, false);
    }

    /**
     * @return Active license data.
     */
    @NonNull
    public LicenseInfo getLicense() {
        // Never returns null. An unset value, a null result from Gson, or a JsonSyntaxException
        // all yield a new default LicenseInfo.
        try {
            String jsonFlags = defaultPrefs.getString(licenseFlagsKey, "");
            LicenseInfo result = converter.fromJson(jsonFlags, LicenseInfo.class);
            return result != null ? result : new LicenseInfo();
        } catch (JsonSyntaxException e) {
            // Ignore.
        }
        return new LicenseInfo();
    }

    /**
     * Builds a fresh AutomotiveConfiguration on every call from the automotive gate and three
     * stored settings. Nothing is cached.
     */
    public AutomotiveConfiguration getMeasurementConfig() {
        boolean enabled = isAutomotiveEnabled();

        String distanceIntervalKey = "traveled_distance_key";
        // The stored text must begin with an integer and a space. With the default "50 meters",
        // split(" ") gives ["50", "meters"] and the result is 50. A first token that is not an
        // integer makes parseInt throw NumberFormatException.
        int distanceIntervalMeters = Integer.parseInt(defaultPrefs.getString(distanceIntervalKey, "50 meters").split(" ")[0]);

        // These keys are read with getInt, so a value stored under them as a String would throw
        // ClassCastException. The defaults are 1 and 3.
        int samplingIntervalMin = defaultPrefs.getInt("min_sampling_interval_key", 1);
        int samplingIntervalMax = defaultPrefs.getInt("max_sampling_interval_key", 3);
        // Tracing is always requested; no setting controls it.
        boolean trace = true;

        return new AutomotiveConfiguration(enabled, distanceIntervalMeters, samplingIntervalMin, samplingIntervalMax, trace);
    }

    /**
     * Max hops is kept as a String, defaulting to "35", and callers parse it themselves.
     */
    public String getMaxHops() {
        String key = context.getString(R.string.max_hops_key);

        return defaultPrefs.getString(key, "35");
    }

    String getNetflixVideoDuration() {
        return videoPrefs.getString(netflixVideoDurationKey, context.getString(R.string.default_netflix_video_duration));
    }

    String getOoklaServerLocation() {
        return videoPrefs.getString(ooklaServerLocationKey, "");
    }

    void setAdminDedicatedServerUsername(String username) {
        String key = context.getString(R.string.admin_dedicated_measurement_server_username);
        defaultPrefs.edit().putString(key, username).apply();
    }

    /**
     * Kept in the default preferences, so clearAll resets it to false.
     */
    public void setDetachPerformed(boolean isDetachPerformed) {
        defaultPrefs.edit().putBoolean(detachPerformedKey, isDetachPerformed).apply();
    }

    public boolean isActivationCodeExpired() {
        return defaultPrefs.getBoolean(activationCodeExpiredKey, false);
    }

    String getAdminDedicatedServerUsername() {
        String key = context.getString(R.string.admin_dedicated_measurement_server_username);
        return defaultPrefs.getString(key, "");
    }

    String getFacebookAudioTrack() {
        return videoPrefs.getString(facebookAudioTrackKey, null);
    }

    void setAdminDedicatedServerAddress(String address) {
        String key = context.getString(R.string.admin_dedicated_measurement_server_address);
        defaultPrefs.edit().putString(key, address).apply();
    }

    /**
     * Read back by isActivationCodeExpired, which defaults to false, and cleared to that default
     * by clearAll.
     */
    public void setActivationCodeExpired(boolean isExpired) {
        defaultPrefs.edit().putBoolean(activationCodeExpiredKey, isExpired).apply();
    }
}
