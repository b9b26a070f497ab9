package facebook;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.LoopbackHttpServer;
import video.VideoServerStandIn;

/**
 * Stand-in for facebook.com and its video CDN, which can't be had. On this machine's loopback
 * (127.0.0.1) only, for each video it is given (an id, a title, and whether it has an HD source):
 * <ul>
 * <li>{@code /video/video.php?v=<id>}: the video page, an HTML page titled with the video's title
 * whose player data holds its progressive sources, {@code "sd_src"} and {@code "hd_src"} (null
 * without HD), as URLs on this server with JSON's escaped slashes;</li>
 * <li>{@code /v/<id>/sd.mp4} and {@code /v/<id>/hd.mp4}: the clip of the video server's stand-in
 * ({@link VideoServerStandIn#makeClip()}), GET and HEAD with byte ranges.</li>
 * </ul>
 * Anything else, an unknown id included, gets 404. The app reaches it through the preference
 * "facebook_video_page_url" = {@code http://127.0.0.1:<port>/video/video.php?v=}.
 * Run alone with: java -cp (this) facebook.FacebookStandIn [port [id title]...], 8083 if no port.
 */
public class FacebookStandIn extends LoopbackHttpServer {

    public static final String PAGE_PATH = "/video/video.php";

    private static final Pattern CLIP = Pattern.compile("/v/([^/]+)/(sd|hd)\\.mp4");

    private final byte[] clip = VideoServerStandIn.makeClip();
    private final Map<String, String> titles = new ConcurrentHashMap<>();
    private final Map<String, Boolean> hd = new ConcurrentHashMap<>();

    /** Listens on 127.0.0.1 at this port once started; 0 takes a free one. */
    public FacebookStandIn(int port) throws IOException {
        super(port, "facebook-stand-in");
    }

    /** Serves a video with this id and title, with an SD source and, if hasHd, an HD one. */
    public void addVideo(String id, String title, boolean hasHd) {
        titles.put(id, title);
        hd.put(id, hasHd);
    }

    /** The value of the app's preference "facebook_video_page_url" that points it here. */
    public String getPageUrl() {
        return "http://127.0.0.1:" + getPort() + PAGE_PATH + "?v=";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Matcher clipPath = CLIP.matcher(path);
        if (path.equals(PAGE_PATH) && query != null && query.startsWith("v=") && titles.containsKey(query.substring(2))) {
            send(exchange, 200, "text/html; charset=utf-8", page(query.substring(2)));
        } else if (clipPath.matches() && titles.containsKey(clipPath.group(1))
                && (clipPath.group(2).equals("sd") || hd.get(clipPath.group(1)))) {
            VideoServerStandIn.serveMedia(exchange, clip, VideoServerStandIn.MIME_TYPE);
        } else {
            send(exchange, 404, "text/plain", "Not served by the Facebook stand-in\n");
        }
    }

    private String page(String id) {
        String base = "http:\\/\\/127.0.0.1:" + getPort() + "\\/v\\/" + id + "\\/";
        return "<!DOCTYPE html>\n<html><head><title>" + escapeHtml(titles.get(id)) + "</title></head><body>\n"
                + "<script>{\"video_id\":\"" + id + "\",\"sd_src\":\"" + base + "sd.mp4\",\"hd_src\":"
                + (hd.get(id) ? "\"" + base + "hd.mp4\"" : "null") + "}</script>\n</body></html>\n";
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }

    /** Runs the stand-in on 127.0.0.1 at the port given, else 8083, with the videos given as id title pairs. */
    public static void main(String[] args) throws IOException {
        FacebookStandIn standIn = new FacebookStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
        for (int i = 1; i + 1 < args.length; i += 2) {
            standIn.addVideo(args[i], args[i + 1], true);
        }
        standIn.start();
        System.out.println("Facebook stand-in: set the preference facebook_video_page_url to " + standIn.getPageUrl()
                + " (" + standIn.titles.size() + " videos); Ctrl-C stops it.");
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
    }
}
