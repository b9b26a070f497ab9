package com.ericsson.mbbmeasurement.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.service.accessibility.CustomAccessibilityService;
import com.ericsson.mbbmeasurement.util.AppDownloadTask;
import com.ericsson.newcommon.functionality.zipinstaller.InstallListener;

/**
 * Checks and settings shortcuts for the tests that drive another app through accessibility.
 */
public class AccessibilityUtils {
    private static final String TAG = "AccessibilityUtils";

    /**
     * True when the package is installed and not disabled.
     */
    public static boolean isPackageEnabled(Context ctx, String packageName) {
        try {
            // enabled is false when the user has disabled the app. An uninstalled package throws
            // NameNotFoundException and also counts as false.
            return ctx.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 0 when the installed version of the package is within its supported range, -1 when it is
     * older or not installed, 1 when it is newer. The range is known for the Ookla and YouTube
     * apps; any installed version of another app passes.
     */
    public static int checkAppUpdateStatus(Context ctx, String packageName) {
        String installed;
        try {
            installed = ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        // Some packages declare no versionName. Those are treated like a missing install.
        if (installed == null) {
            return -1;
        }
        // Only the two packages named by these resources have a range. Any other installed package
        // returns 0.
        boolean youtube = packageName.equals(ctx.getString(R.string.youtube_native_package_name));
        if (!youtube && !packageName.equals(ctx.getString(R.string.ookla_package_name))) {
            return 0;
        }
        AppSettings settings = AppSettings.getInstance(ctx);
        // The bounds are inclusive: installed 1.2 against a minimum of 1.2 compares 0 and passes.
        if (compareVersions(installed, youtube ? settings.getYoutubeNativeMinVer(ctx) : settings.getOoklaMinVer(ctx)) < 0) {
            return -1;
        }
        // For example, a maximum of 5.1 with 5.1.3 installed gives 1, because 3 is greater than
        // the missing part, which counts as 0.
        return compareVersions(installed, youtube ? settings.getYoutubeNativeMaxVer(ctx) : settings.getOoklaMaxVer(ctx)) > 0 ? 1 : 0;
    }

    /**
     * Compares dotted versions part by part as numbers; a part that is not a number counts as 0.
     */
    static int compareVersions(String a, String b) {
        // Splits on a literal dot, so "1.10" beats "1.9" (10 against 9) and "1.2" equals "1.2.0".
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? toNumber(left[i]) : 0;
            int r = i < right.length ? toNumber(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int toNumber(String part) {
        try {
            // A part such as "3-beta" fails to parse and counts as 0, so "1.3-beta" equals "1.0".
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when accessibility is on and the app's own service is among the enabled ones.
     */
    public static boolean isCustomAccessibilityServiceEnabled(Context ctx) {
        // A missing setting reads as 0, the same as accessibility being off.
        if (Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        // A colon-separated list of flattened component names, such as "pkg/.Service". It is null
        // when no service was ever enabled.
        String enabled = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName own = new ComponentName(ctx, CustomAccessibilityService.class);
        for (String service : enabled.split(":")) {
            // unflattenFromString expands the ".Service" shorthand, and gives null for a malformed
            // entry, which never equals own.
            ComponentName name = ComponentName.unflattenFromString(service);
            if (own.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasOverlayPermission(Context ctx) {
        // The overlay check needs API 23 or later.
        return Settings.canDrawOverlays(ctx);
    }

    /**
     * Downloads the package from the account backend and installs it; the listener follows the
     * install, and the checklist is read again when it ends.
     */
    public static View.OnClickListener createInstallClickListener(Context ctx, InstallListener listener, String packageName, String appName) {
        return view -> new AppDownloadTask(ctx, listener).execute(packageName);
    }

    public static View.OnClickListener openLocaleSettingsListener(Context ctx) {
        return view -> open(ctx, new Intent(Settings.ACTION_LOCALE_SETTINGS), "locale settings");
    }

    public static View.OnClickListener openAccessibilitySettingsListener(Context ctx) {
        return view -> open(ctx, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), "accessibility settings");
    }

    public static View.OnClickListener overlayPermissionClickListener(Context ctx) {
        // The package: URI opens this app's own overlay permission page instead of the list of all
        // apps.
        return view -> open(ctx, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + ctx.getPackageName())), "overlay permission");
    }

    private static void open(Context ctx, Intent intent, String what) {
        // A context that is not an activity, such as a service or the application, cannot start an
        // activity without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + what + ": " + e);
        }
    }
}
