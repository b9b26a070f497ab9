/*
 * Static Android helpers covering package and display queries, storage accounting, JSON log
 * writing, URL and zip-name parsing, and posting work to the main thread. The only shared state is
 * mainHandler, which is bound to the main looper when the class loads. isDumpQuotaAvailable
 * combines getDirectorySize over the dump folder with getAvailableStorageMb. writeSyncLog writes
 * into a sibling logs folder on external storage.
 */
package app.playback.metrics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.json.JSONObject;

import com.google.gson.GsonBuilder;

public class AppUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Returns the version name of the application */
    public static String getVersionName(Context context){

        // An unknown package name gives an empty string instead of an exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Sizes are whole megabytes, truncated, and a missing dump folder counts as 0. The quota comes
     * from default shared preferences under prefProperty, 100 when unset, and is capped by free
     * space on the data partition. For example, 60 MB of dumps with a 100 MB quota and 80 MB free
     * gives 60 < 80, so the result is true.
     */
    public static boolean isDumpQuotaAvailable(Context context, String prefProperty){
        File rootDirectory = new File(Environment.getExternalStorageDirectory() + "/NPT/dumps");
        int totalDirectorySizeMb = rootDirectory.exists() ? (int) (getDirectorySize(rootDirectory) / 1024 / 1024) : 0;
        int storageQuotaMb = PreferenceManager.getDefaultSharedPreferences(context).getInt(prefProperty, 100);

        return totalDirectorySizeMb < Math.min(storageQuotaMb, getAvailableStorageMb());
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)view.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /** Converts density independent pixels into screen pixels, so they fit the phone's display */
    public static float dpToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // densityDpi / 160 is the scale factor: 10 dp at 480 dpi gives 10 * 3 = 30 pixels.
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * True as soon as any process at foreground importance lists this app's package in pkgList.
     * Processes at other importance levels never count.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : appProcess.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int getAvailableStorageMb() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The product is computed as a long before dividing, and the megabyte result is then cast
        // to int.
        long availableStorageMb = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong() / 1024 / 1024;

        return (int) availableStorageMb;
    }

    /**
     * Recursive sum of file lengths in bytes. A folder whose listFiles returns null, such as an
     * unreadable one, adds 0.
     */
    private static long getDirectorySize(File folder) {
        long size = 0;
        if (folder.exists()) {
            File[] directoryFiles = folder.listFiles();
            if (directoryFiles == null) return size;

            for (int i = 0; i < directoryFiles.length; i++) {
                size += directoryFiles[i].isDirectory() ?
                        getDirectorySize(directoryFiles[i]) : directoryFiles[i].length();
            }
        }
        return size;
    }

    /**
     * Writes eventMap as pretty-printed JSON, nulls included, to a new file named
     * kinesis_<millis>_<deviceUuid>_sync_<streamUuid>.json; the millisecond stamp keeps file names
     * apart between calls. Any exception is printed and swallowed, and a failed mkdirs shows up
     * only as that failure.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void writeSyncLog(Map<Integer, Object> eventMap, String deviceUuid, String streamUuid) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/NPT/logs");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        String fileName = "kinesis_" + System.currentTimeMillis() + "_" + deviceUuid +
                "_sync_" + streamUuid + ".json";

        File logFile = new File(directory + "/", fileName);

        try {
            String logEntry = new GsonBuilder().setPrettyPrinting().enableComplexMapKeySerialization()
                    .serializeNulls().create().toJson(eventMap);
            FileOutputStream outputStream = new FileOutputStream(logFile);

            outputStream.write(logEntry.getBytes());
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dns_servers setting has a value field that holds a second JSON string. That string maps
     * lowercase country codes, plus the extra key us2, to objects with ip and url. Keys are tried
     * in ISO country order with us2 last, and the url of the first entry whose ip equals
     * googleDnsIp ignoring case is returned. No match, or a missing or malformed setting, gives
     * null.
     */
    public static String findDnsServer(String googleDnsIp, Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("settingPrefs", 0);
        String dnsServersString = sharedPreferences.getString("dns_servers", null);

        String[] countries = Locale.getISOCountries();
        List<String> countryList = new ArrayList<>(Arrays.asList(countries));
        countryList.add("us2");
        countries = countryList.toArray(new String[0]);

        try {
            JSONObject dnsServersJson = new JSONObject(dnsServersString);
            JSONObject dnsServersObject = new JSONObject(dnsServersJson.getString("value"));

            for (String c : countries) {
                JSONObject dnsServerObject = dnsServersObject.optJSONObject(c.toLowerCase());
                if (dnsServerObject != null) {

                    if (googleDnsIp.equalsIgnoreCase(dnsServerObject.optString("ip"))) {
                        return dnsServerObject.getString("url");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String extractDomain(String url){
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return "";
        }

        String domain = uri.getHost();
        if (domain == null) {
            return "";
        }
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    /**
     * Keeps the text after the last slash: a/b/c.txt gives c.txt. A name with no slash is returned
     * whole, and a directory entry ending in a slash gives an empty string.
     */
    public static String getEntryFileName(ZipEntry entry) {
        String entryName = entry.getName();
        int lastSlash = entryName.lastIndexOf("/");

        if (lastSlash == -1) {
            return entryName;
        } else {
            return entryName.substring(lastSlash + 1);
        }
    }

    /**
     * Any failure, such as a package that is not installed, returns null instead of throwing.
     */
    @Nullable
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();

        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    /**
     * Always posts, so the runnable runs later even when called from the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
