/*
 * Works synchronously on the calling thread: both public methods lead to extract, which downloads
 * the watch page, cuts the player response JSON out of it, checks that the video is playable and
 * maps its adaptive formats through Gson into the Presentation, Period, AdaptationSet and
 * Representation model. writeMpd then writes that model as XML into the app's cache directory, and
 * the returned CaptionTrack carries the file URI, the title, the id and caption fields. A page
 * that yields no playable formats ends as MeasurementException, while network and file errors
 * become BaseException. The class keeps no state between calls.
 */
package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.exceptions.BaseException;
import com.ericsson.mbbmeasurement.exceptions.MeasurementException;
import com.ericsson.mbbmeasurement.manifest.AdaptationSet;
import com.ericsson.mbbmeasurement.manifest.CaptionTrack;
import com.ericsson.mbbmeasurement.manifest.Period;
import com.ericsson.mbbmeasurement.manifest.Presentation;
import com.ericsson.mbbmeasurement.manifest.Representation;
import com.ericsson.mbbmeasurement.manifest.Role;
import com.ericsson.mbbmeasurement.manifest.SegmentBase;
import com.ericsson.mbbmeasurement.manifest.StreamFormat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Turns a YouTube video id into a local DASH MPD file (file:///…) that PlaybackMonitor plays as
 * stream type 0. The watch page (the "youtube_url_prefix" preference, R.string.youtube_url_prefix
 * by default, followed by the id) carries the stream information as ytInitialPlayerResponse; its
 * adaptive formats become the representations of the MPD, one adaptation set per MIME type.
 */
public final class YoutubeMpdExtractor {

    /**
     * Only the first occurrence of this name in the page is searched, so the JSON object must
     * follow that first mention.
     */
    private static final String PLAYER_RESPONSE = "ytInitialPlayerResponse";

    private YoutubeMpdExtractor() {
    }

    /**
     * Resolves the id; the caption fields of the returned track come from the video's first caption
     * track, if it has one.
     *
     * @throws MeasurementException the id names no playable video
     * @throws BaseException the stream information could not be fetched
     */
    public static CaptionTrack extractMpd(Context context, String videoId) throws MeasurementException, BaseException {
        // A null caption tells extract to take the caption fields from the page itself.
        return extract(context, videoId, null);
    }

    /**
     * Resolves the id again, keeping the caption fields given rather than the video's first
     * caption track.
     */
    public static CaptionTrack extractMpdWithSignatures(Context context, String videoId, String language, String label,
                                                       String kind, String trackUrl)
            throws MeasurementException, BaseException {
        // The four given values are copied onto the returned track unchanged, even when null, and
        // the page's own caption tracks are not read.
        CaptionTrack caption = new CaptionTrack();
        caption.setLanguage(language);
        caption.setLabel(label);
        caption.setKind(kind);
        caption.setTrackUrl(trackUrl);
        return extract(context, videoId, caption);
    }

    private static CaptionTrack extract(Context context, String videoId, CaptionTrack caption)
            throws MeasurementException, BaseException {
        // Blocks on the network; Uri.encode escapes the id, so "a/b" is appended to the prefix as
        // "a%2Fb".
        String page = fetch(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("youtube_url_prefix", context.getString(R.string.youtube_url_prefix)) + Uri.encode(videoId));
        JsonObject response = playerResponse(page);
        JsonObject status = response.getAsJsonObject("playabilityStatus");
        JsonObject details = response.getAsJsonObject("videoDetails");
        JsonObject streamingData = response.getAsJsonObject("streamingData");
        // A status string other than exactly "OK", or any missing object, is treated the same as a
        // page with no player response.
        if (status == null || !"OK".equals(string(status, "status")) || details == null || streamingData == null
                || !streamingData.has("adaptiveFormats")) {
            throw new MeasurementException();
        }
        // Gson fills each format by field name; a field absent from the JSON keeps its default,
        // which is why url and mimeType are checked for null below.
        StreamFormat[] formats = new Gson().fromJson(streamingData.get("adaptiveFormats"), StreamFormat[].class);

        Presentation presentation = new Presentation();
        // A lengthSeconds of "212" gives the ISO 8601 duration "PT212S".
        presentation.setMediaDuration("PT" + string(details, "lengthSeconds") + "S");
        Period period = new Period();
        period.setId("0");
        presentation.setPeriod(period);
        for (StreamFormat format : formats) {
            // A format with only a signature cipher would need its signature deciphered; that is
            // not done here, so such a format is left out of the MPD.
            if (format.getUrl() == null || format.getMimeType() == null) {
                continue;
            }
            // "audio/mp4; codecs=\"mp4a.40.2\"" gives the MIME type and the codecs
            String[] mime = format.getMimeType().split(";\\s*codecs=");
            // Sets are matched on the bare MIME type, so every video/mp4 quality shares one set
            // while video/webm formats get another.
            AdaptationSet set = null;
            for (AdaptationSet existing : period.getAdaptationSets()) {
                if (existing.getMimeType().equals(mime[0])) {
                    set = existing;
                }
            }
            if (set == null) {
                set = new AdaptationSet();
                set.setMimeType(mime[0]);
                // contentType is the text before the slash: "video" for "video/mp4".
                set.setContentType(mime[0].substring(0, mime[0].indexOf('/')));
                set.setRole(new Role());
                period.getAdaptationSets().add(set);
            }
            Representation representation = new Representation();
            representation.setId(format.getItag());
            representation.setMimeType(mime[0]);
            // A codecs part of "\"avc1.4d401f\"" loses its quotes to give avc1.4d401f; with no
            // codecs part the field is null and writeMpd prints an empty codecs attribute.
            representation.setCodecs(mime.length > 1 ? mime[1].replace("\"", "") : null);
            representation.setBandwidth(format.getBitrate());
            representation.setWidth(format.getWidth());
            representation.setHeight(format.getHeight());
            representation.setUrl(format.getUrl());
            // A format without both ranges is written without a SegmentBase element.
            if (format.getInitRange() != null && format.getIndexRange() != null) {
                SegmentBase segmentBase = new SegmentBase();
                // The model has no Initialization element, so the index range starts at the init
                // range: one request then brings the moov box and the sidx box.
                segmentBase.setIndexRange(format.getInitRange().getStart() + "-" + format.getIndexRange().getEnd());
                // For an init range of 0-740 and an index range of 741-1350, indexRange becomes
                // "0-1350".
                representation.setSegmentBase(segmentBase);
            }
            set.getRepresentations().add(representation);
        }

        // Reached when every format lacked a URL or MIME type, in which case no file is written.
        if (period.getAdaptationSets().isEmpty()) {
            throw new MeasurementException();
        }
        // Each character other than a letter, digit, _ or - becomes _, so the name holds no path
        // separator and "a/b" maps to youtube_a_b.mpd; a later call for the same id overwrites the
        // file.
        File file = new File(context.getCacheDir(), "youtube_" + videoId.replaceAll("[^A-Za-z0-9_-]", "_") + ".mpd");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writeMpd(presentation, out);
        } catch (IOException e) {
            // A failed write is reported as BaseException with the I/O message, the same type as a
            // failed fetch.
            throw new BaseException(e.getMessage());
        }

        CaptionTrack track = new CaptionTrack();
        // Only the first caption track is read; a page without captions leaves all four caption
        // fields null.
        if (caption == null) {
            JsonObject captions = response.getAsJsonObject("captions");
            JsonObject tracklist = captions == null ? null : captions.getAsJsonObject("playerCaptionsTracklistRenderer");
            JsonArray tracks = tracklist == null ? null : tracklist.getAsJsonArray("captionTracks");
            if (tracks != null && tracks.size() > 0) {
                JsonObject first = tracks.get(0).getAsJsonObject();
                track.setLanguage(string(first, "languageCode"));
                // The label sits inside the "name" object as simpleText; without a "name" object
                // the label is null.
                track.setLabel(first.has("name") ? string(first.getAsJsonObject("name"), "simpleText") : null);
                track.setKind(string(first, "kind"));
                track.setTrackUrl(string(first, "baseUrl"));
            }
        } else {
            track.setLanguage(caption.getLanguage());
            track.setLabel(caption.getLabel());
            track.setKind(caption.getKind());
            track.setTrackUrl(caption.getTrackUrl());
        }
        track.setTitle(string(details, "title"));
        track.setVideo(string(details, "videoId"));
        track.setUri(Uri.fromFile(file));
        track.setTrackId(0); // the stream type of a DASH MPD
        return track;
    }

    private static String fetch(String url) throws BaseException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Only 200 is accepted; any other code, such as 404 or 429, becomes a
                // BaseException whose message is "HTTP " and the code.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new BaseException("HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                // The whole page is kept in memory and decoded as UTF-8 whatever charset the
                // response declares.
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                // Runs on every exit, including the thrown status error, so the connection is
                // released before the catch below wraps any IOException.
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new BaseException(e.getMessage());
        }
    }

    /** The JSON object assigned to ytInitialPlayerResponse in the page. */
    private static JsonObject playerResponse(String page) throws MeasurementException {
        // Parsing starts at the first '{' after the name, so for "ytInitialPlayerResponse =
        // {\"a\":1};" it starts at {\"a\":1}.
        int name = page.indexOf(PLAYER_RESPONSE);
        int start = name == -1 ? -1 : page.indexOf('{', name);
        if (start == -1) {
            throw new MeasurementException();
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(page.substring(start)));
            // Lenient mode lets the reader take one JSON value and stop, leaving the script text
            // after the closing brace unread; a malformed object or a value that is not an object
            // throws a RuntimeException, reported as MeasurementException.
            reader.setLenient(true);
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new MeasurementException();
        }
    }

    /**
     * Returns null for a missing key or a JSON null; a number such as 212 comes back as "212",
     * while an object or array value makes getAsString throw.
     */
    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void writeMpd(Presentation presentation, Writer out) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // Only minBufferTime is fixed here, at 1.5 seconds; the namespaces, schema location,
        // profiles and type come from Presentation's getters, and extract sets none of them.
        out.write("<MPD xmlns:xsi=\"" + presentation.getXmlnsXsi() + "\" xmlns=\"" + presentation.getXmlns()
                + "\" xmlns:yt=\"" + presentation.getXmlnsYt() + "\" xsi:schemaLocation=\""
                + presentation.getSchemaLocation() + "\" minBufferTime=\"PT1.5S\" profiles=\""
                + presentation.getProfiles() + "\" type=\"" + presentation.getType()
                + "\" mediaPresentationDuration=\"" + presentation.getMediaDuration() + "\">\n");
        out.write("<Period id=\"" + presentation.getPeriod().getId() + "\">\n");
        for (AdaptationSet set : presentation.getPeriod().getAdaptationSets()) {
            out.write("<AdaptationSet mimeType=\"" + set.getMimeType() + "\" contentType=\"" + set.getContentType()
                    + "\" subsegmentAlignment=\"true\">\n");
            // The Role comes from new Role() with no values set by extract, so its attributes are
            // whatever Role itself holds.
            out.write("<Role schemeIdUri=\"" + set.getRole().getSchemeIdUri() + "\" value=\""
                    + set.getRole().getValue() + "\"/>\n");
            for (Representation representation : set.getRepresentations()) {
                // Width and height are left out when null, while codecs is always written and is
                // empty when null.
                out.write("<Representation id=\"" + representation.getId() + "\" codecs=\""
                        + xml(representation.getCodecs()) + "\" bandwidth=\"" + representation.getBandwidth() + "\""
                        + (representation.getWidth() != null ? " width=\"" + representation.getWidth() + "\"" : "")
                        + (representation.getHeight() != null ? " height=\"" + representation.getHeight() + "\"" : "")
                        + ">\n");
                // The stream URL is escaped because it often contains & between query parameters,
                // which must appear as &amp; in XML text.
                out.write("<BaseURL>" + xml(representation.getUrl()) + "</BaseURL>\n");
                if (representation.getSegmentBase() != null) {
                    out.write("<SegmentBase indexRange=\"" + representation.getSegmentBase().getIndexRange() + "\"/>\n");
                }
                out.write("</Representation>\n");
            }
            out.write("</AdaptationSet>\n");
        }
        out.write("</Period>\n</MPD>\n");
    }

    private static String xml(String text) {
        // & is replaced first so the &lt; and &quot; added afterwards are not escaped again;
        // "a&b<c" becomes "a&amp;b&lt;c", and null becomes an empty string.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
