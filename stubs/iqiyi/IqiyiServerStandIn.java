package iqiyi;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import video.LoopbackHttpServer;
import video.VideoServerStandIn;

/**
 * Stand-in for iQIYI's servers, which can't be had. On 127.0.0.1 only, for the one video it is
 * given (id, title, quality codes) it serves:
 * <ul>
 * <li>GET /(id).html: the video's page, whose script "video-info" holds
 * {"title": (title), "streams": [{"quality": (code), "url": "/media/(id)/(code).mp4"}, ...]}, the
 * page that video.VideoLoadTask reads;</li>
 * <li>GET or HEAD /media/(id)/(code).mp4 for each code given: the video server stand-in's clip, with
 * byte ranges ({@link VideoServerStandIn#makeClip()}, {@link VideoServerStandIn#serveMedia});</li>
 * <li>404 for anything else, such as another id's page.</li>
 * </ul>
 * The app reaches it through the preference "iqiyi_url_prefix" set to http://127.0.0.1:(port)/.
 * Run alone, once built, with: java -cp target/classes iqiyi.IqiyiServerStandIn port id title
 * code...
 */
public class IqiyiServerStandIn extends LoopbackHttpServer {

    private final byte[] clip = VideoServerStandIn.makeClip();
    private final String videoId;
    private final String title;
    private final List<String> qualities;

    /** Listens on 127.0.0.1 at this port once started; 0 takes a free one. */
    public IqiyiServerStandIn(int port, String videoId, String title, String... qualities) throws IOException {
        super(port, "iqiyi-stand-in");
        this.videoId = videoId;
        this.title = title;
        this.qualities = Arrays.asList(qualities);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String media = "/media/" + videoId + "/";
        if (path.equals("/" + videoId + ".html")) {
            byte[] page = page().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        } else if (path.startsWith(media) && path.endsWith(".mp4")
                && qualities.contains(path.substring(media.length(), path.length() - ".mp4".length()))) {
            VideoServerStandIn.serveMedia(exchange, clip, VideoServerStandIn.MIME_TYPE);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private String page() {
        StringBuilder streams = new StringBuilder();
        for (String quality : qualities) {
            streams.append(streams.length() == 0 ? "" : ",").append("{\"quality\":").append(quote(quality))
                    .append(",\"url\":").append(quote("/media/" + videoId + "/" + quality + ".mp4")).append('}');
        }
        return "<!DOCTYPE html>\n<html><head>\n<script type=\"application/json\" id=\"video-info\">"
                + "{\"title\":" + quote(title) + ",\"streams\":[" + streams + "]}</script>\n</head><body></body></html>\n";
    }

    /** A JSON string; '<' is escaped too, so the text can't end the script. */
    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' || c == '<' || c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

    /** Runs the stand-in on 127.0.0.1: port, video id, title, then one or more quality codes. */
    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: iqiyi.IqiyiServerStandIn port videoId title quality...");
            System.exit(2);
        }
        IqiyiServerStandIn standIn = new IqiyiServerStandIn(Integer.parseInt(args[0]), args[1], args[2],
                Arrays.copyOfRange(args, 3, args.length));
        standIn.start();
        System.out.println("iQIYI stand-in: http://127.0.0.1:" + standIn.getPort() + "/" + args[1]
                + ".html; Ctrl-C stops it.");
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
    }
}
