package com.ericsson.mbbmeasurement.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.AccessibilityUtils;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.x.CheckReportItem;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.newcommon.functionality.zipinstaller.InstallListener;

/**
 * Utilities for Youtube native check procedure
 */

public class YoutubeNativeUtils {

    // list of issues specific to this check
    public static final StatusCode[] issueTypes = new StatusCode[]{
            StatusCode.YOUTUBE_NOT_INSTALLED,
            StatusCode.YOUTUBE_VERSION_ERROR,
            StatusCode.ACCESSIBILITY_NOT_INSTALLED,
            StatusCode.ACCESSIBILITY_NOT_ENABLED,
            StatusCode.SYSTEM_LANGUAGE_NOT_IN_ENGLISH,
            StatusCode.DISPLAY_OVER_APPS_PERMISSION
    };

    /**
     * Retrieves the currently installed youtube version
     *
     * @param pm Package manager
     * @return version string
     */
    public static String getYoutubeVersion(PackageManager pm) {
        // Any lookup failure, including the package not being installed, yields null.
        try {
            PackageInfo pInfo = pm.getPackageInfo("com.google.android.youtube", 0);
            return pInfo.versionName;
        } catch (Exception e) {
            Log.e("YoutubeNativeUtils",e.toString());
            return null;
        }
    }

    /**
     * @param ctx        context for system services
     * @param issue      code of the issue
     * @param onComplete listener for dialog completion
     * @return an item to be displayed in the list of check issues
     */
    public static CheckReportItem createIssueItem(Context ctx, StatusCode issue, InstallListener onComplete) {

        // Resolution is checked before building the item, so the pass or fail mark reflects the
        // state at creation time.
        boolean resolved = isIssueResolved(ctx, issue);
        CheckReportItem issueItem = null;

        View.OnClickListener listener = createIssueClickListener(ctx, issue, onComplete);

        switch (issue) {
            case YOUTUBE_NOT_INSTALLED:
            case YOUTUBE_VERSION_ERROR:
                String version = getYoutubeVersion(ctx.getPackageManager());
                // Shows "N/A" when YouTube is not installed.
                String subtitle = ctx.getString(R.string.youtube_native_current_installed_version_label) + " " + (version != null ? version : "N/A") + "\n" +
                        ctx.getString(R.string.youtube_native_supported_version_range_label) + " " + getSupportedVersionRange(ctx);
                issueItem = new CheckReportItem(issue, ctx.getString(R.string.youtube_native_version_label), subtitle,
                        ctx.getString(R.string.install_label), listener);
                break;
            case SYSTEM_LANGUAGE_NOT_IN_ENGLISH:
                issueItem = new CheckReportItem(issue, ctx.getString(R.string.android_english_language_label),
                        ctx.getString(R.string.current_configured_language_label) + " " + Resources.getSystem().getConfiguration().locale.getDisplayLanguage(),
                        ctx.getString(R.string.configure_label), listener);
                break;
            case ACCESSIBILITY_NOT_INSTALLED:
                issueItem = new CheckReportItem(issue, ctx.getString(R.string.accessibility_services_installed_label), "",
                        ctx.getString(R.string.install_label), listener);
                break;
            case ACCESSIBILITY_NOT_ENABLED:
                issueItem = new CheckReportItem(issue, ctx.getString(R.string.accessibility_services_enabled_label), ctx.getString(R.string.accessibility_services_enabled_subtitle_label),
                        ctx.getString(R.string.configure_label), listener);
                break;
            case DISPLAY_OVER_APPS_PERMISSION:
                issueItem = new CheckReportItem(issue, ctx.getString(R.string.accessibility_display_over_apps_label), ctx.getString(R.string.accessibility_display_over_apps_subtitle_label),
                        ctx.getString(R.string.configure_label), listener);
                break;
        }

        // Issues outside the handled cases return null, and no link or status is set for them.
        if (issueItem != null) {
            // The action link is shown only while the issue is still unresolved.
            issueItem.setLinkVisible(!resolved);
            if (resolved) issueItem.setPassed(); else issueItem.setFailed();
        }

        return issueItem;
    }

    /**
     * @param ctx context for system services
     * @return a formatted string containing the supported versions for this measurement
     */
    public static String getSupportedVersionRange(Context ctx) {
        String from = AppSettings.getInstance(ctx).getYoutubeNativeMinVer(ctx);
        String to = AppSettings.getInstance(ctx).getYoutubeNativeMaxVer(ctx);
        // A single version is shown when minimum and maximum are equal, otherwise "min - max".
        return from.equals(to) ? to : from + " - " + to;
    }

    /**
     * Checks if specific issues are resolved
     *
     * @param sc   issue id
     * @param ctx  context for system services
     * @return true if resolved false otherwise
     */
    public static boolean isIssueResolved(Context ctx, StatusCode sc) {
        Log.d("status code check", sc.name());
        // Unlisted codes count as unresolved.
        switch (sc) {
            case YOUTUBE_NOT_INSTALLED:
                // check if youtube package is installed on the device
                return AccessibilityUtils.isPackageEnabled(ctx, ctx.getString(R.string.youtube_native_package_name));
            case SYSTEM_LANGUAGE_NOT_IN_ENGLISH:
                // check if the default system language is english
                return Resources.getSystem().getConfiguration().locale.getLanguage().equalsIgnoreCase("en");
            case YOUTUBE_VERSION_ERROR:
                // check if the installed version meets the requirements
                return AccessibilityUtils.checkAppUpdateStatus(ctx, ctx.getString(R.string.youtube_native_package_name)) == 0;
            case ACCESSIBILITY_NOT_INSTALLED:
                return AccessibilityUtils.isPackageEnabled(ctx, "com.google.android.marvin.talkback");
            case ACCESSIBILITY_NOT_ENABLED:
                return AccessibilityUtils.isCustomAccessibilityServiceEnabled(ctx);
            case DISPLAY_OVER_APPS_PERMISSION:
                return AccessibilityUtils.hasOverlayPermission(ctx);
        }
        return false;
    }

    /**
     * Creates click listeners for specific issues
     *
     * @param sc         issue id
     * @param ctx        context for system services
     * @param onComplete listener for installation events
     * @return defined click listener
     */
    public static View.OnClickListener createIssueClickListener(Context ctx, StatusCode sc, InstallListener onComplete) {
        // Null for codes with no handled action.
        View.OnClickListener listener = null;
        switch (sc) {
            case YOUTUBE_NOT_INSTALLED:
            case YOUTUBE_VERSION_ERROR:
                listener = AccessibilityUtils.createInstallClickListener(ctx, onComplete, ctx.getString(R.string.youtube_native_package_name),"YouTube");
                break;
            case SYSTEM_LANGUAGE_NOT_IN_ENGLISH:
                listener = AccessibilityUtils.openLocaleSettingsListener(ctx);
                break;
            case ACCESSIBILITY_NOT_INSTALLED:
                listener = AccessibilityUtils.createInstallClickListener(ctx, onComplete, "com.google.android.marvin.talkback", "TalkBack");
                break;
            case ACCESSIBILITY_NOT_ENABLED:
                listener = AccessibilityUtils.openAccessibilitySettingsListener(ctx);
                break;
            case DISPLAY_OVER_APPS_PERMISSION:
                listener = AccessibilityUtils.overlayPermissionClickListener(ctx);
                break;
        }

        return listener;
    }

}
