package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.manifest.PlainMediaItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a Facebook video id off the main thread: it reads the video page (the preference
 * "facebook_video_page_url", default R.string.facebook_video_page_url, followed by the id) and
 * hands the callback its two progressive sources, HD at index 0 and SD at index 1, titled with the
 * page's title. An id without a page ends in error_video_id, a page without sources in
 * unsupported_video_id and a failed read in connection_issues, through setValue.
 */
public class ConfigTask extends AsyncTask<Void, Void, ArrayList<MediaItem>> {

    /**
     * DOTALL lets the title span lines; the lazy group stops at the first </title>.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

    /**
     * Held weakly so a task still running doesn't keep the screen's context alive. A context gone
     * by either step ends the task without a report.
     */
    private final WeakReference<Context> contextRef;
    private final VideoCallback callback;
    private final String videoId;
    /** The string resource of the error, or 0 when the page gave its sources. */
    private int error;

    public ConfigTask(Context context, VideoCallback callback, String videoId) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.videoId = videoId;
    }

    @Override
    protected ArrayList<MediaItem> doInBackground(Void... none) {
        Context context = contextRef.get();
        if (isCancelled() || context == null) {
            return null;
        }
        if (videoId == null || videoId.isEmpty()) {
            error = R.string.unsupported_video_id;
            return null;
        }
        String page;
        try {
            String base = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("facebook_video_page_url", context.getString(R.string.facebook_video_page_url));
            HttpURLConnection conn = (HttpURLConnection) new URL(base + videoId).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = R.string.error_video_id;
                    return null;
                }
                page = read(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            error = R.string.connection_issues;
            return null;
        }
        String sd = source(page, "sd_src");
        if (sd == null) {
            error = R.string.unsupported_video_id;
            return null;
        }
        // A video without an HD source offers its SD source under both names.
        String hd = source(page, "hd_src");
        Matcher title = TITLE.matcher(page);
        // fromHtml decodes entities in the title, e.g. &amp; to &. A page without a title leaves
        // the items untitled.
        String name = title.find() ? Html.fromHtml(title.group(1)).toString() : null;
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(item(hd != null ? hd : sd, name));
        items.add(item(sd, name));
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<MediaItem> items) {
        Context context = contextRef.get();
        if (callback == null || context == null) {
            return;
        }
        if (items != null) {
            callback.onVideosLoaded(items);
        } else if (error != 0) {
            callback.setValue(context.getString(error));
        }
    }

    /** The URL of a source in the page's player data, {@code "name":"url"} with JSON's escaped slashes. */
    private static String source(String page, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"([^\"]+)\"").matcher(page);
        return matcher.find() ? matcher.group(1).replace("\\/", "/") : null;
    }

    private static MediaItem item(String url, String title) {
        PlainMediaItem item = new PlainMediaItem();
        item.setUri(Uri.parse(url));
        item.setTitle(title);
        return item;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream and, with a non-empty buffer, never 0.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
