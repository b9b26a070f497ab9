/*
 * Turns a map of numbered records into one JSON request body, sends it to the configured
 * collection base joined with the stream name, and reads back the keys the service stored. The
 * connection is opened per call and always disconnected in the finally block, even when writing or
 * reading throws. Callers learn which records went through only from the SendResult.
 */
package app.activation.sender;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ericsson.mbbmeasurement.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Puts records on a stream of the collection service, whose base URL is the preference
 * "collection_url_address" (default R.string.collection_url_address): one POST of a JSON array of
 * {"key", "data"} objects to {@code <base>/<stream>}, answered by the JSON array of the keys it
 * stored.
 */
public class DataSender {

    private final Context context;

    public DataSender(Context context) {
        this.context = context;
    }

    /**
     * Each map key becomes the entry's "key" and each value is converted by Gson into "data"; an
     * empty map still posts "[]".
     */
    public <T> SendResult send(Map<Integer, T> records, String stream) throws IOException {
        Gson gson = new Gson();
        JsonArray body = new JsonArray();
        for (Map.Entry<Integer, T> record : records.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", record.getKey());
            entry.add("data", gson.toJsonTree(record.getValue()));
            body.add(entry);
        }
        // Read on every call, so a changed preference takes effect on the next send.
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("collection_url_address", context.getString(R.string.collection_url_address));
        // Base and stream are joined with no separator, so the slash between them has to be at the
        // end of the base or the start of the stream.
        HttpURLConnection conn = (HttpURLConnection) new URL(base + stream).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            List<Integer> accepted = new ArrayList<>();
            // Any status other than 200 gives an empty accepted list instead of an exception; a
            // failing request can still throw IOException here.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    // A reply that is not an array of numbers throws an unchecked Gson exception,
                    // not IOException.
                    for (JsonElement key : JsonParser.parseReader(in).getAsJsonArray()) {
                        accepted.add(key.getAsInt());
                    }
                }
            }
            return new SendResult(accepted);
        } finally {
            // Runs after both a successful and a failed exchange.
            conn.disconnect();
        }
    }
}
