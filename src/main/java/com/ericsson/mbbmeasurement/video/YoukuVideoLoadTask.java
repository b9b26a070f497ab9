/*
 * Resolves a Youku id in two phases: doInBackground builds the request URL, checks the status and
 * maps the JSON reply to MediaInfo items, and onPostExecute on the main thread hands them to the
 * callback. The two phases share only the error field, a string resource id that the background
 * phase sets whenever it returns null and the main-thread phase turns into text. The context is
 * held weakly and read again in each phase, so a context collected at any point ends the task with
 * no callback. Like any AsyncTask, an instance runs once through execute.
 */
package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.streaminfo.MediaInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Resolves a Youku video id off the main thread. It reads {@code <base>v_show/id_<id>?ccode=<ccode>},
 * where base is the preference "youku_url_address" (default R.string.youku_url_address) and the
 * ccode comes from the remote config, answered by a JSON object {"title", "streams": [{"identifier",
 * "sourceName" (the language), "extension", "width", "height", "bitrate", "frameRate", "live",
 * "url"}]}. Without a track every stream goes to onVideosLoaded; with one, the stream whose key
 * ("identifier-language") or identifier equals it goes to onVideoSelected. An id the server does
 * not know (404) is reported as unsupported_video_id, a video without that stream as
 * error_video_id, any other failure as connection_issues.
 */
public class YoukuVideoLoadTask extends AsyncTask<Void, Void, ArrayList<MediaItem>> {

    /**
     * Held weakly so the context can be collected while the request runs; once cleared it stays
     * cleared, so both phases see the same outcome.
     */
    private final WeakReference<Context> contextRef;
    private final VideoCallback resultCallback;
    private final String videoId;
    private final String videoTrack;
    /**
     * Left at 0 only when doInBackground returns null for cancellation or a cleared context;
     * neither case reaches getString, because AsyncTask calls onCancelled instead of onPostExecute
     * and a cleared reference makes onPostExecute return early.
     */
    private int error;

    public YoukuVideoLoadTask(Context context, VideoCallback resultCallback, String videoId) {
        this(context, resultCallback, videoId, null);
    }

    public YoukuVideoLoadTask(Context context, VideoCallback resultCallback, String videoId, String videoTrack) {
        this.contextRef = new WeakReference<>(context);
        this.resultCallback = resultCallback;
        this.videoId = videoId;
        this.videoTrack = videoTrack;
    }

    @Override
    protected ArrayList<MediaItem> doInBackground(Void... params) {
        Context context = contextRef.get();
        if (isCancelled() || context == null) {
            return null;
        }
        try {
            String base = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("youku_url_address", context.getString(R.string.youku_url_address));
            String ccode = AppSettings.getInstance(context).getYoukuCcode(context);
            // Both the id and the ccode are URL-encoded, so the id "a b" is sent as "a+b"; the
            // path is appended directly to base, which therefore needs its trailing slash. A null
            // ccode would make encode throw, and that is reported below as connection_issues.
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "v_show/id_" + URLEncoder.encode(videoId, "UTF-8")
                    + "?ccode=" + URLEncoder.encode(ccode, "UTF-8")).openConnection();
            try {
                if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    error = R.string.unsupported_video_id;
                    return null;
                }
                // Any status other than 200 or 404, such as 500, is reported as a connection
                // problem rather than a bad id.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = R.string.connection_issues;
                    return null;
                }
                try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    JsonObject video = JsonParser.parseReader(in).getAsJsonObject();
                    ArrayList<MediaItem> streams = new ArrayList<>();
                    // A missing "streams" array or field, a JSON null or a value of the wrong type
                    // throws a RuntimeException from Gson or the loop, so one malformed stream
                    // fails the whole lookup as connection_issues.
                    for (JsonElement element : video.getAsJsonArray("streams")) {
                        JsonObject stream = element.getAsJsonObject();
                        MediaInfo info = new MediaInfo();
                        // The title is copied into every item, so each MediaInfo carries it on its
                        // own.
                        info.setTitle(video.get("title").getAsString());
                        info.setIdentifier(stream.get("identifier").getAsString());
                        info.setSourceName(stream.get("sourceName").getAsString());
                        info.setExtension(stream.get("extension").getAsString());
                        info.setWidth(stream.get("width").getAsInt());
                        info.setHeight(stream.get("height").getAsInt());
                        info.setBitrate(stream.get("bitrate").getAsInt());
                        info.setFrameRate(stream.get("frameRate").getAsInt());
                        info.setLive(stream.get("live").getAsBoolean());
                        info.setUri(Uri.parse(stream.get("url").getAsString()));
                        streams.add(info);
                    }
                    // An empty streams array gives an empty list, not an error: without a track
                    // the callback gets that empty list, and with one it gets error_video_id.
                    return streams;
                }
            } finally {
                // Runs on every exit from the inner block, including early returns and exceptions,
                // so the connection is closed before the catch below sets the error.
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            error = R.string.connection_issues;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<MediaItem> streams) {
        // Checked again on the main thread because the context may have been collected during the
        // request; in that case no callback is made.
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (streams == null) {
            resultCallback.setValue(context.getString(error));
        } else if (videoTrack == null) {
            resultCallback.onVideosLoaded(streams);
        } else {
            for (MediaItem stream : streams) {
                MediaInfo info = (MediaInfo) stream;
                // Streams are checked in server order and the first match wins; for identifier
                // "hd3" and sourceName "en", the track "hd3-en" or "hd3" selects it, but a bare
                // "hd3" also matches an earlier hd3 stream in another language.
                if (videoTrack.equals(info.getIdentifier() + "-" + info.getSourceName()) || videoTrack.equals(info.getIdentifier())) {
                    resultCallback.onVideoSelected(info);
                    return;
                }
            }
            // Reached only when no stream matched either form of the track.
            resultCallback.setValue(context.getString(R.string.error_video_id));
        }
    }
}
