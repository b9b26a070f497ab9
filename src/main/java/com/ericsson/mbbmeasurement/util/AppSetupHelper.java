package com.ericsson.mbbmeasurement.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for first-run state kept in default SharedPreferences, plus runtime permissions,
 * assets and the email intent.
 */
public class AppSetupHelper {

    private final static String WELCOME_SCREEN_KEY = "welcome_screen_key";
    private final static String TERMS_OF_USE_KEY = "terms_of_use_key";
    private final static String TERMS_OF_USE_VERSION_KEY = "terms_of_use_version_key";

    /**
     *
     * @param context application context
     * @return true if the current version of the terms of use is accepted and false otherwise
     */
    public static boolean isTermsAccepted(Context context) {
        // Acceptance is tied to R.string.tou_version. Changing that string makes every earlier
        // acceptance count as not accepted until setTermsAccepted runs again.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean termsAccepted = prefs.getBoolean(TERMS_OF_USE_KEY, false);
        String version = prefs.getString(TERMS_OF_USE_VERSION_KEY, "");
        boolean termsOfUseVersionChanged = !version
                .equals(context.getResources().getString(R.string.tou_version));
        return termsAccepted && !termsOfUseVersionChanged;
    }

    public static boolean isWelcomeShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(WELCOME_SCREEN_KEY, false);
    }
    
    /**
     * @return true if the license allows event level info and the user has enabled it in the settings
     */
    public static boolean isEventLevelInfoEnabled(Context context) {
        AppPreferences appPreferencesFromConfig = AppPreferences.getInstance(context);
        if( !appPreferencesFromConfig.getLicense().isMediaVideoEventsFlag() ){
            // The license setting takes precedence over the user's setting.
            return false;
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean( context.getString(R.string.enable_event_level_info_key), false);
        }
    }

    public static void setWelcomeShown(Context context, boolean welcomeShown) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(WELCOME_SCREEN_KEY, welcomeShown);
        // commit writes synchronously, so a read right after this sees the new value.
        edit.commit();
    }

    /**
     * Update SharedPreferences with the updated value and the current terms of use version.
     */
    public static void setTermsAccepted(Context context, boolean isAccepted) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(TERMS_OF_USE_KEY, isAccepted);
        // The current version is stored even when isAccepted is false, which keeps the stored flag
        // and version in step.
        edit.putString(TERMS_OF_USE_VERSION_KEY, context.getResources().getString(R.string.tou_version));
        edit.commit();
    }

    /**
     * Get asset source and read it
     * @param ctx Interested context
     * @param str_file asset file
     * @return Asset source extracted into a String, or null if it could not be read
     */
    public static String readAssetText(Context ctx, String str_file) {
        InputStream inputStream = null;
        StringBuilder sb = new StringBuilder();
        try {
            inputStream = ctx.getAssets().open(str_file);
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // readLine drops line breaks, so lines are joined with no separator. This does not
            // matter for HTML such as tou.html.
            while ((line = bufferReader.readLine()) != null) {
                sb.append(line);
            }
            bufferReader.close();
            return sb.toString();
        } catch (IOException e) {
        }
        // A missing or unreadable asset gives null, not an empty string.
        return null;
    }

    /**
     * @return runtime permissions that need to be requested by the application
     */
    private static String[] getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.GET_ACCOUNTS);
        permissions.add(Manifest.permission.CALL_PHONE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ANSWER_PHONE_CALLS only exists from API 26, so it is not requested on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Verify runtime permissions needed by the application and request all missing ones
     * @return permissions that are missing and have been requested
     */
    public static String[] requestMissingPermissions(Activity activity) {
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_DENIED) {
                missingPermissions.add(permission);
            }
        }

        // Returns null, not an empty array, when everything is already granted.
        if (missingPermissions.isEmpty()) {
            return null;
        } else {
            String[] arrayOfPermissions = missingPermissions.toArray(new String[missingPermissions
                    .size()]);
            // The grant result comes back to the activity's onRequestPermissionsResult with
            // request code 0.
            ActivityCompat.requestPermissions(activity,
                    arrayOfPermissions, 0);
            return arrayOfPermissions;
        }
    }

    /**
     * @param context an interested context
     * @param filePath file to be attached
     * @param contentText subject of the mail
     * @return an intent for sending content via email
     */
    public static Intent createEmailIntent(Context context, File filePath, String contentText) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // set the type to 'email'
        emailIntent.setType("message/rfc822");
        //set the uri of attachment
        Uri attachment = FileProvider.getUriForFile(context, "com.ericsson.mbbmeasurement.provider", filePath);

        emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, contentText);
        return emailIntent;
    }

}
