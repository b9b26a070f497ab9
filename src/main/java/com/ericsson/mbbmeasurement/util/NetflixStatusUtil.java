/*
 * Runs the preflight checks a Netflix measurement needs and turns each into a report row.
 * buildStatusItem calls checkStatus for the pass or fail result and createFixListener for the
 * button action, then sets the row's title, subtitle and pass state. checkStatus reads installed
 * packages, the system locale, and accessibility and overlay state through AccessibilityUtils.
 * getStatusCodes supplies the order in which callers can walk the checks. A true status always
 * means the check passed.
 */
package com.ericsson.mbbmeasurement.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.AccessibilityUtils;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.x.CheckReportItem;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.newcommon.functionality.zipinstaller.InstallListener;

public class NetflixStatusUtil {
    /**
     * Order of the checks as shown to the user; getStatusCodes returns this array itself, not a
     * copy.
     */
    protected final static StatusCode statusCodes[] = new StatusCode[]{
            StatusCode.NETFLIX_NOT_INSTALLED_ERROR,
            StatusCode.NETFLIX_VERSION_ERROR,
            StatusCode.ACCESSIBILITY_NOT_ENABLED,
            StatusCode.SYSTEM_LANGUAGE_NOT_IN_ENGLISH,
            StatusCode.DISPLAY_OVER_APPS_PERMISSION
    };

    public static StatusCode[] getStatusCodes() {
        return statusCodes;
    }

    /**
     * Builds the supported version text from settings: a single version when min and max match,
     * otherwise a range, so min 5.0 and max 6.1 give "5.0 - 6.1".
     */
    public static String getCarrierName(Context context) {
        String version;
        String minVer = AppSettings.getInstance(context).getNetflixMinVer(context);
        String maxVer = AppSettings.getInstance(context).getNetflixMaxVer(context);
        if (minVer.equals(maxVer)) {
            version = maxVer;
        } else {
            version = minVer + " - " + maxVer;
        }
        return version;
    }

    public static String getNetflixVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any failure, such as the package not being installed, is turned into null rather than
        // thrown.
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getString(R.string.netflix_package_name), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when the condition is met, not when the error named by the code applies:
     * NETFLIX_NOT_INSTALLED_ERROR yields true when the package is enabled.
     */
    public static boolean checkStatus(Context context, StatusCode statusCode) {
        Log.d("status code check", statusCode.name());
        boolean status = false;
        switch (statusCode) {
            case NETFLIX_NOT_INSTALLED_ERROR:
                status = AccessibilityUtils.isPackageEnabled(context, context.getString(R.string.netflix_package_name));
                break;
            case NETFLIX_VERSION_ERROR:
                // Passes only when the update check reports 0; any other result counts as a
                // failure.
                status = AccessibilityUtils.checkAppUpdateStatus(context, context.getString(R.string.netflix_package_name)) == 0;
                break;
            case SYSTEM_LANGUAGE_NOT_IN_ENGLISH:
                // Uses the device-wide configuration from Resources.getSystem, not the app's own
                // resources, so an app-level locale override does not change the result.
                Configuration currentConfiguration = Resources.getSystem().getConfiguration();
                String currentLanguage = currentConfiguration.locale.getLanguage();
                // Only the language part is compared, so en-US and en-GB both pass.
                status = currentLanguage.equalsIgnoreCase("en");
                break;
            case ACCESSIBILITY_NOT_ENABLED:
                status = AccessibilityUtils.isCustomAccessibilityServiceEnabled(context);
                break;
            case DISPLAY_OVER_APPS_PERMISSION:
                status = AccessibilityUtils.hasOverlayPermission(context);
            default:
                break;
        }

        return status;
    }

    /**
     * Returns null for NETFLIX_NOT_INSTALLED_ERROR, which gets no row here, so callers receive no
     * item for it.
     */
    public static CheckReportItem buildStatusItem(Context context, StatusCode statusCode, InstallListener installListener) {
        CheckReportItem item = null;
        boolean status = checkStatus(context, statusCode);

        // The listener is built even for a passing check; it is only reachable through the link,
        // which is hidden when the check passes.
        View.OnClickListener clickListener = createFixListener(context, statusCode, installListener);

        switch (statusCode) {
            case NETFLIX_NOT_INSTALLED_ERROR:
                break;
            case NETFLIX_VERSION_ERROR:
                item = new CheckReportItem(StatusCode.NETFLIX_VERSION_ERROR,
                        context.getString(R.string.netflix_version_label),
                        "",
                        context.getString(R.string.install_label),
                        clickListener);
                // On failure the subtitle shows the installed version, or N/A when none can be
                // read, above the supported range from getCarrierName.
                if (!status) {
                    String version = getNetflixVersion(context);
                    StringBuilder builder = new StringBuilder();
                    builder.append(context.getString(R.string.netflix_current_installed_version_label)).append(" ")
                            .append(version != null ? version : "N/A")
                            .append("\n")
                            .append(context.getString(R.string.netflix_supported_version_range_label))
                            .append(" ")
                            .append(getCarrierName(context));
                    item.setSubtitle(builder.toString());
                }
                break;
            case SYSTEM_LANGUAGE_NOT_IN_ENGLISH:
                item = new CheckReportItem(statusCode,
                        context.getString(R.string.android_english_language_label),
                        "",
                        context.getString(R.string.configure_label),
                        clickListener);

                // On failure the subtitle names the current system language as getDisplayLanguage
                // renders it for the default locale.
                if (!status) {
                    Configuration currentConfiguration = Resources.getSystem().getConfiguration();
                    String languageLabel = context.getString(R.string.current_configured_language_label) + " " +
                            currentConfiguration.locale.getDisplayLanguage();
                    item.setSubtitle(languageLabel);
                }
                break;
            case ACCESSIBILITY_NOT_ENABLED:
                item = new CheckReportItem(statusCode,
                        context.getString(R.string.accessibility_services_enabled_label),
                        context.getString(R.string.NPT_accessibility_service_enabled_subtitle_label),
                        context.getString(R.string.configure_label),
                        clickListener);
                break;
            case DISPLAY_OVER_APPS_PERMISSION:
                item = new CheckReportItem(statusCode,
                        context.getString(R.string.accessibility_display_over_apps_label),
                        context.getString(R.string.accessibility_display_over_apps_subtitle_label),
                        context.getString(R.string.configure_label),
                        clickListener);
                break;
        }

        // Shared tail: the fix link shows only on failure, and the row is marked passed or failed
        // to match status.
        if (item != null) {
            item.setLinkVisible(!status);
            if (status) {
                item.setPassed();
            } else {
                item.setFailed();
            }
        }

        return item;
    }

    /**
     * Maps each check to its fix action; NETFLIX_NOT_INSTALLED_ERROR and any unlisted code get
     * null.
     */
    public static View.OnClickListener createFixListener(Context context, StatusCode statusCode, InstallListener installListener) {

        View.OnClickListener clickListener = null;
        switch (statusCode) {
            case NETFLIX_NOT_INSTALLED_ERROR:
                break;
            case NETFLIX_VERSION_ERROR:
                // Offers an install of the Netflix package, passing installListener through to
                // AccessibilityUtils.
                clickListener = AccessibilityUtils.createInstallClickListener(
                        context,
                        installListener,
                        context.getString(R.string.netflix_package_name),
                        "Netflix");
                break;
            case SYSTEM_LANGUAGE_NOT_IN_ENGLISH:
                clickListener = AccessibilityUtils.openLocaleSettingsListener(context);
                break;
            case ACCESSIBILITY_NOT_ENABLED:
                clickListener = AccessibilityUtils.openAccessibilitySettingsListener(context);
                break;
            case DISPLAY_OVER_APPS_PERMISSION:
                clickListener = AccessibilityUtils.overlayPermissionClickListener(context);
                break;
        }

        return clickListener;
    }
}
