/*
 * Defines five prerequisite checks (the package named by ookla_package_name is installed, its
 * version is in range, the accessibility service is on, the system language is English, and the
 * overlay permission is granted) and turns each into a report row. checkStatus gives a pass or
 * fail per StatusCode. createActionListener picks the click handler that lets the user fix the
 * problem, and buildStatusItem combines both with labels into a CheckReportItem marked passed or
 * failed. For status codes outside the handled switch cases these methods yield false, a null
 * listener or a null item respectively.
 */
package com.ericsson.mbbmeasurement.util;

import android.content.Context;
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

public class PrerequisiteUtils {

    /**
     * Callers get the checks in this array's order from getPrerequisiteStatuses; the array itself
     * is returned, so a caller that writes to it changes it for every caller.
     */
    protected static final StatusCode[] prerequisiteStatuses = {
            StatusCode.OOKLA_NOT_INSTALLED_ERROR,
            StatusCode.OOKLA_VERSION_ERROR,
            StatusCode.ACCESSIBILITY_NOT_ENABLED,
            StatusCode.SYSTEM_LANGUAGE_NOT_IN_ENGLISH,
            StatusCode.DISPLAY_OVER_APPS_PERMISSION

    };

    public static StatusCode[] getPrerequisiteStatuses(){

        return prerequisiteStatuses;
    }

    /**
     * Builds the supported version range from AppSettings: "5.0" and "5.0" give "5.0", while "4.1"
     * and "5.0" give "4.1 - 5.0".
     */
    public static String getDeviceLabel(final Context ctx){
        final String minV = AppSettings.getInstance(ctx).getOoklaMinVer(ctx);
        final String maxV = AppSettings.getInstance(ctx).getOoklaMaxVer(ctx);

        if(minV.equals(maxV)){
            return maxV;
        }

        return minV + " - " + maxV;
    }

    /**
     * Returns the installed versionName of the configured package, or null when the lookup throws,
     * for example because the package is not installed.
     */
    public static String getOoklaVersion(Context ctx) {

        String ver = null;

        final PackageManager pm = ctx.getPackageManager();
        try {
            ver = pm.getPackageInfo(ctx.getString(R.string.ookla_package_name), 0).versionName;
        } catch (Exception ex){

        }
        return ver;
    }

    /**
     * Returns true when the prerequisite is met, even though each code is named after the error it
     * represents.
     */
    public static boolean checkStatus(Context ctx, StatusCode statusCode){

        Log.d("status code check",statusCode.name());

        switch (statusCode) {
            case OOKLA_NOT_INSTALLED_ERROR:
                return AccessibilityUtils.isPackageEnabled(ctx, ctx.getString(R.string.ookla_package_name));
            case OOKLA_VERSION_ERROR:
                // Passes only when checkAppUpdateStatus returns exactly 0.
                return AccessibilityUtils.checkAppUpdateStatus(ctx, ctx.getString(R.string.ookla_package_name)) == 0;
            case SYSTEM_LANGUAGE_NOT_IN_ENGLISH:
                // Reads the device-wide system locale through Resources.getSystem(), not the app's
                // own configuration; "en" and "EN" pass, and so does any English region.
                return (Resources.getSystem().getConfiguration().locale.getLanguage().equalsIgnoreCase( "en" ));
            case ACCESSIBILITY_NOT_ENABLED:
                return AccessibilityUtils.isCustomAccessibilityServiceEnabled(ctx);
            case DISPLAY_OVER_APPS_PERMISSION:
                return AccessibilityUtils.hasOverlayPermission(ctx);
        }
        return false;
    }

    /**
     * Only OOKLA_VERSION_ERROR, SYSTEM_LANGUAGE_NOT_IN_ENGLISH, ACCESSIBILITY_NOT_ENABLED and
     * DISPLAY_OVER_APPS_PERMISSION build an item; OOKLA_NOT_INSTALLED_ERROR and any other code
     * return null.
     */
    public static CheckReportItem buildStatusItem(Context ctx, StatusCode statusCode, InstallListener listener){

        final View.OnClickListener onClick = createActionListener(ctx,statusCode,listener);

        CheckReportItem status = null;
        final boolean ok = checkStatus(ctx, statusCode);

        switch (statusCode) {
            case OOKLA_VERSION_ERROR:
                status = new CheckReportItem(
                        StatusCode.OOKLA_VERSION_ERROR,
                        ctx.getString(R.string.ookla_version_label),
                        "",
                        ctx.getString(R.string.install_label),
                        onClick);

                // On failure the subtitle shows the installed version, or "N/A" when none is
                // found, and on a second line the supported range from getDeviceLabel.
                if(!ok) {
                    final String actual = getOoklaVersion(ctx);
                    status.setSubtitle(ctx.getString(R.string.ookla_current_installed_version_label) + " " + ((actual == null) ? "N/A" : actual) + '\n' +
                            ctx.getString(R.string.supported_version_range_label) + " " + getDeviceLabel(ctx));
                }
                break;
            case SYSTEM_LANGUAGE_NOT_IN_ENGLISH:
                status = new CheckReportItem(
                        statusCode,
                        ctx.getString(R.string.android_english_language_label),
                        "",
                        ctx.getString(R.string.configure_label),
                        onClick);

                if(!ok) {
                    status.setSubtitle(ctx.getString(R.string.current_configured_language_label) + " " + Resources.getSystem().getConfiguration().locale.getDisplayLanguage());
                }
                break;
            case ACCESSIBILITY_NOT_ENABLED:
                status = new CheckReportItem(
                        statusCode,
                        ctx.getString(R.string.accessibility_services_enabled_label),
                        ctx.getString(R.string.NPT_accessibility_service_enabled_subtitle_label),
                        ctx.getString(R.string.configure_label),
                        onClick);
                break;
            case DISPLAY_OVER_APPS_PERMISSION:

                status = new CheckReportItem(
                        statusCode,
                        ctx.getString(R.string.accessibility_display_over_apps_label),
                        ctx.getString(R.string.accessibility_display_over_apps_subtitle_label),
                        ctx.getString(R.string.configure_label),
                        onClick);

                break;
        }

        if(status != null){
            // The action link is shown only for failed checks, since a passed one needs no fix.
            status.setLinkVisible(!ok);
            if(ok){
                status.setPassed();
            } else {
                status.setFailed();
            }
        }
        return status;
    }

    /**
     * Both package-related codes share one install listener for the configured package; the other
     * three open the matching system settings screen, and any other code gets null.
     */
    public static View.OnClickListener createActionListener(Context ctx, StatusCode statusCode, InstallListener listener){
        View.OnClickListener onClick = null;
        switch (statusCode) {
            case OOKLA_NOT_INSTALLED_ERROR:
            case OOKLA_VERSION_ERROR:
                onClick = AccessibilityUtils.createInstallClickListener(ctx,
                        listener,
                        ctx.getString(R.string.ookla_package_name),
                        "Ookla Speedtest");
                break;
            case SYSTEM_LANGUAGE_NOT_IN_ENGLISH:
                onClick = AccessibilityUtils.openLocaleSettingsListener(ctx);
                break;
            case ACCESSIBILITY_NOT_ENABLED:
                onClick = AccessibilityUtils.openAccessibilitySettingsListener(ctx);
                break;
            case DISPLAY_OVER_APPS_PERMISSION:
                onClick = AccessibilityUtils.overlayPermissionClickListener(ctx);
                break;
        }

        return onClick;
    }
}
