/*
 * Walks a zip file read from a FileSource and stops at each entry that is not a directory and
 * whose name ends in ".apk". The first nextApk call opens the stream lazily, and each call
 * positions the container on the next APK. Until then, currentEntry is null and entryStream is not
 * set. getEntryName, getEntrySize and getEntryStream describe whichever entry nextApk last found.
 * getEntryStream always returns the same wrapper, which reads the current entry's bytes.
 */
package com.ericsson.newcommon.model;

import android.content.Context;
import android.util.Log;
import app.playback.core.R;
import app.playback.metrics.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Represents a zipfile filestream which is used to access the input stream of APKs found in the container.
 */
public class ZipApkContainer implements AutoCloseable {

    /**
     * Closing this stream only calls closeEntry, so a consumer that closes it after reading one
     * APK leaves the zip open for the next nextApk call. Reads delegate to the ZipInputStream and
     * return -1 at the end of the current entry.
     */
    private static class ZipEntryInputStream extends InputStream {
        private ZipInputStream zipStream;

        private ZipEntryInputStream(ZipInputStream zipStream) {
            this.zipStream = zipStream;
        }

        @Override
        public int available() throws IOException {
            return zipStream.available();
        }

        @Override
        public void close() throws IOException {
            zipStream.closeEntry();
        }

        @Override
        public int read() throws IOException {
            return zipStream.read();
        }

        @Override
        public int read(byte[] b) throws IOException {
            return zipStream.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return zipStream.read(b, off, len);
        }
    }

    private FileSource source;
    private ZipInputStream zipStream;
    private Context context;
    private ZipEntry currentEntry;
    private int entryCount = 0;
    private ZipEntryInputStream entryStream;
    private boolean opened;

    public ZipApkContainer(Context context, FileSource source) {
        this.context = context;
        this.source = source;
    }

    public long getEntrySize() {
        // ZipEntry.getSize returns -1 when the size is not yet known, which can happen for entries
        // read from a stream.
        return currentEntry.getSize();
    }

    @Override
    public void close() throws IOException {
        if (zipStream != null) {
            zipStream.close();
        }
    }

    public String getEntryName() {
        return AppUtils.getEntryFileName(currentEntry);
    }

    /**
     * Returns the source file's name; if that throws, for example because source is null, it logs
     * a warning and returns null.
     */
    public String getAppName() {
        try {
            return source.getName();
        } catch (Exception e) {
            Log.w("ZipApkContainer", "Unable to get app name", e);
            return null;
        }
    }

    /**
     * Example with entries "dir/", "readme.txt", "a.apk" and "b.apk": the first call skips the
     * first two and returns true on a.apk, the second returns true on b.apk, and the third reaches
     * the end and returns false. The suffix test is case-sensitive, so "app.APK" is skipped.
     */
    public boolean nextApk() throws IOException {
        if (!opened) {
            zipStream = new ZipInputStream(source.openStream());
            entryStream = new ZipEntryInputStream(zipStream);
            opened = true;
        }
        // Skip directories and any entry that is not an APK
        do {
            currentEntry = zipStream.getNextEntry();
        } while (currentEntry != null && (currentEntry.isDirectory() || !currentEntry.getName().endsWith(".apk")));
        if (currentEntry == null) {
            // The zip stream is closed as soon as entries run out, so a further nextApk call fails
            // with an IOException from the closed stream.
            zipStream.close();
            // entryCount holds the number of APKs found so far. The error is raised only when the
            // whole zip held none; after at least one APK, reaching the end returns false
            // normally.
            if (entryCount == 0) {
                throw new IllegalArgumentException(
                        context.getString(R.string.installer_error_zip_contains_no_apks));
            } else {
                return false;
            }
        } else {
            entryCount++;
            return true;
        }
    }

    public InputStream getEntryStream() {
        return entryStream;
    }
}
