package video;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP server of a stand-in for an outside host: it listens on this machine's loopback
 * (127.0.0.1) only and hands every request to the stand-in, each on a daemon thread.
 */
public abstract class LoopbackHttpServer {

    private final HttpServer http;
    private final ExecutorService workers;

    /** Listens on 127.0.0.1 at this port once started; 0 takes a free one. Threads are named after the stand-in. */
    protected LoopbackHttpServer(int port, String name) throws IOException {
        workers = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    public void start() {
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }
}
