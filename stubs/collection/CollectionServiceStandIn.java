package collection;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the collection service that measurement uploads go to
 * (R.string.collection_url_address, app.activation.sender.DataSender): a small HTTP server on this
 * machine. A POST to {@code /streams/<stream>} of a JSON array of {"key", "data"} objects stores
 * each record under its stream and key and is answered by the JSON array of the keys it stored.
 * Told to refuse, it answers 503 and stores nothing.
 */
public class CollectionServiceStandIn {

    private final HttpServer server;
    private final Map<String, Map<Integer, JsonElement>> streams = new ConcurrentHashMap<>();
    private volatile boolean refusing;
    private volatile int refused;

    /** Listens on the loopback address at this port; 0 takes a free one. */
    public CollectionServiceStandIn(int port) throws IOException {
        server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/streams/", this::handle);
        server.start();
    }

    /** The base URL to put before a stream name, like R.string.collection_url_address. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/streams/";
    }

    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** How many uploads were refused so far. */
    public int getRefused() {
        return refused;
    }

    /** The records stored on a stream, by key. */
    public Map<Integer, JsonElement> getRecords(String stream) {
        return streams.computeIfAbsent(stream, name -> new ConcurrentHashMap<>());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || refusing) {
            if (refusing) {
                refused++;
            }
            exchange.sendResponseHeaders(refusing ? 503 : 405, -1);
            exchange.close();
            return;
        }
        String stream = exchange.getRequestURI().getPath().substring("/streams/".length());
        JsonArray accepted = new JsonArray();
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject record = element.getAsJsonObject();
                int key = record.get("key").getAsInt();
                getRecords(stream).put(key, record.get("data"));
                accepted.add(key);
            }
        }
        byte[] body = accepted.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in at the port of the app's collection URL (8081), or at the one given. */
    public static void main(String[] args) throws IOException {
        CollectionServiceStandIn standIn =
                new CollectionServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Collection service stand-in at " + standIn.getUrl());
    }
}
