package youku;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import video.LoopbackHttpServer;
import video.VideoServerStandIn;

/**
 * Stand-in for Youku's servers, which can't be had. On this machine's loopback (127.0.0.1) only, it
 * serves the videos it is given (id, title and streams, each stream as its key
 * "identifier-language"):
 * <ul>
 * <li>{@code GET /v_show/id_<id>?ccode=<ccode>}: the video's streams as YoukuVideoLoadTask reads them,
 * {"title", "streams": [{"identifier", "sourceName", "extension", "width", "height", "bitrate",
 * "frameRate", "live", "url"}]}; 404 for an id it wasn't given, 400 without a ccode;</li>
 * <li>{@code GET|HEAD /media/<id>/<stream>.mp4}: every stream is the video server stand-in's clip
 * (3 s of silent AAC-LC in MP4, progressive, with byte ranges), so its width, height and frame rate
 * are 0.</li>
 * </ul>
 * Run alone with: java -cp (this and the app's classpath) youku.YoukuServerStandIn port id title
 * stream... (e.g. 8083 XMTMyMDk1ODcyOA "A title" flvhd-default mp4hd-default).
 */
public class YoukuServerStandIn extends LoopbackHttpServer {

    private static final String PAGE = "/v_show/id_";
    private static final String MEDIA = "/media/";

    private final byte[] clip = VideoServerStandIn.makeClip();
    private final Map<String, String> titles = new ConcurrentHashMap<>();
    private final Map<String, List<String>> streams = new ConcurrentHashMap<>();

    /** Listens on 127.0.0.1 at this port once started; 0 takes a free one. */
    public YoukuServerStandIn(int port) throws IOException {
        super(port, "youku-stand-in");
    }

    /** Serves a video from now on: its id, its title and its streams as "identifier-language". */
    public void addVideo(String id, String title, String... keys) {
        titles.put(id, title);
        streams.put(id, Arrays.asList(keys));
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.startsWith(PAGE)) {
            String id = path.substring(PAGE.length());
            if (query == null || !query.matches("(.*&)?ccode=[^&]+(&.*)?")) {
                send(exchange, 400, "text/plain", "No ccode\n");
            } else if (!titles.containsKey(id)) {
                send(exchange, 404, "text/plain", "No such video\n");
            } else {
                send(exchange, 200, "application/json", video(id).toString());
            }
        } else if (path.startsWith(MEDIA) && path.endsWith(".mp4")
                && isStream(path.substring(MEDIA.length(), path.length() - ".mp4".length()))) {
            // Every stream listed for a video answers with the same clip, whatever its identifier,
            // so streams that would differ in quality or size on Youku's servers are byte for byte
            // alike here.
            VideoServerStandIn.serveMedia(exchange, clip, VideoServerStandIn.MIME_TYPE);
        } else {
            send(exchange, 404, "text/plain", "Not served by the Youku stand-in\n");
        }
    }

    /** "id/identifier-language" of a stream it was given. */
    private boolean isStream(String idAndKey) {
        int slash = idAndKey.indexOf('/');
        return slash > 0 && streams.containsKey(idAndKey.substring(0, slash))
                && streams.get(idAndKey.substring(0, slash)).contains(idAndKey.substring(slash + 1));
    }

    private JsonObject video(String id) {
        JsonArray list = new JsonArray();
        for (String key : streams.get(id)) {
            int dash = key.indexOf('-');
            JsonObject stream = new JsonObject();
            stream.addProperty("identifier", key.substring(0, dash));
            stream.addProperty("sourceName", key.substring(dash + 1));
            stream.addProperty("extension", "mp4");
            stream.addProperty("width", 0);
            stream.addProperty("height", 0);
            // The same figure for every stream, worked from the one clip's size over its duration,
            // not from the stream it is listed for.
            stream.addProperty("bitrate", clip.length * 8000L / VideoServerStandIn.DURATION_MS);
            stream.addProperty("frameRate", 0);
            stream.addProperty("live", false);
            stream.addProperty("url", "http://127.0.0.1:" + getPort() + MEDIA + id + "/" + key + ".mp4");
            list.add(stream);
        }
        JsonObject video = new JsonObject();
        video.addProperty("title", titles.get(id));
        video.add("streams", list);
        return video;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Runs the stand-in on 127.0.0.1: port, then the video's id, title and streams. */
    public static void main(String[] args) throws IOException {
        YoukuServerStandIn standIn = new YoukuServerStandIn(Integer.parseInt(args[0]));
        standIn.addVideo(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        standIn.start();
        System.out.println("Youku stand-in: http://127.0.0.1:" + standIn.getPort() + PAGE + args[1]
                + "?ccode=...; set the preference youku_url_address to http://127.0.0.1:" + standIn.getPort()
                + "/. Ctrl-C stops it.");
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
    }
}
