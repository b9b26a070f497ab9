/*
 * Reads app parameters from Firebase Remote Config through one FirebaseRemoteConfig instance
 * shared by all the static methods. Local defaults exist only after initDefaults runs; before
 * that, the getters get Firebase's own empty, zero or false values. fetchRemoteConfig downloads
 * newer values in the background and activates them on success, after which the typed getters
 * return them. Each key is the text of a string resource, except the default YouTube video id,
 * which is keyed by its resource entry name.
 */
package com.ericsson.mbbmeasurement.config;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ericsson.mbbmeasurement.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RemoteConfigHelper {

    /**
     * Shared by every method; each getter creates it on first use if nothing has yet, and
     * initDefaults always replaces it with the current instance.
     */
    private static FirebaseRemoteConfig remoteConfig;

    public static void fetchRemoteConfig() {
        /*  Cache expiration - fetch data every 8 hours*/
        long cacheExpiration = TimeUnit.HOURS.toSeconds(8);
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        // initDefaults builds settings with developer mode false; when it is on, a zero expiry
        // sends every call to the network.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            /* Developer Mode - to make instant updates */
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Fetched values stay inactive until activateFetched, so the getters keep
                // returning earlier or default values; a failed fetch is dropped without logging.
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    Log.d("RemoteConfig", "fetched");
                }
            }
        });
    }

    public static String getButtonLink(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.button_link));
    }

    public static String getButtonText(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.button_text));
    }

    public static String getDefaultNetflixVideoId(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.default_netflix_video_id));
    }

    public static String getDefaultYoutubeVideoId(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        // Keyed by getResourceEntryName rather than getString, matching how initDefaults stores
        // this default; changing one key without the other makes the lookup miss the local
        // default.
        return remoteConfig.getString(context.getResources().getResourceEntryName(R.string.default_youtube_video_id));
    }

    public static String getMessageFromServer(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        String message = remoteConfig.getString(context.getString(R.string.message_from_server));

        /* Message is expected as two parts separated by ';' */
        if(message.split(";").length != 2) {
            message =  "";
        }

        return message;
    }

    public static String getNetflixMaxVer(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.netflix_max_ver));
    }

    public static String getNetflixMinVer(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.netflix_min_ver));
    }

    public static String getOoklaMaxVer(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.ookla_max_ver));
    }

    public static String getOoklaMinVer(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.ookla_min_ver));
    }

    public static int getYtSignatureRegexNum (Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        // Stored as a long and narrowed to int; initDefaults registers 5 as the default.
        return (int) remoteConfig.getLong(context.getString(R.string.remoteconfig_yt_signature_regex_num_key));
    }

    /**
     * Package-private, so only same-package callers such as AppSettings.getYoukuCcode can reach
     * it.
     */
    static String getYoukuCcode(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.remoteconfig_youku_ccode_key));
    }

    public static String getYoutubeAccessibilityVideoId(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.youtube_accessibility_video_id_label));
    }

    public static String getYoutubeNativeMaxVer(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.youtube_native_max_ver));
    }

    public static String getYoutubeNativeMinVer(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.youtube_native_min_ver));
    }

    public static void initDefaults(Context context) {
        // Replaces the shared instance unconditionally; the defaults below apply to getters only
        // once this has run.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Developer mode off keeps fetchRemoteConfig on the 8-hour cache expiry.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(configSettings);

        // Values mix String, Integer and Boolean, each read by the getter of matching type:
        // getLong for the regex count, getBoolean for is_cancelable and getString for the rest.
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put(context.getString(R.string.remoteconfig_youku_ccode_key), "0405");
        remoteConfigDefaults.put(context.getString(R.string.remoteconfig_yt_signature_regex_num_key), 5);
        // Signature regex keys are the base key plus a decimal index from 0 to 5;
        // getYtSignatureRegex(context, 3) reads base key + "3".
        remoteConfigDefaults.put(context.getString(R.string.remoteconfig_yt_signature_regex_base_key) + "0", "\"signature\",\\s?([a-zA-Z0-9\\$]+)\\(");
        remoteConfigDefaults.put(context.getString(R.string.remoteconfig_yt_signature_regex_base_key) + "1", "yt\\.akamaized\\.net/\\)\\s*\\|\\|\\s*.*?\\s*c\\s*&&\\s*d\\.set\\([^,]+\\s*,\\s*(?:encodeURIComponent\\s*\\()?([a-zA-Z0-9$]+)\\(");
        remoteConfigDefaults.put(context.getString(R.string.remoteconfig_yt_signature_regex_base_key) + "2", "\\bc\\s*&&\\s*d\\.set\\([^,]+\\s*,\\s*(?:encodeURIComponent\\s*\\()?\\s*([a-zA-Z0-9$]+)\\(");
        remoteConfigDefaults.put(context.getString(R.string.remoteconfig_yt_signature_regex_base_key) + "3", "\\bc\\s*&&\\s*d\\.set\\([^,]+\\s*,\\s*\\([^)]*\\)\\s*\\(\\s*([a-zA-Z0-9$]+)\\(");
        remoteConfigDefaults.put(context.getString(R.string.remoteconfig_yt_signature_regex_base_key) + "4", "\\b([a-zA-Z0-9$]{2})\\s*=\\s*function\\(\\s*a\\s*\\)\\s*\\{\\s*a\\s*=\\s*a\\.split\\(\\s*\"\"\\s*\\)");
        remoteConfigDefaults.put(context.getString(R.string.remoteconfig_yt_signature_regex_base_key) + "5", "([a-zA-Z0-9$]+)\\s*=\\s*function\\(\\s*a\\s*\\)\\s*\\{\\s*a\\s*=\\s*a\\.split\\(\\s*\"\"\\s*\\)");
        remoteConfigDefaults.put(context.getString(R.string.youtube_accessibility_video_id_label), context.getString(R.string.youtube_accessibility_video_id));
        remoteConfigDefaults.put(context.getString(R.string.message_from_server), "");
        remoteConfigDefaults.put(context.getString(R.string.button_text), "OK");
        remoteConfigDefaults.put(context.getString(R.string.button_link), "");
        remoteConfigDefaults.put(context.getString(R.string.is_cancelable), true);
        remoteConfigDefaults.put(context.getString(R.string.alert_image), "ic_alert");
        remoteConfigDefaults.put(context.getString(R.string.youtube_native_min_ver), "14.38.52");
        remoteConfigDefaults.put(context.getString(R.string.youtube_native_max_ver), "14.38.52");
        remoteConfigDefaults.put(context.getString(R.string.accessibility_suite_install_link), "https://play.google.com/store/apps/details?id=com.google.android.marvin.talkback");
        remoteConfigDefaults.put(context.getString(R.string.default_netflix_video_id), "80018592");
        // Keyed by resource entry name, the same form getDefaultYoutubeVideoId looks up.
        remoteConfigDefaults.put(context.getResources().getResourceEntryName(R.string.default_youtube_video_id), context.getString(R.string.default_youtube_video_id));

        // Min and max version strings are returned unparsed by their getters, so any comparison
        // between them is left to the callers.
        remoteConfigDefaults.put(context.getString(R.string.netflix_min_ver), "7.38.0 build 27 34635");
        remoteConfigDefaults.put(context.getString(R.string.netflix_max_ver), "7.39.0 build 23 34648");
        remoteConfigDefaults.put(context.getString(R.string.ookla_min_ver), "4.4.32");
        remoteConfigDefaults.put(context.getString(R.string.ookla_max_ver), "4.4.32");

        // Registered after every entry is added; a key that is neither here nor fetched reads as
        // Firebase's empty default.
        remoteConfig.setDefaults(remoteConfigDefaults);
    }

    public static boolean isCancelable(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        // Defaults to true from initDefaults when no fetched value is active.
        return remoteConfig.getBoolean(context.getString(R.string.is_cancelable));
    }

    public static String getYtSignatureRegex(Context context, int index) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        // The index is appended as decimal text with no range check, so an index with no stored
        // entry returns an empty string.
        return remoteConfig.getString(context.getString(R.string.remoteconfig_yt_signature_regex_base_key) + index);
    }

    public static String getAccessibilityInstallLink(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.accessibility_suite_install_link));
    }

    public static String getAlertImage(Context context) {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        return remoteConfig.getString(context.getString(R.string.alert_image));
    }
}
