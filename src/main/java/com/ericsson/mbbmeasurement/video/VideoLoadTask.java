package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.streaminfo.FormatProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves an iQIYI video id off the main thread. It reads the video's page, the preference
 * "iqiyi_url_prefix" (default R.string.iqiyi_url_prefix), the id and ".html", whose script
 * "video-info" holds {"title", "streams": [{"quality", "url"}]}; each stream is one FormatProfile,
 * its quality code as url and its media address (relative to the page, or absolute) as uri.
 * Without a track the callback gets every profile through onVideosLoaded; with one, the profile of
 * that quality code, else the first, through onVideoSelected. A missing page or one without
 * streams is reported through setValue as unsupported_video_id, a page that can't be read as
 * connection_issues.
 */
public class VideoLoadTask extends AsyncTask<Void, Void, ArrayList<FormatProfile>> {

    /**
     * DOTALL lets the script body span lines. The reluctant group stops at the first closing
     * script tag, so a later script is not swallowed.
     */
    private static final Pattern VIDEO_INFO = Pattern.compile(
            "<script[^>]*id=\"video-info\"[^>]*>(.*?)</script>", Pattern.DOTALL);

    private final WeakReference<Context> contextRef;
    private final VideoCallback resultCallback;
    private final String videoId;
    private final String track;
    /**
     * Stays null when the task returns before any lookup (cancelled, or the context gone), so
     * onPostExecute reports nothing.
     */
    private String error;

    public VideoLoadTask(Context context, VideoCallback resultCallback, String videoId) {
        this(context, resultCallback, videoId, null);
    }

    public VideoLoadTask(Context context, VideoCallback resultCallback, String videoId, String track) {
        this.contextRef = new WeakReference<>(context);
        this.resultCallback = resultCallback;
        this.videoId = videoId;
        this.track = track;
    }

    @Override
    protected ArrayList<FormatProfile> doInBackground(Void... voids) {
        Context context = contextRef.get();
        if (isCancelled() || context == null) {
            return null;
        }
        String prefix = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("iqiyi_url_prefix", context.getString(R.string.iqiyi_url_prefix));
        try {
            URL page = new URL(prefix + videoId + ".html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            try {
                // Only 404 counts as an unknown id. For other error statuses getInputStream throws
                // IOException, which is reported as connection_issues.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    error = context.getString(R.string.unsupported_video_id);
                    return null;
                }
                Matcher script = VIDEO_INFO.matcher(read(connection.getInputStream()));
                // A page without the script parses as an empty object. It yields no streams and so
                // gives unsupported_video_id, not connection_issues.
                JSONObject info = new JSONObject(script.find() ? script.group(1) : "{}");
                JSONArray streams = info.optJSONArray("streams");
                ArrayList<FormatProfile> profiles = new ArrayList<>();
                for (int i = 0; streams != null && i < streams.length(); i++) {
                    JSONObject stream = streams.getJSONObject(i);
                    FormatProfile profile = new FormatProfile();
                    profile.setTitle(info.optString("title"));
                    // The quality code goes in url because onPostExecute matches the track against
                    // getUrl().
                    profile.setUrl(stream.getString("quality"));
                    // A relative address is resolved against the page. One starting with "/" keeps
                    // the page's scheme and host; a bare name replaces the page's file name.
                    // Absolute addresses stay as they are.
                    profile.setUri(Uri.parse(new URL(page, stream.getString("url")).toString()));
                    profiles.add(profile);
                }
                if (profiles.isEmpty()) {
                    error = context.getString(R.string.unsupported_video_id);
                    return null;
                }
                return profiles;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            error = context.getString(R.string.connection_issues);
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }

    @Override
    protected void onPostExecute(ArrayList<FormatProfile> profiles) {
        if (resultCallback == null) {
            return;
        }
        if (profiles == null) {
            if (error != null) {
                resultCallback.setValue(error);
            }
        } else if (track == null) {
            // Copied into a list typed as MediaItem, as the callback expects.
            resultCallback.onVideosLoaded(new ArrayList<MediaItem>(profiles));
        } else {
            // doInBackground never returns an empty list, so get(0) holds. With no match the first
            // profile stays. The loop does not break, so when quality codes repeat, the last match
            // wins.
            FormatProfile selected = profiles.get(0);
            for (FormatProfile profile : profiles) {
                if (track.equals(profile.getUrl())) {
                    selected = profile;
                }
            }
            resultCallback.onVideoSelected(selected);
        }
    }
}
