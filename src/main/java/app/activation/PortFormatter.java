package app.activation;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Names a measurement server after its URL, and the upload streams the app has stored.
 */
public class PortFormatter {

    /** The host of a server URL, with its port when it has one: "http://a.example:8080/x" gives "a.example:8080". */
    public static String format(String url) {
        try {
            URI uri = new URI(url);
            // A URL without an authority has no host and is returned unchanged. For example,
            // "a.example:8080" parses as a scheme plus an opaque part.
            if (uri.getHost() == null) {
                return url;
            }
            // getPort is -1 when the URL names no port, so the colon is added only for an explicit
            // one.
            return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        } catch (Exception e) {
            // Unparsable text falls back to the input as it was. So does null, since new URI(null)
            // throws NullPointerException, and null is then returned.
            return url;
        }
    }

    /** The host of a server URL alone. */
    public static String formatPort(String url) {
        try {
            String host = new URI(url).getHost();
            return host == null ? url : host;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * The upload stream names stored with the stream configuration (net.lanberio.util.ConfigManager
     * keeps it as JSON in the "configurationUtilPrefs" preferences); empty when none is stored.
     */
    public static List<String> getStoredNames(Context context) {
        List<String> names = new ArrayList<>();
        String json = context.getSharedPreferences("configurationUtilPrefs", Context.MODE_PRIVATE)
                .getString("configurationJsonKey", null);
        // With no stored configuration, unreadable JSON or an empty name, the list stays empty.
        if (json != null) {
            try {
                // optString gives "" for a missing key, which the isEmpty check drops.
                String name = new JSONObject(json).optString("streamNameKey");
                if (!name.isEmpty()) {
                    names.add(name);
                }
            } catch (JSONException ignored) {
            }
        }
        return names;
    }
}
