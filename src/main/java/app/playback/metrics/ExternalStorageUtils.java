/*
 * Deletes cached files of other apps under the external Android/data folder. Every step of the
 * recursive delete first checks that external storage is still mounted.
 */
package app.playback.metrics;

import android.os.Environment;
import android.util.Log;

import java.io.File;

@SuppressWarnings({"unused", "IOStreamConstructor", "ResultOfMethodCallIgnored"})
public class ExternalStorageUtils {

    private static final String TAG = "SystemUtils";

    // Delete the cache of the first app whose folder under <external storage>/Android/data contains appNameIdentifier
    public static boolean clearAppCache(String appNameIdentifier) {
        File sdcardDataDirectory = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Android/data");
        String appCacheDirFormat = sdcardDataDirectory.getAbsolutePath() + "/%s/cache";

        if (sdcardDataDirectory.isDirectory()) {
            File[] appDirs = sdcardDataDirectory.listFiles();
            if (appDirs == null) return false;
            for (File appCacheDir : appDirs) {
                // Matching is by substring of the folder name. Only the first match in listing
                // order is cleared, and the method returns on it whatever the outcome.
                if (appCacheDir.getName().contains(appNameIdentifier)) {
                    File cacheDirectory = new File(String.format(appCacheDirFormat, appCacheDir.getName()));

                    // A cache folder that does not exist counts as success, because clearDirectory
                    // then returns true without deleting anything.
                    if (clearDirectory(cacheDirectory, true)) {
                        return true;
                    } else {
                        Log.e(TAG, "External storage suddenly becomes unavailable");
                        return false;
                    }
                }
            }
        } else {
            Log.e(TAG, "External data directory is not a directory!");
        }
        return false;
    }

    // Recursively deletes the file or directory; returns false only if external storage is not mounted
    private static boolean clearDirectory(File directory, boolean keepDirectories) {
        if (!isExternalStorageMounted()) return false;

        // With keepDirectories true, the path is touched only if it is a directory, and the
        // directory itself is still deleted after its children. Children are called with false, so
        // plain files are deleted as well.
        if (directory != null && directory.exists()
                && (!keepDirectories || directory.isDirectory())) {

            if (directory.isDirectory()) {
                File[] children = directory.listFiles();
                if (children != null) { // listFiles() may return null
                    for (File child : children) {
                        if (!clearDirectory(child, false)) return false;
                    }
                }
            }
            // The delete result is ignored, so a file that cannot be deleted does not change the
            // return value.
            directory.delete();
        }
        return true;
    }

    private static boolean isExternalStorageMounted() {
        String extStorageState = Environment.getExternalStorageState();
        if (!extStorageState.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }
}
