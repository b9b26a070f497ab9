package net.traceroute;

import android.util.Log;

import com.ericsson.newcommon.model.MediaMetadata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traceroute built on the system ping with a growing TTL, because apps may not open raw sockets.
 * Each hop is stored in a {@link MediaMetadata} the way ResultSaveTask reads it back: sampleRate is
 * the hop number, codec the address ("*" when nothing answered), title the reverse DNS name,
 * durationMs the rounded and frameRate the exact average round trip time in ms. language (the ISP
 * name) stays null because ping cannot tell it.
 */
public class TraceRoute {

    private static final String LOG_TAG = "TraceRoute";
    /** Seconds ping waits for a late answer after its last probe. */
    private static final int TIMEOUT_SECONDS = 2;
    private static final Pattern REPLY = Pattern.compile("^\\d+ bytes from (\\S+?):? .*time=([\\d.]+)");
    private static final Pattern ERROR = Pattern.compile("^From (\\S+?):? ");

    public interface HopListener {
        void onProgress(MediaMetadata hop);
    }

    private final String host;
    private final int maxHops;
    private final int packetSize;
    private final int startHop;
    private final int probes;
    // stop() and storeResult run on the main thread while trace() may still be adding hops.
    private final List<MediaMetadata> hops = new CopyOnWriteArrayList<MediaMetadata>();
    private HopListener listener;
    private Process process;
    /**
     * Read outside the lock in trace() and ping(), so it must be volatile.
     */
    private volatile boolean stopped;

    public TraceRoute(String host, int maxHops, int packetSize, int startHop, int probes) {
        this.host = host;
        this.maxHops = maxHops;
        this.packetSize = packetSize;
        this.startHop = startHop;
        this.probes = probes;
    }

    public void setListener(HopListener listener) {
        this.listener = listener;
    }

    public List<MediaMetadata> getHops() {
        return hops;
    }

    /**
     * Blocks until the destination answers, a router reports it unreachable, maxHops is passed or
     * stop() is called.
     */
    public void trace() {
        // A leading '-' would be read by ping as an option.
        if (host == null || host.trim().isEmpty() || host.startsWith("-")) {
            return;
        }
        // A startHop of 0 or less sends its first probes with the default TTL.
        for (int ttl = startHop; ttl <= maxHops; ttl++) {
            PingResult probe = ping(host, ttl);
            if (probe == null) {
                // Stopped, or ping failed before sending (unknown host, no network).
                return;
            }
            PingResult timing = probe;
            // Routers answer expired probes without a time, so their delay comes from pinging them
            // directly; a router that ignores echo requests is left at 0.
            if (!probe.reachedTarget && probe.address != null) {
                timing = ping(probe.address, 0);
                if (timing == null && stopped) {
                    return;
                }
            }
            MediaMetadata hop = new MediaMetadata();
            hop.setSampleRate(ttl);
            hop.setCodec(probe.address != null ? probe.address : "*");
            hop.setTitle(probe.address != null ? reverseLookup(probe.address) : null);
            // Times 3.2, 4.1 and 5.0 give frameRate 4.1 and durationMs 4. With no times, both stay
            // 0.
            if (timing != null && !timing.times.isEmpty()) {
                float sum = 0;
                for (Float time : timing.times) {
                    sum += time;
                }
                hop.setFrameRate(sum / timing.times.size());
                hop.setDurationMs(Math.round(hop.getFrameRate()));
            }
            hops.add(hop);
            if (listener != null) {
                listener.onProgress(hop);
            }
            if (probe.reachedTarget || probe.unreachable) {
                return;
            }
        }
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            // Destroying the running ping ends readLine() in ping(), either with end of stream or
            // with an IOException.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Runs one ping; a ttl of 0 keeps the system default. Returns null when stopped or when ping
     * printed no header, which means it never sent a probe.
     */
    private PingResult ping(String target, int ttl) {
        List<String> command = new ArrayList<String>();
        command.add("ping");
        // -n keeps every line numeric, so parsing does not depend on DNS and is not slowed by it.
        command.add("-n");
        command.add("-c");
        command.add(String.valueOf(probes));
        if (ttl > 0) {
            command.add("-t");
            command.add(String.valueOf(ttl));
        }
        command.add("-s");
        command.add(String.valueOf(packetSize));
        command.add("-W");
        command.add(String.valueOf(TIMEOUT_SECONDS));
        command.add(target);

        Process current;
        synchronized (this) {
            // Checked under the lock so a stop() between two pings cannot miss the new process.
            if (stopped) {
                return null;
            }
            try {
                // Merging stderr keeps ping's error lines in the parsed output, and a full stderr
                // pipe cannot stall ping.
                current = new ProcessBuilder(command).redirectErrorStream(true).start();
            } catch (IOException e) {
                Log.e(LOG_TAG, "ping failed to start: " + e);
                return null;
            }
            process = current;
        }
        PingResult result = new PingResult();
        boolean started = false;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(current.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // ping prints its "PING" header only once it is about to send.
                started |= line.startsWith("PING ");
                Matcher reply = REPLY.matcher(line);
                Matcher error = ERROR.matcher(line);
                if (reply.find()) {
                    result.reachedTarget = true;
                    result.address = reply.group(1);
                    result.times.add(Float.parseFloat(reply.group(2)));
                } else if (error.find() && result.address == null) {
                    result.address = error.group(1);
                    // Anything but an expired TTL (host or net unreachable) ends the route here.
                    result.unreachable = !line.contains("exceeded");
                }
            }
            // Waits for exit after end of stream, so destroy() below only frees the process.
            current.waitFor();
        } catch (IOException e) {
            // destroy() from stop() closes the stream under the reader.
        } catch (InterruptedException e) {
            // AsyncTask.cancel(true) interrupts the background thread; treat it like stop().
            Thread.currentThread().interrupt();
            stop();
        } finally {
            current.destroy();
        }
        // After stop(), even a complete result is dropped.
        return stopped || !started ? null : result;
    }

    /** Returns the host name of an address, or null when it has none. */
    private static String reverseLookup(String address) {
        try {
            // This blocks on DNS. getCanonicalHostName returns the literal address when no name is
            // found.
            String name = InetAddress.getByName(address).getCanonicalHostName();
            return address.equals(name) ? null : name;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * address stays null when every probe was lost, which trace() stores as "*".
     */
    private static class PingResult {
        String address;
        boolean reachedTarget;
        boolean unreachable;
        final List<Float> times = new ArrayList<Float>();
    }
}
