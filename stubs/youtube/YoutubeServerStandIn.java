package youtube;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.LoopbackHttpServer;
import video.VideoServerStandIn;

/**
 * Stand-in for YouTube's servers, which can't be had: the watch page whose ytInitialPlayerResponse
 * the app's YoutubeMpdExtractor reads, and the googlevideo-style media URLs its MPD points at. On
 * 127.0.0.1 only, for the one video it is given (id, title, tracks):
 * <ul>
 * <li>GET /watch?v=ID: a page with the player response: playabilityStatus OK, videoDetails (id,
 * title, length), streamingData.adaptiveFormats (itag, plain url, mimeType, bitrate, sizes,
 * initRange, indexRange). The URLs are plain: no signatureCipher, so nothing needs deciphering.
 * Any other id gets playabilityStatus ERROR, as an unknown id gets from YouTube.</li>
 * <li>GET/HEAD /videoplayback?id=ID&amp;itag=N (byte ranges): an audio track's media, a
 * fragmented MP4 made here from {@link VideoServerStandIn}'s silent AAC-LC frames: ftyp, moov
 * (with mvex/trex), sidx, then one moof/mdat. Its init range is ftyp+moov, its index range the
 * sidx.</li>
 * </ul>
 * A track given with a size is a video track: it is listed (with no ranges), but the stand-in has
 * no video encoder, so its media answers 404.
 * Run alone with: java -cp (this) youtube.YoutubeServerStandIn [port [videoId title track...]],
 * where a track is an audio itag ("140") or itag:mimeType:codecs:WIDTHxHEIGHT
 * ("243:video/webm:vp9:640x360"); 8083, aqz-KE-bpKQ, "Stand-in clip", 140 if none are given. The
 * app reaches it through the preference "youtube_url_prefix" = http://127.0.0.1:PORT/watch?v=
 */
public class YoutubeServerStandIn extends LoopbackHttpServer {

    /** One track of the video: an audio track (no size) is made here, a video track only listed. */
    public static final class Track {
        final String itag;
        final String mimeType;
        final String codecs;
        final int width;
        final int height;

        public Track(String itag, String mimeType, String codecs, int width, int height) {
            this.itag = itag;
            this.mimeType = mimeType;
            this.codecs = codecs;
            this.width = width;
            this.height = height;
        }

        /** An AAC-LC audio track, as the stand-in makes it. */
        public static Track audio(String itag) {
            return new Track(itag, "audio/mp4", VideoServerStandIn.AUDIO_CODECS, 0, 0);
        }

        /** "140", or "243:video/webm:vp9:640x360". */
        static Track parse(String spec) {
            String[] parts = spec.split(":");
            if (parts.length == 1) {
                return audio(parts[0]);
            }
            String[] size = parts[3].split("x");
            return new Track(parts[0], parts[1], parts[2], Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        }

        boolean isVideo() {
            return width > 0;
        }
    }

    private static final int SAMPLE_RATE = VideoServerStandIn.SAMPLE_RATE;
    private static final int SAMPLES_PER_FRAME = VideoServerStandIn.SAMPLES_PER_FRAME;
    private static final int FRAMES = VideoServerStandIn.FRAMES;

    private final String videoId;
    private final String title;
    private final List<Track> tracks;
    private final byte[] audio;
    /** ftyp+moov, then sidx: the init and index ranges of the audio. */
    private final int initLength;
    private final int indexLength;

    /** Listens on 127.0.0.1 at this port once started; 0 takes a free one. */
    public YoutubeServerStandIn(int port, String videoId, String title, Track... tracks) throws IOException {
        super(port, "youtube-stand-in");
        this.videoId = videoId;
        this.title = title;
        this.tracks = List.of(tracks);
        byte[] frame = VideoServerStandIn.silentAacFrame();
        byte[] init = concat(ftyp(), moov());
        byte[] fragment = fragment(frame);
        byte[] sidx = sidx(fragment.length);
        initLength = init.length;
        indexLength = sidx.length;
        audio = concat(init, sidx, fragment);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Track track = null;
        for (Track candidate : tracks) {
            if (candidate.itag.equals(query.get("itag"))) {
                track = candidate;
            }
        }
        // Only GET is answered for the page; a HEAD of /watch falls through to 404.
        if (path.equals("/watch") && exchange.getRequestMethod().equals("GET")) {
            String page = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><script>"
                    + "var ytInitialPlayerResponse = " + playerResponse(query.get("v"), exchange) + ";</script></body></html>";
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else if (path.equals("/videoplayback") && videoId.equals(query.get("id")) && track != null && !track.isVideo()) {
            VideoServerStandIn.serveMedia(exchange, audio, track.mimeType);
        } else {
            // Anything else, including an unknown id or itag, gets an empty 404.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private String playerResponse(String id, HttpExchange exchange) throws UnsupportedEncodingException {
        JsonObject response = new JsonObject();
        JsonObject status = new JsonObject();
        response.add("playabilityStatus", status);
        if (!videoId.equals(id)) {
            status.addProperty("status", "ERROR");
            status.addProperty("reason", "Video unavailable");
            return response.toString();
        }
        status.addProperty("status", "OK");
        JsonObject details = new JsonObject();
        details.addProperty("videoId", videoId);
        details.addProperty("title", title);
        details.addProperty("lengthSeconds", String.valueOf(FRAMES * SAMPLES_PER_FRAME / SAMPLE_RATE));
        response.add("videoDetails", details);
        JsonArray formats = new JsonArray();
        String base = "http://127.0.0.1:" + getPort() + "/videoplayback?id=" + URLEncoder.encode(videoId, "UTF-8");
        for (Track track : tracks) {
            JsonObject format = new JsonObject();
            format.addProperty("itag", Integer.parseInt(track.itag));
            format.addProperty("url", base + "&itag=" + track.itag + "&mime=" + URLEncoder.encode(track.mimeType, "UTF-8"));
            format.addProperty("mimeType", track.mimeType + "; codecs=\"" + track.codecs + "\"");
            if (track.isVideo()) {
                format.addProperty("width", track.width);
                format.addProperty("height", track.height);
                // A made-up figure rather than the track's bitrate: two bytes per pixel, so
                // 640x360 gives 460800. No media is served for a video track to measure one from.
                format.addProperty("bitrate", track.width * track.height * 2);
            } else {
                format.addProperty("bitrate", audio.length * 8L * SAMPLE_RATE / ((long) FRAMES * SAMPLES_PER_FRAME));
                format.addProperty("audioSampleRate", String.valueOf(SAMPLE_RATE));
                format.add("initRange", range(0, initLength - 1));
                format.add("indexRange", range(initLength, initLength + indexLength - 1));
            }
            formats.add(format);
        }
        JsonObject streamingData = new JsonObject();
        streamingData.add("adaptiveFormats", formats);
        response.add("streamingData", streamingData);
        return response.toString();
    }

    private static JsonObject range(long start, long end) {
        JsonObject range = new JsonObject();
        range.addProperty("start", String.valueOf(start));
        range.addProperty("end", String.valueOf(end));
        return range;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    // The fragmented MP4 (ISO/IEC 14496-12): one AAC-LC track, mono, 44100 Hz

    private static byte[] ftyp() throws IOException {
        return box("ftyp", chars("dash"), u32(0), chars("iso6"), chars("mp41"));
    }

    private static byte[] moov() throws IOException {
        long duration = (long) FRAMES * SAMPLES_PER_FRAME;
        byte[] config = VideoServerStandIn.audioSpecificConfig();
        byte[] decoderConfig = concat(u8(0x40), u8(0x05 << 2 | 1), u24(0), u32(128000), u32(0), // MPEG-4 audio stream
                u8(0x05), u8(config.length), config);                                      // DecoderSpecificInfo
        byte[] esDescriptor = concat(u16(1), u8(0), u8(0x04), u8(decoderConfig.length), decoderConfig,
                u8(0x06), u8(1), u8(2));                                                   // SLConfig predefined 2
        byte[] esds = box("esds", u32(0), u8(0x03), u8(esDescriptor.length), esDescriptor);
        byte[] mp4a = box("mp4a", new byte[6], u16(1), new byte[8], u16(1), u16(16), u16(0), u16(0),
                u32((long) SAMPLE_RATE << 16), esds);
        byte[] stbl = box("stbl", box("stsd", u32(0), u32(1), mp4a), box("stts", u32(0), u32(0)),
                box("stsc", u32(0), u32(0)), box("stsz", u32(0), u32(0), u32(0)), box("stco", u32(0), u32(0)));
        byte[] minf = box("minf", box("smhd", u32(0), u32(0)),
                box("dinf", box("dref", u32(0), u32(1), box("url ", u32(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", u32(0), u32(0), u32(0), u32(SAMPLE_RATE), u32(0), u16(0x55c4), u16(0)),
                box("hdlr", u32(0), u32(0), chars("soun"), new byte[12], chars("SoundHandler"), u8(0)), minf);
        byte[] tkhd = box("tkhd", u32(7), u32(0), u32(0), u32(1), u32(0), u32(0), new byte[8], u16(0), u16(0),
                u16(0x0100), u16(0), matrix(), u32(0), u32(0));
        byte[] mvhd = box("mvhd", u32(0), u32(0), u32(0), u32(SAMPLE_RATE), u32(duration), u32(0x00010000),
                u16(0x0100), new byte[10], matrix(), new byte[24], u32(2));
        byte[] mvex = box("mvex", box("trex", u32(0), u32(1), u32(1), u32(SAMPLES_PER_FRAME),
                u32(VideoServerStandIn.silentAacFrame().length), u32(0)));
        return box("moov", mvhd, box("trak", tkhd, mdia), mvex);
    }

    /** The index: one subsegment, the moof/mdat right after it, starting with a sync sample. */
    private static byte[] sidx(int fragmentLength) throws IOException {
        return box("sidx", u32(0), u32(1), u32(SAMPLE_RATE), u32(0), u32(0), u16(0), u16(1),
                u32(fragmentLength), u32((long) FRAMES * SAMPLES_PER_FRAME), u32(0x90000000L));
    }

    /** Every frame in one fragment; sample durations and sizes are trex's defaults. */
    private static byte[] fragment(byte[] frame) throws IOException {
        int trunLength = 8 + 4 + 4 + 4;
        int moofLength = 8 + 16 + 8 + 16 + 16 + trunLength;
        byte[] traf = box("traf", box("tfhd", u32(0x020000), u32(1)), box("tfdt", u32(0), u32(0)),
                box("trun", u32(0x000001), u32(FRAMES), u32(moofLength + 8)));
        byte[] moof = box("moof", box("mfhd", u32(0), u32(1)), traf);
        if (moof.length != moofLength) {
            throw new IllegalStateException("moof is " + moof.length + " bytes, not " + moofLength);
        }
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        for (int i = 0; i < FRAMES; i++) {
            samples.write(frame);
        }
        return concat(moof, box("mdat", samples.toByteArray()));
    }

    private static byte[] matrix() throws IOException {
        return concat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0), u32(0x40000000));
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = concat(parts);
        return concat(u32(body.length + 8), chars(type), body);
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    private static byte[] chars(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] u8(int value) {
        return new byte[]{(byte) value};
    }

    private static byte[] u16(int value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    private static byte[] u24(int value) {
        return new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    private static byte[] u32(long value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt((int) value);
        return bytes.toByteArray();
    }

    /** Runs the stand-in on 127.0.0.1; see the class comment for the arguments. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8083;
        String id = args.length > 1 ? args[1] : "aqz-KE-bpKQ";
        String title = args.length > 2 ? args[2] : "Stand-in clip";
        List<Track> tracks = new ArrayList<>();
        for (int i = 3; i < args.length; i++) {
            tracks.add(Track.parse(args[i]));
        }
        if (tracks.isEmpty()) {
            tracks.add(Track.audio("140"));
        }
        YoutubeServerStandIn standIn = new YoutubeServerStandIn(port, id, title, tracks.toArray(new Track[0]));
        standIn.start();
        System.out.println("YouTube stand-in: preference youtube_url_prefix = http://127.0.0.1:" + standIn.getPort()
                + "/watch?v= (video " + id + "); Ctrl-C stops it.");
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
    }
}
