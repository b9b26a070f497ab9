package com.ericsson.mbbmeasurement.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.ericsson.mbbmeasurement.R;

/**
 * Util class for handling download and upload filesize calculation
 */
public class TransferSizeUtil {

    public static final String FTP_SERVER_URL = "ftp://203.0.113.10";
    public static final String DOWNLOAD_PATH = "/home/ftp/download/";
    public static final String UPLOAD_PATH = "/home/ftp/upload/";

    /**
     * Returns "<baseName><size><KB|MB>.bin" from the download preference divided by divider; e.g.
     * 40960 KB with divider 2 gives 20480, shown as "20MB". A zero divider throws
     * ArithmeticException.
     */
    public static String buildDownloadFileName(Context context, String baseName, int divider) {
        int fileSize = getDownloadFileSize(context) / divider;

        String units;
        // Sizes of 1024 KB or more are shown in whole MB, truncated: 1536 KB becomes "1MB".
        if (fileSize >= 1024) {
            fileSize = fileSize / 1024;
            units = "MB";
        } else {
            units = "KB";
        }

        return baseName + fileSize + units + ".bin";
    }

    /**
     * Returns the download size in bytes, split by divider when it is positive; 40960 KB with
     * divider 4 gives 10240 * 1024 = 10485760.
     */
    public static int getDownloadSizeScaled(Context context, int divider) {
        float download;
        download = TransferSizeUtil.getDownloadFileSize(context);
        if (divider > 0)
            download = download / divider;
        // KB to bytes; the float keeps the fraction from an uneven divider until the final cast.
        download = download * 1024f;
        return (int) download;
    }

    /**
     * Unlike the download variant, the divider is applied after the unit conversion, so 3072 KB
     * with divider 2 gives "1MB", not "1536KB".
     */
    public static String buildUploadFileName(Context context, String baseName, int divider) {
        int fileSize = getUplinkFileSize(context);

        String units;
        if (fileSize >= 1024) {
            fileSize = fileSize / 1024;
            units = "MB";
        } else {
            units = "KB";
        }
        return baseName + fileSize / divider + units + ".bin";
    }

    /**
     * No divider check here: zero yields float infinity, which the int cast clamps to
     * Integer.MAX_VALUE.
     */
    public static int getUploadSizeScaled(Context context, int divider) {
        float upload;
        upload = (float) TransferSizeUtil.getUplinkFileSize(context);
        upload = upload / divider;
        upload = upload * 1024f;
        return (int) upload;
    }

    /**
     * Same naming rule as buildDownloadFileName, but for a size in KB supplied by the caller.
     */
    public static String buildSizedFileName(int fileSize, String baseName, int divider) {
        fileSize = fileSize / divider;

        String units;
        if (fileSize >= 1024) {
            fileSize = fileSize / 1024;
            units = "MB";
        } else {
            units = "KB";
        }
        return baseName + fileSize + units + ".bin";
    }

    public static String buildSizedFileNameWithDivisor(int fileSize, String baseName, int divisor) {
        fileSize = fileSize / divisor;

        String units;
        if (fileSize >= 1024) {
            fileSize = fileSize / 1024;
            units = "MB";
        } else {
            units = "KB";
        }
        return baseName + fileSize + units + ".bin";
    }

    /**
     * Under 500 the value counts as MB, from 500 to 1023 as KB, and from 1024 up it is divided
     * into MB; e.g. 2048.0 gives "2MB" and 800.0 gives "800KB".
     */
    public static String buildSizedFileNameFromDouble(double fileSize, String baseName) {
        // values below 500 are taken as already given in MB
        String units = "MB";
        if (fileSize >= 1024) {
            fileSize = fileSize / 1024;
        } else if (!(fileSize < 500)) {
            units = "KB";
        }
        // The cast truncates, so 1.5 MB is named "1MB".
        return baseName + (int) fileSize + units + ".bin";
    }

    /**
     * this is the utility method to calculate the download file size in kilobytes
     *
     * @param context : the context of the calling activity
     * @return : download file size in kilobytes
     */
    private static int getDownloadFileSize(Context context) {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        final Resources resources = context.getResources();
        // Default of 40960 KB, kept when the preference cannot be parsed.
        int downloadFileSizeKb = 40960;

        try {
            downloadFileSizeKb = Integer.valueOf(
                    preferences.getString(resources.getString(R.string.download_file_size_key), "40960")
            );
            // Stored values under 500 are taken as MB and turned into KB, so "10" becomes 10240.
            if (downloadFileSizeKb < 500) {
                downloadFileSizeKb *= 1024;
            }
        } catch (Exception e) {
        }

        return downloadFileSizeKb;
    }

    /**
     * this is the utility method to calculate the upload file size in kilobytes
     *
     * @param context : the context of the calling activity
     * @return : upload file size in kilobytes
     */
    private static int getUplinkFileSize(Context context) {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        final Resources resources = context.getResources();
        // No exception handling here: a non-numeric preference throws NumberFormatException to the
        // caller.
        int uploadFileSizeKb = Integer.valueOf(
                preferences.getString(resources.getString(R.string.uplink_file_size_key), "20480")
        );
        // Values under 100 count as MB; the threshold differs from the download's 500.
        if (uploadFileSizeKb < 100) {
            uploadFileSizeKb *= 1024;
        }

        return uploadFileSizeKb;
    }

    /**
     * this is the utility method to convert file sizes to byte
     *
     * @param d size from value to convert to byte
     * @return size in byte
     */
    public static int toBytes(double d) {
        // Values under 100 are taken as MB and others as KB; e.g. 5 gives 5 * 1024 * 1024 =
        // 5242880 bytes.
        if (d < 100) d = d * 1024;
        return (int)(d * 1024);
    }
}
