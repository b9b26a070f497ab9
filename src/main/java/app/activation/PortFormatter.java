package app.activation;

import java.net.URI;

/**
 * Names a measurement server after its URL.
 */
public class PortFormatter {

    /** The host of a server URL, with its port when it has one: "http://a.example:8080/x" gives "a.example:8080". */
    public static String format(String url) {
        try {
            URI uri = new URI(url);
            if (uri.getHost() == null) {
                return url;
            }
            return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        } catch (Exception e) {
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
}
