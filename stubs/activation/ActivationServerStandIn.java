package activation;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the activation server (app.activation.ActivationNetwork), a licence server that
 * can't be had: an HTTPS server on this machine's loopback that refuses every request with HTTP
 * 403, activation and detach alike, so nothing is ever activated or detached through it.
 * R.string.fecs_url_address (https://localhost:8443/) points at it. Its key pair and self-signed
 * certificate for localhost are made at start with the JDK's keytool; a client trusts it by
 * taking getTrustStore() as javax.net.ssl.trustStore (type PKCS12, password PASSWORD).
 * Run alone with: java stubs/activation/ActivationServerStandIn.java [port]
 */
public class ActivationServerStandIn {

    public static final String PASSWORD = "stand-in";

    private final File keyStore;
    private final HttpsServer server;

    public ActivationServerStandIn(int port) throws Exception {
        keyStore = File.createTempFile("activation-stand-in", ".p12");
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stand-in", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = "This stand-in refuses every activation and detach.\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public File getTrustStore() {
        return keyStore;
    }

    public void stop() {
        server.stop(0);
        keyStore.delete();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        ActivationServerStandIn standIn = new ActivationServerStandIn(port);
        System.out.println("Refusing every activation on https://localhost:" + port + "/ (trust store "
                + standIn.getTrustStore() + ", password " + PASSWORD + "); Ctrl-C stops it.");
    }
}
