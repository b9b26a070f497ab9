/*
 * Measures network throughput and latency against a measurement server over FTP, HTTP, HTTPS or
 * UDP and writes the samples into a shared ThroughputResult. The constructor reads its run
 * parameters from a NetworkAction or from the default preferences: protocol, stream count, buffer
 * sizes, skip times and timeouts. It also starts a fixed thread pool with one thread per stream. A
 * run first calls a preparing method (connectServer for pings, prepareDownload, prepareUpload, or
 * one of the web-download preparers), which fills per-stream connection and stream lists by index.
 * Then a run method (pingLatency, downloadFile, startUpload, downloadHttp or downloadHttps) moves
 * the data and records it. Every transfer loop polls the static running flag; stop() clears that
 * flag and then release() disconnects connections and closes streams.
 */
package com.ericsson.mbbmeasurement.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.MemoryFile;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import app.activation.ActivationException;
import app.activation.DeviceInfo;

import com.ericsson.android.network.common.model.ProtocolConstants;
import com.ericsson.android.network.common.model.ServerAddress;
import com.ericsson.android.network.common.model.ThroughputResult;

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.settings.MultiSelectListPreference;
import com.ericsson.mbbmeasurement.testcampaign.model.NetworkAction;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okio.BufferedSink;

import net.telephony.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;

public class MeasureHandler extends AccountUtils {
    /**
     * Read timeout of 120000 ms for the OkHttp clients rebuilt by connectHttp and setupHttps,
     * which carry the upload POSTs and the single-stream small-file download.
     */
    private final static int LONG_TIMEOUT_MS = 2 * 1000 * 60;
    /**
     * 60000 ms read timeout for the page and object downloads and their URL connections.
     */
    private final static int READ_TIMEOUT_MS = 1000 * 60;
    /**
     * 15000 ms connect timeout shared by every OkHttp client and URL connection configured here.
     */
    private final static int CONNECT_TIMEOUT_MS = 15 * 1000;
    /**
     * 2^17 = 131072 bytes: the chunk length for chunked HTTP(S) streaming and the buffer size of
     * input streams wrapped around memory files and FTP downloads.
     */
    public final static int CHUNK_SIZE = (int) Math.pow(2, 17);

    private final static String EMPTY_STRING = "";
    /**
     * Threads created by the pool's factory run at the highest Java thread priority.
     */
    private final static int THREAD_PRIORITY = Thread.MAX_PRIORITY;

    private final static int ONE = 1;
    private final static int KILOBYTE = 1024;

    /**
     * Number of concurrent streams; the constructor sizes the thread pool from it, so a later
     * change through configure does not resize the pool.
     */
    private int parallelStreams = 1;
    /**
     * Per-stream connections kept at their stream index; release() disconnects them and sets the
     * lists to null.
     */
    LinkedList<HttpURLConnection> httpConnections;
    LinkedList<HttpsURLConnection> httpsConnections;
    /**
     * Per-stream upload sinks, data sources and FTP clients, kept at the same index so input i
     * pairs with output i and FTP client i.
     */
    private LinkedList<OutputStream> outputStreams;
    private LinkedList<BufferedInputStream> inputStreams;
    private LinkedList<FTPClient> ftpClients;
    /**
     * Built lazily from serverHost by initServer and reused afterwards; the prepare methods
     * rewrite its URL scheme in place.
     */
    private ServerAddress server;
    private String serverHost;
    private String ftpUser;
    private String ftpPassword;
    private String proxyHost;
    private int proxyPort;
    private ThroughputResult measurement;
    private ProtocolConstants.Protocol protocol;
    /**
     * Static, so shared by every instance: transfer loops poll it, run methods set it and stop()
     * clears it for all handlers at once.
     */
    private static volatile boolean running;
    /**
     * Set only by stop(); it keeps release() from dropping the measurement, so results stay
     * readable after a cancel.
     */
    private boolean cancelled;
    /**
     * Holds the upload payload; prepareUpload replaces it for each stream it sets up, so
     * buildUploadBody and the FTP part reads in uploadStream use the file created last.
     */
    private MemoryFile memoryFile;
    /**
     * Upload copy buffer of uploadBufferKb KiB, shared by the large-file upload path and
     * downloadBurst on every stream; setBufferSize replaces it.
     */
    private byte[] buffer;
    private String fileName;
    /**
     * Bytes each stream uploads, computed by prepareUpload.
     */
    private int fileBytes;
    /**
     * Periodic-run size set through setFileSize; file names are built in bands: under 100 with an
     * MB suffix, 100 to 1023 as is, and 1024 or more divided by 1024.
     */
    private double fileSize;
    private int uploadBufferKb;
    private int downloadBufferKb;
    private ThreadPoolExecutor executor;
    /**
     * Optional address from preferences; connectServer uses it in place of the server host as the
     * ping target.
     */
    private String pingIp = null;

    /**
     * Resolved in connectServer; while it is null, pingReachable probes nothing and returns false.
     */
    private InetAddress serverAddress;
    /**
     * Per-probe timeout for pingReachable, derived in the constructor from the measurement and
     * latency timeouts.
     */
    private int pingTimeoutMs;

    private boolean useAction;
    private final NetworkAction action;
    /**
     * Milliseconds at the start of a transfer during which data moves but is not recorded in the
     * measurement.
     */
    private long uplinkSkipMs = 0;
    private long downlinkSkipMs = 0;
    /**
     * Set by configure; switches file sizing and the small-file tests over to the fileSize field.
     */
    boolean periodic = false;
    /**
     * Measurement length in seconds; it sets the UDP burst packet count and caps the ping timeout.
     */
    int measureTimeoutSec;
    private DatagramSocket udpSocket;
    Context context;
    Process pingProcess;
    ArrayList<Long> pingTimes;
    private OkHttpClient httpClient, httpsClient;
    TelephonyManager telephonyManager;
    /**
     * Datagram port used when the server URL carries no port.
     */
    private static final int UDP_PORT = 9810;
    /**
     * Terminator of the text control message that opens each UDP exchange.
     */
    private static final String PACKET_END = "##";

    //burst
    private boolean bursting;
    /**
     * When true, downloadUdp asks for a timed burst with 1 ms spacing instead of a sized transfer.
     */
    private static boolean udpBurst = false;

    /**
     * Reads every run parameter once: from the NetworkAction when useAction is true, otherwise
     * from the default shared preferences.
     */
    public MeasureHandler(Context context, boolean useAction, NetworkAction action) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        this.context = context;
        this.useAction = useAction;

        cancelled = false;

        httpConnections = new LinkedList<HttpURLConnection>();
        httpsConnections = new LinkedList<HttpsURLConnection>();
        this.action = action;
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        Resources res = context.getResources();

        boolean sequential = settings.getBoolean(res.getString(R.string.sequential_ud_prot_key), false);

        // Picks serverHost and the FTP credentials first; initServer later turns serverHost into
        // the server address.
        configureFromAction(this.action);

        // SET SKIP TIME
        downlinkSkipMs = Long.parseLong(settings.getString(
                res.getString(R.string.downlink_initial_skip_time), "500"));
        uplinkSkipMs = Long.parseLong(settings.getString(
                res.getString(R.string.uplink_initial_skip_time), "500"));

        bursting = false;

        String index;
        // In sequential mode the protocol code comes from the list of technologies still to run,
        // which has its own key for action runs and defaults to all codes. Otherwise the single
        // selected code is used, defaulting to 1.
        if (!sequential) {
            index = settings.getString(res.getString(R.string.ud_selected_teck_key), "1");
        } else {
            String prefStr;
            if (useAction) {
                prefStr = res.getString(R.string.seq_ud_remaining_periodic_teck_key);
            } else {
                prefStr = res.getString(R.string.seq_ud_remaining_teck_key);
            }
            String tmp = MultiSelectListPreference.joinValues(context.getResources().getStringArray(R.array.settings_technology_codes));
            tmp = settings.getString(prefStr, tmp);
            // An empty stored list falls back to code 1; otherwise the first element of the split
            // value becomes the protocol code.
            if (TextUtils.isEmpty(tmp)) {
                index = "1";
            } else {
                index = tmp.split("")[0];
            }
        }
        if (settings.getBoolean(res.getString(R.string.ping_ip_enable_key), false)) {
            pingIp = settings.getString(res.getString(R.string.ping_ip_key), null);
        }

        measureTimeoutSec = Integer.valueOf(settings.getString(context.getString(R.string.measurement_timeout_key), "30"));
        int latencyTimeout = Integer.valueOf(settings.getString(context.getString(R.string.latency_timeout_key), "10000"));
        // Example: a 30 s measurement is 30000 ms, above the default 10000 ms latency limit, so
        // each probe waits 10000 ms. A 5 s measurement is 5000 ms, which is within the limit, so
        // probes wait half of it, 2500 ms.
        pingTimeoutMs = (measureTimeoutSec * 1000 <= latencyTimeout ? measureTimeoutSec * 1000 / 2 : latencyTimeout);

        // Without the proxy setting, proxyHost stays null and proxyPort stays 0, which connectHttp
        // reads as a direct connection; an unparsable port becomes 80.
        if (settings.getBoolean(res.getString(R.string.proxy_settings_key), false)) {
            proxyHost = settings.getString(res.getString(R.string.proxy_host_key), EMPTY_STRING);
            try {
                proxyPort = Integer.valueOf(settings.getString(res.getString(R.string.proxy_port_key), "80"));
            } catch (NumberFormatException nfex) {
                proxyPort = 80;
            }
        }

        // Any NumberFormatException here sets HTTP, even when the protocol code parsed and only
        // the stream count failed. If the protocol parse throws, the stream count keeps its
        // initial value 1.
        try {
            if (useAction) {
                protocol = ProtocolConstants.Protocol.valueOf(action.getTransportProtocol());
                parallelStreams = action.getParallelStreams();
            } else {
                protocol = ProtocolConstants.Protocol.valueOf(Integer.parseInt(index));
                parallelStreams = Integer.parseInt(settings.getString(context.getString(R.string.ud_parallel_streams_key), "1"));
            }
        } catch (NumberFormatException nfex) {
            protocol = ProtocolConstants.Protocol.HTTP; // fallback
        }

        // Buffer sizes are in KiB; the default of 128 gives a 131072-byte upload buffer.
        if (useAction) {
            uploadBufferKb = Integer.parseInt(action.getUploadBufferSize());
            buffer = new byte[uploadBufferKb * KILOBYTE];
            downloadBufferKb = Integer.parseInt(action.getDownloadBufferSize());
        } else {
            uploadBufferKb = Long.valueOf(settings.getString(context.getString(R.string.uplink_buffer_size_key), "128")).intValue();
            buffer = new byte[uploadBufferKb * KILOBYTE];

            downloadBufferKb = Long.valueOf(settings.getString(context.getString(R.string.downlink_buffer_size_key), "128")).intValue();
        }

        // Negative stream counts become 1.
        parallelStreams = (parallelStreams < 0 ? 1 : parallelStreams);
        // Fixed pool of exactly parallelStreams threads with an unbounded queue, so all stream
        // tasks run side by side. prestartAllCoreThreads creates the threads before any task is
        // submitted.
        executor = new ThreadPoolExecutor(parallelStreams, parallelStreams, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(THREAD_PRIORITY);
                return thread;
            }
        });
        executor.prestartAllCoreThreads();

        inputStreams = new LinkedList<BufferedInputStream>();
        outputStreams = new LinkedList<OutputStream>();
        ftpClients = new LinkedList<FTPClient>();

    }

    /**
     * Decides, for a single HTTP(S) download stream, whether prepareDownload fetches the file
     * through OkHttp instead of the prepared connection. Periodic runs compare fileSize with 1024;
     * other runs compare the scaled download size with 1 MiB, so 524288 bytes counts as small.
     */
    private boolean isSmallFile() {
        int downloadSize = TransferSizeUtil.getDownloadSizeScaled(context, parallelStreams);
        return periodic ? fileSize < 1 * KILOBYTE : downloadSize < 1 * KILOBYTE * KILOBYTE;
    }


    /**
     * Upload counterpart: periodic runs compare fileSize with 1024, and other runs need a
     * per-stream fileBytes between 1 and 1048575, so 0 is not small. A small chunk selects the
     * part-by-part path in uploadStream and lets connectFtp size the send buffer.
     */
    private boolean isSmallChunk() {
        boolean small;
        if (periodic) {
            small = fileSize < 1 * KILOBYTE;
        } else {
            small = fileBytes < 1 * KILOBYTE * KILOBYTE && fileBytes > 0;
        }
        return small;
    }

    /**
     * Builds the server only on the first call, so later changes to serverHost have no effect. If
     * serverHost yields an empty URL, an FTP server chosen by the network's country code is loaded
     * instead.
     */
    private void initServer() throws JSONException {
        if (server == null) {
            server = new ServerAddress(serverHost);
            if (server.getUrl().isEmpty()) {
                server = ServerConfigs.loadFtpServer(NetworkUtils.getMcc(context), context);
            }
        }
    }

    /**
     * Starts one download task per stream, then spins until running is false and every task has
     * completed, so it returns only after stop() has cleared the flag. After shutdown the executor
     * accepts no further tasks.
     */
    private void runDownloadThreads() {

        for (int i = 0; i < parallelStreams; i++) {

            MeasureTask task = new MeasureTask(1, i);

            executor.execute(task);

        }

        // wait until the measurement is stopped and all tasks have completed
        while (running ||
                executor.getCompletedTaskCount() != parallelStreams) {
        }
        executor.shutdown();

    }

    /**
     * Runs one stream of a measurement: operation 1 downloads, operation 2 uploads.
     */
    private class MeasureTask implements Runnable {

        /**
         * Operation 1 downloads and 2 uploads or bursts; index selects the slot in the per-stream
         * lists.
         */
        private int operation, index;

        public MeasureTask(
                int operation, int index) {

            this.operation = operation;
            this.index = index;

        }

        @Override
        public void run() {

            // Exceptions are swallowed, so a failed stream still ends normally and is counted by
            // getCompletedTaskCount, which the waiting loops compare with the stream count.
            try {

                if (operation == 2) {
                    if (bursting) {
                        downloadBurst(index);
                    } else {
                        uploadStream(index);
                    }
                } else if (operation == 1) {
                    downloadStream(index);
                }
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Asks a UDP server to send datagrams and records those that arrive, until the expected count
     * is reached, the run is stopped or 3 s pass without data.
     */
    private void downloadUdp() throws ActivationException {
        int packetCount = 0;
        int timeout = 0;
        int packetSize = KILOBYTE;
        // Burst mode asks for one packet per ms of measurement time, so 30 s gives 30000.
        // Otherwise the per-stream size is split into 1 KiB packets: an action size of 1024 KiB
        // over 2 streams is 524288 bytes, giving 512 packets.
        if (udpBurst) {
            timeout = 1;
            packetCount = measureTimeoutSec * 1000 / timeout;
        } else {
            int downloadSize = useAction ? action.getDownloadFileSize() * KILOBYTE / parallelStreams : TransferSizeUtil.getDownloadSizeScaled(context, parallelStreams);
            packetCount = downloadSize / KILOBYTE;
        }
        try {
            // Replaces any scheme with udp so URI can parse host and port; the port falls back to
            // 9810 when absent.
            URI uri = URI.create("udp://" + server.getUrl().replaceFirst("^\\w+://", ""));
            InetAddress address = InetAddress.getByName(uri.getHost());
            udpSocket = new DatagramSocket();
            udpSocket.setSoTimeout(3000);
            // For a sized download of 512 packets the control message reads
            // #actid=1#buf=1024#num=512#burst=0##.
            StringBuilder packetStr = new StringBuilder();
            packetStr.append("#actid=");
            packetStr.append(ONE);
            packetStr.append("#buf=");
            packetStr.append(String.valueOf(packetSize));
            packetStr.append("#num=");
            packetStr.append(String.valueOf(packetCount));
            packetStr.append("#burst=");
            if (!udpBurst) {
                packetStr.append("0");
            } else {
                packetStr.append("1");
            }
            packetStr.append(PACKET_END);
            byte[] data = packetStr.toString().getBytes();
            DatagramPacket pack = new DatagramPacket(data, data.length, address, uri.getPort() > 0 ? uri.getPort() : UDP_PORT);
            udpSocket.send(pack);
            int access = 0;
            byte[] dataBuf = new byte[packetSize];
            DatagramPacket packRec;
            long start = 0, rtD = 0, lastRecord = 0;
            start = System.nanoTime();
            // The first datagram only fixes the interval base, so its bytes are not counted. Each
            // later datagram is recorded at its arrival time, shifted back by the burst spacing,
            // which is zero outside burst mode.
            while (true) {
                packRec = new DatagramPacket(dataBuf, packetSize);
                udpSocket.receive(packRec);
                lastRecord = System.nanoTime();
                access++;
                if (access == 1) {
                    start = System.nanoTime();
                    measurement.setIntervalBase(System.nanoTime(), 0);
                } else {
                    rtD += (lastRecord - start - (access * timeout * 1000 * 1000)) / access;
                    if (rtD > 0) {
                        measurement.recordInterval(lastRecord - access * timeout * 1000 * 1000, packRec.getLength(), 0);
                    }
                }
                // The loop ends once packetCount - 1 datagrams have arrived or running is cleared.
                if (!running || access == packetCount - 1) {
                    break;
                }
            }
        } catch (UnknownHostException e) {
            throw new ActivationException(3,
                    context.getString(R.string.download_failed));
        } catch (SocketTimeoutException ex) {
        } catch (IOException e) {
            throw new ActivationException(3,
                    context.getString(R.string.download_failed));
        }
        // Reached after the loop or a 3 s receive timeout; any other socket error has already
        // thrown code 3.
        if (udpSocket != null) {
            udpSocket.close();
        }
        // Fails with code 3 when nothing was recorded.
        if (measurement.getByteCount() < 1 || measurement.getMaxIntervalTime() < 0) {
            throw new ActivationException(3,
                    context.getString(R.string.download_failed));
        }
    }

    /**
     * Sends the upload as 1024-byte datagrams, each followed by a blocking wait for the server's
     * reply, so the replies pace the rate. fileBytes / 1024 packets are planned, so 20480 bytes
     * gives 20.
     */
    private void uploadUdp() throws ActivationException {
        int packetCount = 0, timeout = 0, packetSize = 1024, recNum = 0;
        long start = 0, stop = 0, rtD = 0;
        int uploadSize = fileBytes;
        packetCount = uploadSize / packetSize;
        DatagramPacket pack;
        DatagramPacket packRec;
        try {
            URI uri = URI.create("udp://" + server.getUrl().replaceFirst("^\\w+://", ""));
            InetAddress address = InetAddress.getByName(uri.getHost());
            udpSocket = new DatagramSocket();
            udpSocket.setSoTimeout(3000);
            StringBuilder packetStr = new StringBuilder();
            packetStr.append("#actid=");
            packetStr.append(String.valueOf(2));
            packetStr.append("#buf=");
            packetStr.append(String.valueOf(packetSize));
            packetStr.append("#num=");
            packetStr.append(String.valueOf(packetCount));
            packetStr.append("#burst=");
            packetStr.append("0");
            packetStr.append(PACKET_END);
            // Pads the control message with @ to the full 1024-byte packet size; the same padded
            // packet is then resent as every data packet.
            while (packetStr.length() < packetSize) {
                packetStr.append("@");
            }
            byte[] data = packetStr.toString().getBytes();
            pack = new DatagramPacket(data, data.length, address, uri.getPort() > 0 ? uri.getPort() : UDP_PORT);
            udpSocket.send(pack);
            start = System.nanoTime();
            stop = 0;
            packRec = new DatagramPacket(new byte[packetSize], packetSize);
            // Waits for the server's answer to the control message before the first data packet
            // goes out.
            udpSocket.receive(packRec);
            for (int i = 0; i < packetCount; i++) {
                udpSocket.send(pack);
                stop = System.nanoTime();
                udpSocket.receive(packRec);
                recNum++;
                // The first reply sets the interval base; each later reply records the 1024-byte
                // packet at the time it was sent.
                if (recNum == 1) {
                    start = System.nanoTime();
                    measurement.setIntervalBase(System.nanoTime(), 0);
                } else {
                    rtD += (stop - start - (recNum * timeout * 1000 * 1000));
                    if (rtD > 0) {
                        measurement.recordInterval(stop - recNum * timeout * 1000 * 1000,
                                pack.getLength(), 0);
                    }
                }
                // Ends after packetCount - 1 replies or when running is cleared.
                if (!running || recNum == packetCount - 1) {
                    break;
                }
            }
        } catch (UnknownHostException e) {
            throw new ActivationException(4,
                    context.getString(R.string.upload_failed));
        } catch (SocketTimeoutException ex) {
            // A reply timeout counts as failure when it comes less than 3000 ms after start. If
            // the control reply never came, stop is still 0, the difference is negative and the
            // upload fails.
            if ((stop - start) / 1000000 < 3000) {
                throw new ActivationException(4,
                        context.getString(R.string.upload_failed));
            }
        } catch (IOException e) {
            throw new ActivationException(4,
                    context.getString(R.string.upload_failed));
        }
        if (udpSocket != null) {
            udpSocket.close();
        }
        // Fails with code 4 when nothing was recorded.
        if (measurement.getByteCount() < 1 || measurement.getMaxIntervalTime() < 0) {
            throw new ActivationException(4,
                    context.getString(R.string.upload_failed));
        }
    }

    // ping latency
    public boolean pingReachable() throws ActivationException {
        // Probes serverAddress with isReachable up to maxRetries times; a positive cell id from
        // the result replaces the default of 10 tries.
        int maxRetries = 10;
        int cellId = measurement.getCellId();
        boolean success = false;
        ArrayList<Long> latencyList = new ArrayList<Long>();
        if (cellId > 0) {
            maxRetries = measurement.getCellId();
        }
        if (serverAddress != null) {
            try {
                long start, time;
                // Setting running here lets a concurrent stop() end the probing early.
                running = true;
                for (int i = 0; i < maxRetries; i++) {
                    start = System.currentTimeMillis();
                    boolean reachable = serverAddress.isReachable(pingTimeoutMs);
                    time = System.currentTimeMillis() - start;
                    // On Android 8.0 (API 26) and later, a probe that took longer than the timeout
                    // has the timeout subtracted, so 10350 ms with a 10000 ms timeout is stored as
                    // 350 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && time > pingTimeoutMs) {
                        time -= pingTimeoutMs;
                    }
                    // Only successful probes give samples; probing ends early once maxRetries
                    // samples exist.
                    if (reachable) {
                        latencyList.add(time);
                        if (latencyList.size() >= maxRetries) {
                            break;
                        }
                    }
                    if (!running) {
                        break;
                    }
                }
                // With at least 4 samples, one lowest and one highest value are dropped, so 12,
                // 30, 15, 18, 90 leaves 30, 15, 18. Fewer samples fail with code 2 outside action
                // runs; action runs get false back.
                if (latencyList.size() >= 4) {
                    long min = latencyList.get(0);
                    for (int k = 0; k < latencyList.size(); k++) {
                        if (latencyList.get(k) < min) {
                            min = latencyList.get(k);
                        }
                    }
                    // indexOf returns an int, so remove drops by position and only one copy of a
                    // repeated extreme.
                    latencyList.remove(latencyList.indexOf(min));
                    long max = latencyList.get(0);
                    for (int j = 0; j < latencyList.size(); j++) {
                        if (latencyList.get(j) > max) {
                            max = latencyList.get(j);
                        }
                    }
                    latencyList.remove(latencyList.indexOf(max));
                    success = true;
                    measurement.setLatencies(latencyList);
                } else if (!useAction) {
                    throw new ActivationException(2,
                            context.getString(R.string.ping_not_completed));
                }
            } catch (IOException e) {
                // An I/O error from isReachable ends the probing and leaves success false.
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Web-page download over HTTP: fetches the page at the measurement URL with httpClient, then
     * each object the page lists. httpClient must already have been built by
     * prepareHttpWebDownload or connectHttp.
     */
    public void downloadHttp() throws ActivationException {
        running = true;
        long duration = 0;
        measurement.setBaseTime(System.currentTimeMillis());
        measurement.setStartTime(System.nanoTime());
        String srcFileName = null;
        try {
            long start = System.currentTimeMillis();
            Request request = new Request.Builder().url(measurement.getUrl()).get().build();
            Response response = httpClient.newCall(request).execute();
            String output;
            InputStream in = response.body().byteStream();
            BufferedReader read = new BufferedReader(new InputStreamReader(in));
            StringBuilder content = new StringBuilder();
            // Lines are joined without their line breaks; only the page fetch time goes into
            // duration.
            while ((output = read.readLine()) != null) {
                content.append(output);
                if (!running) {
                    break;
                }
            }
            duration += (System.currentTimeMillis() - start);
            srcFileName = content.toString();
        } catch (IOException e) {
            e.printStackTrace();
            srcFileName = null;
        }
        if (srcFileName != null && running) {
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).readTimeout(READ_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).build();
            // Looks for markers OBJECT 1 to OBJECT 40 in the page text. The object name is the
            // second comma-separated field from the marker on, so OBJECT 3,img/a.png,512 gives
            // img/a.png.
            for (int i = 1; i <= 40 && running; i++) {
                int objectIndex = srcFileName.indexOf("OBJECT " + String.valueOf(i));
                // A marker that is missing or at position 0 is skipped.
                if (objectIndex > 0) {
                    InputStream httpInput;
                    String objectName = srcFileName.substring(objectIndex).split(",")[1];
                    try {
                        URL url = new URL(server.getUrl() + "/Copernicus/" + objectName);
                        Request request = new Request.Builder().url(url).get().build();
                        Response response = client.newCall(request).execute();
                        httpInput = response.body().byteStream();
                    } catch (IllegalStateException ise) {
                        // Decrementing i makes the next pass request the same object again; only
                        // the running check in the loop condition ends such retries.
                        --i;
                        continue;
                    } catch (IOException ioex) {
                        --i;
                        continue;
                    }

                    // Each object is read in chunks of the download buffer size; every chunk is
                    // recorded as a sample and added to the duration tracking.
                    if (httpInput != null && running) {
                        final BufferedInputStream in = new BufferedInputStream(httpInput);
                        byte[] buffer = new byte[downloadBufferKb * KILOBYTE];
                        int bytesRead;
                        try {
                            while (running && (bytesRead = in.read(buffer)) > 0) {
                                measurement.recordSample(System.nanoTime(), System.currentTimeMillis(), bytesRead);
                                measurement.addDuration(bytesRead);
                                if (!running) {
                                    break;
                                }
                            }
                            in.close();
                        } catch (IOException ioe) {
                        }
                    }
                    if (!running) {
                        break;
                    }
                }
            }
            // The elapsed time passed on is only the page fetch time measured above.
            measurement.updateElapsedTime(duration);
        }
    }

    /**
     * HTTPS version of downloadHttp, using httpsClient for the page; any failure while fetching
     * the page silently skips the object phase.
     */
    public void downloadHttps() {
        running = true;
        long duration = 0;
        measurement.setBaseTime(System.currentTimeMillis());
        measurement.setStartTime(System.nanoTime());
        String srcFileName = null;
        try {
            long start = System.currentTimeMillis();
            Request request = new Request.Builder().url(measurement.getUrl()).get().build();
            Response response = httpsClient.newCall(request).execute();
            String output;
            InputStream in = response.body().byteStream();
            BufferedReader read = new BufferedReader(new InputStreamReader(in));
            StringBuilder content = new StringBuilder();
            while (running && (output = read.readLine()) != null) {
                content.append(output);
                if (!running) {
                    break;
                }
            }
            duration += (System.currentTimeMillis() - start);
            srcFileName = content.toString();
        } catch (Exception e) {
            srcFileName = null;
        }
        if (srcFileName != null && running) {
            // On API 21 and later the object client is limited to TLS 1.2 with three AES-128-GCM
            // cipher suites; older releases use OkHttp's default connection specs.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).build();
            OkHttpClient client = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).readTimeout(READ_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).connectionSpecs(Collections.singletonList(spec)).build()
                    : new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).readTimeout(READ_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).build();
            for (int i = 1; i <= 40 && running; i++) {
                int objectIndex = srcFileName.indexOf("OBJECT " + String.valueOf(i));
                // A missing marker skips that object number.
                if (objectIndex < 0) {
                    continue;
                }
                InputStream httpInput;
                String objectName = srcFileName.substring(objectIndex).split(",")[1];
                try {
                    URL url = new URL(server.getUrl() + "/Copernicus/" + objectName);
                    Request request = new Request.Builder().url(url).get().build();
                    Response response = client.newCall(request).execute();
                    httpInput = response.body().byteStream();
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    // Retries the same object number, as in downloadHttp.
                    i--;
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                    i--;
                    continue;
                }
                if (httpInput != null && running) {
                    final BufferedInputStream in = new BufferedInputStream(httpInput);
                    byte[] buffer = new byte[downloadBufferKb * KILOBYTE];

                    int bytesRead;
                    try {
                        while (running) {
                            bytesRead = in.read(buffer);
                            if (bytesRead <= 0) {
                                break;
                            }

                            measurement.recordSample(System.nanoTime(), System.currentTimeMillis(), bytesRead);
                            measurement.addDuration(bytesRead);
                            if (!running) {
                                break;
                            }

                        }
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                if (!running) {
                    break;
                }
            }
            // Skipped when release() has already dropped the measurement.
            if (measurement != null) {
                measurement.updateElapsedTime(duration);
            }
        }
    }

    /**
     * Reads one prepared download stream. Data arriving in the first downlinkSkipMs milliseconds
     * is discarded; after that every read is recorded for this stream until end of data or stop.
     */
    private void downloadStream(int index) throws ActivationException {
        byte[] dataBuffer;
        BufferedInputStream fileInput;
        long timePassed, startTimeMs = System.currentTimeMillis();
        fileInput = inputStreams.get(index);
        while (true) {
            timePassed = System.currentTimeMillis() - startTimeMs;
            // With a 500 ms skip, every block read in the first 500 ms is dropped. A read error or
            // end of data does not end this phase early; only the time passing or a stop does.
            if (timePassed >= downlinkSkipMs) {
                break;
            }
            try {
                fileInput.read(new byte[downloadBufferKb * KILOBYTE]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!running) {
                break;
            }
        }
        measurement.setIntervalBase(System.nanoTime(), index);
        try {
            // Each read gets a fresh buffer; a result of zero or -1 ends the stream.
            do {
                dataBuffer = new byte[downloadBufferKb * KILOBYTE];
                int len = fileInput.read(dataBuffer);
                if (len <= 0) {
                    break;
                }
                measurement.recordInterval(System.nanoTime(), len, index);
            } while (running);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // getByteCount takes no stream index. Inside the thread pool, MeasureTask swallows this
        // exception.
        if (measurement.getByteCount() < 1) {
            throw new ActivationException(
                    3, context
                    .getString(R.string.download_failed));
        }
    }


    /**
     * Uploads the prepared data of one stream; the thread pool runs one such
     * task per stream.
     *
     * @param index stream index
     * @throws ActivationException
     */
    private void uploadStream(int index) throws ActivationException {
        // Start time for the skip window and for buildUploadBody's recording test.
        long startTimeMs = System.currentTimeMillis();
        BufferedInputStream fileInput;
        OutputStream fileOutputStream;
        fileInput = inputStreams.get(index);
        fileOutputStream = outputStreams.get(index);

        // Small-chunk path: uploads in parts of the upload buffer size plus a remainder, so 307200
        // bytes with a 128 KiB buffer gives 2 parts of 131072 bytes and a 45056-byte remainder.
        if (isSmallChunk()) {

            int uploadParts = fileBytes / (uploadBufferKb * KILOBYTE);
            int remainder = fileBytes % (uploadBufferKb * KILOBYTE);
            measurement.setIntervalBase(System.nanoTime(), index);
            long timePassed, readBytes, sumReadBytes = 0;
            long skipTime = uplinkSkipMs;

            // For FTP, data is first copied from the prepared input to the FTP output until
            // uplinkSkipMs passes, without recording; parts and remainder are then recomputed for
            // what is left.
            if (protocol == ProtocolConstants.Protocol.FTP) {

                // initial reading of data
                try {
                    while (true) {

                        timePassed = System.currentTimeMillis() - startTimeMs;
                        if (timePassed >= (skipTime)) {
                            break;
                        }

                        byte[] uploadData;
                        // With no whole parts, reads are sized to the remainder.
                        if (uploadParts == 0) {
                            uploadData = new byte[remainder];
                        } else {
                            uploadData = new byte[uploadBufferKb * KILOBYTE];
                        }
                        readBytes = fileInput.read(uploadData);
                        fileOutputStream.write(uploadData, 0, (int) readBytes);
                        sumReadBytes += readBytes;
                        if (!running) {
                            break;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException aioobe) {

                } catch (IOException e) {
                    throw new ActivationException(4,
                            context.getString(R.string.upload_failed)).withCause(e);
                }


                // If 131072 bytes went out during the skip, 176128 are left, giving 1 part and a
                // 45056-byte remainder. If the skip consumed the whole file, the upload fails with
                // code 4.
                if (sumReadBytes >= 0 && sumReadBytes < fileBytes) {

                    uploadParts = (fileBytes - (int) sumReadBytes) /
                            (uploadBufferKb * KILOBYTE);
                    remainder = (fileBytes - (int) sumReadBytes) % (uploadBufferKb * KILOBYTE);

                } else {
                    throw new ActivationException(4,
                            context.getString(R.string.upload_failed));
                }

            }

            try {

                // FTP parts are read from the memory file at offset part index times the buffer
                // size and recorded here. HTTP and HTTPS parts each go out as a separate POST to
                // /upload/<fileName>, and buildUploadBody does the recording.
                for (int i = 0; i < uploadParts; i++) {
                    switch (protocol) {
                        case FTP:
                            byte[] partData = new byte[uploadBufferKb * KILOBYTE];
                            int partBytes = memoryFile.readBytes(partData,
                                    i * uploadBufferKb * KILOBYTE,
                                    0, uploadBufferKb * KILOBYTE);
                            fileOutputStream.write(partData, 0, partBytes);
                            measurement.recordInterval(System.nanoTime(), partBytes, index);
                            break;
                        case HTTP:
                            Request request = new Request.Builder().url(server.getUrl() + "/upload/" + fileName)
                                    .post(buildUploadBody(uploadBufferKb * KILOBYTE, index, startTimeMs, i, skipTime)).build();
                            // The response is not read; execute returns once the response headers
                            // arrive.
                            httpClient.newCall(request).execute();
                            break;
                        case HTTPS:
                            Request sequest = new Request.Builder().url(server.getUrl() + "/upload/" + fileName)
                                    .post(buildUploadBody(uploadBufferKb * KILOBYTE, index, startTimeMs, i, skipTime)).build();
                            httpsClient.newCall(sequest).execute();
                            break;
                        default:
                            break;
                    }
                    if (!running) {
                        break;
                    }
                }

                // For FTP the remainder goes through a fresh FTP connection whose send buffer
                // equals the remainder size. It is stored under the same file name and the
                // transfer is aborted after the write.
                if (running && remainder > 0) {

                    switch (protocol) {

                        case FTP:

                            FTPClient thread = connectFtp(new URL(server.getUrl()),
                                    remainder);

                            byte[] ftpLastData = new byte[remainder];
                            int lastReadBytes = memoryFile.readBytes(ftpLastData,
                                    uploadParts * uploadBufferKb * KILOBYTE,
                                    0, remainder);
                            thread.storeFileStream(fileName).write(ftpLastData, 0, lastReadBytes);
                            thread.abort();
                            measurement.recordInterval(System.nanoTime(), lastReadBytes, index);
                            break;

                        case HTTP:
                            Request req = new Request.Builder().url(server.getUrl() + "/upload/" + fileName)
                                    .post(buildUploadBody(remainder, index, startTimeMs, uploadParts, skipTime)).build();
                            httpClient.newCall(req).execute();
                            break;

                        case HTTPS:
                            Request newRequest = new Request.Builder().url(server.getUrl() + "/upload/" + fileName)
                                    .post(buildUploadBody(remainder, index, startTimeMs, uploadParts, skipTime)).build();
                            httpsClient.newCall(newRequest).execute();
                            break;

                        default:
                            break;
                    }

                }

                // Fails with code 4 when nothing was recorded.
                if (measurement.getByteCount() < 1) {
                    throw new ActivationException(4,
                            context.getString(R.string.upload_failed));

                }
            } catch (IOException e) {
                throw new ActivationException(4,
                        context.getString(R.string.upload_failed)).withCause(e);
            }
        } else {

            // Large path: copies buffer-sized reads from input to output until end of data or
            // stop. Within uplinkSkipMs, a read is sent but not recorded while more input is still
            // buffered.
            measurement.setIntervalBase(System.nanoTime(), index);
            long readBytes;

            try {
                while (running) {
                    readBytes = fileInput.read(buffer);
                    if (readBytes == -1) {
                        break;
                    }

                    fileOutputStream.write(buffer, 0, (int) readBytes);
                    long elapsedMs = System.currentTimeMillis() - startTimeMs;
                    // When available() is 0, a read is recorded even inside the skip time.
                    if (elapsedMs < uplinkSkipMs && fileInput.available() > 0) {
                        continue;
                    }

                    measurement.recordInterval(
                            System.nanoTime(),
                            (int) readBytes, index);
                }
            } catch (IOException e) {
                // A read or write error ends the loop without failing the upload.
                e.printStackTrace();
            }

        }
    }

    /**
     * Switches to periodic mode using the result's segment count and a server. It rebuilds neither
     * the thread pool nor a server that initServer has already created.
     */
    public void configure(ThroughputResult resultTest, String server) {

        periodic = true;
        parallelStreams = resultTest.getSegmentCount();
        serverHost = null;
        MyApplication application = (MyApplication) context.getApplicationContext();
        AppSettings appSettings = application.getAppConfig();
        String customServer = appSettings.getPreferredNetwork();
        if (!customServer.equals(EMPTY_STRING)) {
            serverHost = customServer;
        } else if (server != null) {
            serverHost = server + "" + "/home/si/download/" + EMPTY_STRING + "/home/si/upload/";
        } else {
            serverHost = ServerConfigs.refreshDnsServers(context, NetworkUtils.getMcc(context));
        }

        // The result's server-host string names the protocol; unknown names fall back to HTTP, and
        // a null name makes the string switch throw NullPointerException.
        String protocolName = resultTest.getServerHost();
        switch (protocolName) {
            case "ftp":
                protocol = ProtocolConstants.Protocol.FTP;
                break;
            case "http":
                protocol = ProtocolConstants.Protocol.HTTP;
                break;
            case "https":
                protocol = ProtocolConstants.Protocol.HTTPS;
                break;
            case "udp":
                protocol = ProtocolConstants.Protocol.UDP;
                break;
            default:
                protocol = ProtocolConstants.Protocol.HTTP;
                break;
        }
    }

    /**
     * Runs ping commands against the measurement host and stores the latencies
     * without the lowest and the highest value.
     *
     * @throws ActivationException
     */
    @SuppressLint("StringFormatMatches")
    public void pingLatency() throws ActivationException {
        // Retries default to 10 and are replaced by a positive cell id; a positive PCI value minus
        // 8 replaces the default 56-byte payload.
        int maxRetries = 10;
        int cellId = measurement.getCellId();
        int packetSize = 56;
        int pci = measurement.getPci();
        if (cellId > 0) {
            maxRetries = measurement.getCellId();
        }

        if (pci > 0) {
            packetSize = pci - 8;
        }
        // The host is the name that connectServer stored in the measurement URL, so connectServer
        // must run first.
        String hostUrl = measurement.getUrl();
        pingTimes = new ArrayList<Long>();
        Process process = null;
        try {
            running = true;
            // A blank host, or one starting with a dash that ping would read as an option, is
            // rejected. The exception lands in the catch below, which leads to the isReachable
            // fallback.
            if (hostUrl == null || hostUrl.trim().isEmpty() || hostUrl.startsWith("-")) {
                throw new UnknownHostException(hostUrl);
            }
            // A first single ping is run and awaited; its output is not read.
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", hostUrl});
            if (process != null) {
                process.waitFor();
                process.destroy();
            }
            String[] command = new String[]{"ping", "-c", "1", "-s", String.valueOf(packetSize), hostUrl};
            for (int i = 0; i < maxRetries; i++) {
                pingProcess = Runtime.getRuntime().exec(command);
                InputStream inputStream = pingProcess.getInputStream();
                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(isr);
                String str = null;
                try {
                    // Only reply lines with time= are used: the value up to " ms" is parsed and
                    // rounded, so time=23.6 ms gives 24. A line without " ms" after it makes
                    // substring throw, which the outer catch turns into the end of all pinging.
                    while ((str = br.readLine()) != null) {
                        if (str.contains("time=")) {
                            int startPos = str.indexOf("time=");
                            int endPos = str.indexOf(" ms", startPos);
                            long time = Math.round(Float.parseFloat(str.substring(startPos + "time=".length(), endPos).trim()));
                            pingTimes.add(time);
                        }
                    }
                } catch (IOException e) {
                } finally {
                    // The reader chain is closed each round before waiting for and destroying the
                    // process.
                    br.close();
                    isr.close();
                    inputStream.close();
                }
                if (pingProcess != null) {
                    pingProcess.waitFor();
                    pingProcess.destroy();
                }
                // Stops once maxRetries times are parsed or the run is stopped.
                if (pingTimes.size() >= maxRetries || !running) {
                    break;
                }
            }
        } catch (Exception e) {
        }
        // Same trimming as pingReachable: with at least 4 times, one lowest and one highest are
        // dropped.
        if (pingTimes.size() >= 4) {
            long minReadTime = pingTimes.get(0);
            for (int m = 0; m < pingTimes.size(); m++) {
                if (pingTimes.get(m) < minReadTime) {
                    minReadTime = pingTimes.get(m);
                }
            }
            pingTimes.remove(pingTimes.indexOf(minReadTime));
            long maxReadTime = pingTimes.get(0);
            for (int m = 0; m < pingTimes.size(); m++) {
                if (pingTimes.get(m) > maxReadTime) {
                    maxReadTime = pingTimes.get(m);
                }
            }
            pingTimes.remove(pingTimes.indexOf(maxReadTime));
            measurement.setLatencies(pingTimes);
        } else {
            // With fewer times, isReachable probing is tried. pingReachable may itself throw code
            // 2; otherwise a false result throws code 2 only outside action runs.
            if (!pingReachable() && !useAction) {
                throw new ActivationException(2,
                        context.getString(R.string.ping_not_completed));
            }
        }
        // Set whenever no exception was thrown.
        measurement.setLastTimestamp(System.currentTimeMillis());
    }

    /**
     * Opens and logs in an FTP client; the caller keeps it and later aborts it. Port 21 is used
     * when the URL has none.
     */
    private FTPClient connectFtp(URL uri, int buffer) throws IOException, ActivationException {
        FTPClient con = new FTPClient();
        int port = uri.getPort() > 0 ? uri.getPort() : 21;
        con.connect(uri.getHost(), port);
        // A non-positive reply after connecting gives code 7, and a rejected login gives code 1.
        if (FTPReply.isPositiveCompletion(con.getReplyCode())) {
            boolean login = con.login(ftpUser, ftpPassword);
            if (login) {
                // Binary type, stream mode and passive mode are set before any transfer; the send
                // buffer is sized only for small chunks with a positive size.
                con.setFileType(FTP.BINARY_FILE_TYPE, FTP.BINARY_FILE_TYPE);
                con.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
                con.enterLocalPassiveMode();
                if (isSmallChunk() && buffer > 0) {
                    con.setSendDataSocketBufferSize(buffer);
                }
            } else
                throw new ActivationException(1,
                        context.getString(R.string.could_not_login_server));
        } else {
            throw new ActivationException(7,
                    context.getString(R.string.could_not_connect_server,
                            context.getString(R.string.make_sure_you_have_connection)));
        }
        return con;
    }


    /**
     * Stores the result, makes sure the server exists and resolves the ping target into
     * serverAddress; the target name also goes into the measurement URL for pingLatency.
     */
    public void connectServer(ThroughputResult resultTest)
            throws ActivationException {
        measurement = resultTest;
        try {
            initServer();
        } catch (Exception e) {

            throw new ActivationException(7,
                    context.getString(R.string.ping_failed)).withCause(e);

        }

        try {

            String serverDomain = server.getUrl().replace(
                    "ftp://", "").replaceFirst(":\\d+$", "");

            boolean ip = !TextUtils.isEmpty(pingIp);
            if (ip) {
                serverDomain = pingIp;
            }
            String pattern = "";
            if (measurement.getNetworkOperator() != null && measurement.getNetworkOperator().length() > 0)
                if (Pattern.compile(pattern).matcher(measurement.getNetworkOperator()).matches())
                    serverDomain = measurement.getNetworkOperator();

            // Resolves the name, takes its host name and resolves that again; an unknown host
            // throws UnknownHostException, an IOException caught below.
            serverAddress = InetAddress.getByName(InetAddress.getByName(
                    serverDomain).getHostName());
            measurement.setUrl(serverDomain);

        } catch (IOException e) {

            // On failure the server URL or ping IP is still written to the measurement for
            // reporting before code 2 is thrown.
            if (TextUtils.isEmpty(pingIp)) {
                measurement.setUrl(server.getUrl());
            } else {
                measurement.setUrl(pingIp);
            }
            throw new ActivationException(2,
                    context.getString(R.string.could_not_connect_server,
                            context.getString(R.string.make_sure_you_have_connection))).withCause(e);

        }

    }

    /**
     * Runs upload tasks for every stream, whatever the protocol, waits, closes the streams and
     * deletes the FTP files. The timestamp must be the one prepareUpload returned, since it is
     * part of each file name.
     */
    private void finishFtpUpload(String timeStamp) throws Exception {

        for (int i = 0; i < parallelStreams; i++) {

            MeasureTask task = new MeasureTask(2, i);

            executor.execute(task);

        }

        // wait for completion
        while (running &&
                executor.getCompletedTaskCount() != parallelStreams) {
        }
        // Unlike the download wait, this loop ends as soon as running is cleared, even while tasks
        // are still running.
        executor.shutdown();


        // Outside burst mode, FTP outputs get a closing CRLF, then each input and output is closed
        // with errors ignored. Burst mode skips this loop; downloadBurst closes and re-creates its
        // own streams.
        for (int i = 0; i < outputStreams.size(); i++) {
            if (bursting) {
                break;
            }
            try {
                if (protocol == ProtocolConstants.Protocol.FTP) {
                    outputStreams.get(i).write("\r\n".getBytes());
                    outputStreams.get(i).write(EMPTY_STRING.getBytes());
                }

                inputStreams.get(i).close();
                outputStreams.get(i).close();

            } catch (Exception e) {
            }
        }


        // Each FTP transfer is aborted and the file named deviceId + index + timestamp, as
        // prepareUpload built it, is deleted from the server.
        for (int i = 0; i < ftpClients.size(); i++) {
            if (protocol == ProtocolConstants.Protocol.FTP) {
                String path = DeviceInfo.getDeviceId(context) + i + timeStamp;
                FTPClient ftp = ftpClients.get(i);
                ftp.abort();
                ftp.deleteFile(path);
            }
        }

    }

    /**
     * Opens one stream's URL connection, directly or through the configured HTTP proxy, and
     * rebuilds the shared httpClient with the same proxy and a 120 s read timeout.
     */
    private void connectHttp(String fileUrl, int threadIndex) throws IOException {
        URL url = new URL(fileUrl);
        HttpURLConnection client = null;
        Proxy proxyParam = null;

        // The connection is direct only when there is no proxy host and the port is 0.
        if (TextUtils.isEmpty(proxyHost) && proxyPort == 0) {
            client = (HttpURLConnection) url.openConnection();
        } else {
            InetSocketAddress sa = new InetSocketAddress(
                    proxyHost, proxyPort);
            proxyParam = new Proxy(Proxy.Type.HTTP, sa);
            client = (HttpURLConnection) url.openConnection(proxyParam);
        }

        client.setDoInput(true);
        client.setDoOutput(true);
        client.setUseCaches(false);
        client.setRequestProperty("Connection", "Keep-Alive");


        if (proxyParam != null) {
            httpClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).readTimeout(LONG_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).proxy(proxyParam).build();
        } else {
            httpClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).readTimeout(LONG_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).build();
        }

        // LinkedList.add at an index beyond the current size throws IndexOutOfBoundsException, so
        // streams must be set up in order 0, 1, 2.
        httpConnections.add(threadIndex, client);
    }

    /**
     * Runs the prepared download. UDP needs no streams; other protocols need the streams from
     * prepareDownload, or code 3 is thrown.
     */
    public void downloadFile() throws ActivationException {

        Log.d("MeasureHandler: ", "download started");
        if (inputStreams == null || inputStreams.size() <= 0) {
            if (protocol == ProtocolConstants.Protocol.UDP) {
                running = true;
                measurement.initIntervals(parallelStreams);
                measurement.setBaseTime(System.currentTimeMillis());
                downloadUdp();
            } else
                throw new ActivationException(3,
                        context.getString(R.string.not_setup,
                                context.getString(R.string.download)));
        } else {
            running = true;
            measurement.initIntervals(parallelStreams);
            measurement.setBaseTime(System.currentTimeMillis());
            try {
                // Several streams run on the pool and this call blocks until stop(); a single
                // stream runs on the caller's thread.
                if (parallelStreams > 1) {
                    runDownloadThreads();
                } else {
                    downloadStream(0);
                }
            } catch (Exception e) {
                // Any failure, including a code 3 from downloadStream, is rewrapped as a
                // connection failure with code 3.
                e.printStackTrace();
                throw new ActivationException(3,
                        context.getString(
                                R.string.could_not_connect_server,
                                context.getString(R.string.make_sure_you_have_connection)))
                        .withCause(e);
            }
        }
        Log.d("MeasureHandler: ", "download finished");
    }

    /**
     * Null after release() unless stop() set cancelled first.
     */
    public ThroughputResult getMeasurement() {
        return measurement;
    }

    /**
     * @param resultTest holds measurement data
     * @param partNumber, pass negative value to setup all parts for upload or specify
     *                    part which is already ready for upload with value zero or greater
     * @return String containing timestamp for this upload
     * @throws ActivationException
     */
    public String prepareUpload(ThroughputResult resultTest, int partNumber) throws ActivationException {
        // The server must be available; a failure gives code 4.
        try {
            initServer();
        } catch (Exception e) {
            throw new ActivationException(4,
                    context.getString(R.string.upload_failed)).withCause(e);
        }

        long timestamp = System.currentTimeMillis();
        // A negative partNumber sets up all streams, adds new slots and adopts resultTest. A part
        // number re-creates only that slot with set, which needs an earlier full setup, and keeps
        // the current measurement.
        boolean all = partNumber < 0;
        int start = all ? 0 : partNumber;
        int end = 0;
        if (all) {
            end = parallelStreams;
            measurement = resultTest;
            measurement.setSegmentCount(end);

        } else {
            end = partNumber + 1;
        }

        if (outputStreams == null) {
            outputStreams = new LinkedList<OutputStream>();
        }

        if (inputStreams == null) {
            inputStreams = new LinkedList<BufferedInputStream>();
        }

        int i = start;
        while (i < end) {
            try {
                // finishFtpUpload and startUpload later delete the file by this same name.
                fileName = DeviceInfo.getDeviceId(context) + i + timestamp;
                // The 20 KiB start value is always replaced: by the action size per stream, by the
                // scaled preference size, or in periodic runs by fileSize converted to bytes.
                fileBytes = 20 * 1024;
                if (useAction) {
                    fileBytes = new Double(action.getUploadFileSize() / parallelStreams * 1024).intValue();
                } else
                    fileBytes = TransferSizeUtil.getUploadSizeScaled(context, parallelStreams);
                if (periodic) {
                    fileBytes = TransferSizeUtil.toBytes(fileSize);
                }

                // Only the memory file's name depends on the fileSize band; its length is
                // fileBytes in every band.
                if (fileSize < 1024 && fileSize >= 100) {
                    memoryFile = new MemoryFile(fileBytes / 1024 + i + "KB.bin", fileBytes);
                } else if (fileSize < 100) {
                    memoryFile = new MemoryFile(fileBytes + i + "MB.bin", fileBytes);
                } else {
                    memoryFile = new MemoryFile(fileBytes / 1024 / 1024 + i + "MB.bin", fileBytes);
                }
                // Each protocol rewrites the server URL scheme in place before connecting; later
                // calls find the scheme already present.
                switch (protocol) {
                    case FTP:
                        measurement.setServerHost("ftp");
                        server.resolveUrl(context);
                        server.setUrl(server.getUrl()
                                .replace("https", "ftp"));
                        if (!server.getUrl().contains(
                                "ftp://")) {
                            server.setUrl("ftp://"
                                    + server.getUrl());
                        }
                        FTPClient ftpClient = connectFtp(new URL(server
                                .getUrl()), uploadBufferKb * KILOBYTE);
                        OutputStream dataSource = ftpClient
                                .storeFileStream(fileName);
                        dataSource.write(EMPTY_STRING.getBytes());
                        // The FTP upload begins with a form-data header line and a blank line
                        // written into the stored file.
                        dataSource.write(("Content-Disposition: form-data; name=" + fileName + ";filename=50MB.bin\r\n").getBytes());
                        dataSource.write("\r\n".getBytes());

                        if (all) {
                            outputStreams.add(i, dataSource);
                            ftpClients.add(i, ftpClient);
                        } else {
                            outputStreams.set(i, dataSource);
                            ftpClients.set(i, ftpClient);
                        }
                        break;
                    case HTTP:
                        measurement.setServerHost("http");
                        server.resolveUrl(context);
                        server.setUrl(server.getUrl().replace("https", "http"));
                        if (!server.getUrl().contains("http://")) {
                            server.setUrl("http://" + server.getUrl());
                        }
                        String uploadUrl = server.getUrl() + "/upload/" + fileName;
                        connectHttp(uploadUrl, i);
                        httpConnections.get(i).setRequestMethod("POST");
                        httpConnections.get(i).setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // Chunked streaming lets the connection send the body without knowing its
                        // length in advance, in 131072-byte chunks.
                        httpConnections.get(i).setChunkedStreamingMode(CHUNK_SIZE);

                        if (all) {
                            try {
                                outputStreams.add(i, httpConnections.get(i).getOutputStream());
                            } catch (ArrayIndexOutOfBoundsException aiooeb) {
                                // Adding null here still fills slot i, so later streams keep their
                                // indices.
                                outputStreams.add(i, null);
                                aiooeb.printStackTrace();
                            }
                        } else {
                            outputStreams.set(i, httpConnections.get(i).getOutputStream());
                        }
                        break;
                    case HTTPS:
                        measurement.setServerHost("https");
                        server.resolveUrl(context);
                        if (!server.getUrl().contains("https://")) {
                            server.setUrl("https://" + server.getUrl());
                        }
                        try {
                            setupHttps(server.getUrl() + "/upload/" + fileName, i);
                            httpsConnections.get(i).setRequestMethod("POST");
                            httpsConnections.get(i).setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            httpsConnections.get(i).setChunkedStreamingMode(CHUNK_SIZE);

                            if (all) {
                                outputStreams.add(i, httpsConnections.get(i).getOutputStream());
                            } else {
                                outputStreams.set(i, httpsConnections.get(i).getOutputStream());
                            }
                        } catch (Exception e) {
                            // Setup errors, SSL ones included, become IOException so that the
                            // catch below reports them.
                            throw new IOException(e);
                        }
                        break;
                    case UDP:
                        measurement.setServerHost("udp");
                        server.resolveUrl(context);
                        server.setUrl(server.getUrl().replace("https://", EMPTY_STRING));
                        break;
                    default:
                        break;
                }

                String url;
                // The reported URL: non-periodic runs use the configured size name. Periodic runs
                // follow the fileSize bands, so 50 gives 50MB.bin, 512 gives 512.bin and 2048
                // gives 2.bin after the path.
                if (!periodic) {
                    if (useAction)
                        url = server.getUrl() +
                                TransferSizeUtil.buildSizedFileNameWithDivisor(action.getUploadFileSize(), server.getPath(), 1);
                    else url = server.getUrl() + TransferSizeUtil.buildUploadFileName(context, server.getPath(), 1);

                } else if (!(fileSize >= 1024)) {
                    if (fileSize < 100) {
                        url = server.getUrl() + server.getPath() + (int) fileSize + "MB" + ".bin";
                    } else {
                        url = server.getUrl() + server.getPath() + (int) fileSize + "" + ".bin";
                    }
                } else {
                    url = server.getUrl() + server.getPath() + (int) (fileSize / 1024) + "" + ".bin";
                }
                measurement.setUrl(url);
                if (protocol == ProtocolConstants.Protocol.UDP) {
                    measurement.setUrl("udp://" + url);
                }

                // Each stream's input reads the memory file just created, with a 131072-byte
                // buffer.
                if (all) {
                    inputStreams.add(i, new BufferedInputStream(
                            memoryFile.getInputStream(), CHUNK_SIZE));
                } else {
                    inputStreams.set(i, new BufferedInputStream(
                            memoryFile.getInputStream(), CHUNK_SIZE));
                }

                // The index advances only on success; an IOException leaves the loop by throwing.
                i++;
            } catch (IOException ioe) {

                // Even on failure a URL is reported, with a KB or MB suffix chosen by the fileSize
                // band, before code 4 is thrown.
                String url;
                if (periodic) {
                    if (!(fileSize >= 1024)) {
                        if (fileSize < 100) {
                            url = server.getUrl() + server.getPath() + fileSize + "MB.bin";
                        } else {
                            url = server.getUrl() + server.getPath() + fileSize + "KB.bin";
                        }
                    } else {
                        url = server.getUrl() + server.getPath() + fileSize / 1024.0 + "MB.bin";
                    }
                } else {
                    url = server.getUrl() + TransferSizeUtil.buildUploadFileName(context, server.getPath(), 1);
                }
                measurement.setUrl(url);
                throw new ActivationException(4,
                        context.getString(
                                R.string.could_not_connect_server,
                                context.getString(R.string.make_sure_you_have_connection)))
                        .withCause(ioe);
            }
        }
        // The timestamp returned here is what finishFtpUpload and startUpload need to delete the
        // FTP files.
        return timestamp + EMPTY_STRING;
    }


    /**
     * HTTPS version of connectHttp, without a proxy. It opens the connection with a TLS context
     * built from the default managers and rebuilds httpsClient with a 120 s read timeout (TLS 1.2
     * and three AES-128-GCM suites on API 21 and later). The connection is stored at the stream
     * index, so the in-order rule applies.
     */
    private void setupHttps(String uploadUrl, int index) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        URL url = new URL(uploadUrl);

        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, null, null);

        HttpsURLConnection con = (HttpsURLConnection) url
                .openConnection();
        con.setSSLSocketFactory(ctx.getSocketFactory());
        con.setDoInput(true);
        con.setDoOutput(true);

        con.setUseCaches(false);
        con.setRequestProperty("Connection", "Keep-Alive");

        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            httpsClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).readTimeout(LONG_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).connectionSpecs(Collections.singletonList(spec)).build();
        } else {
            httpsClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).readTimeout(LONG_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).build();
        }
        httpsConnections.add(index, con);
    }


    /**
     * Builds a request body that sends byteCount bytes of the given part, read from the memory
     * file at offset part times the upload buffer size, then flushes and closes the sink.
     */
    private RequestBody buildUploadBody(final int byteCount, final int idx, final long startMs, final int part, final long skipMs) {
        RequestBody uploadBody = new RequestBody() {
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // byteCount must not exceed this uploadBufferKb KiB array; full parts and
                // remainders both fit.
                byte[] uploadData = new byte[uploadBufferKb * KILOBYTE];
                int readBytes = memoryFile.readBytes(uploadData,
                        part * uploadBufferKb * KILOBYTE,
                        0, byteCount);
                sink.outputStream().write(uploadData, 0, readBytes);
                // Recorded only once the skip time since startMs has passed, so early parts are
                // sent but not counted.
                if (System.currentTimeMillis() - startMs >= skipMs) {
                    measurement.recordInterval(System.nanoTime(), readBytes, idx);
                }
                sink.outputStream().flush();
                sink.outputStream().close();
            }

            @Override
            public MediaType contentType() {
                // A null media type means the body adds no Content-Type; with the default unknown
                // length, OkHttp sends the body chunked.
                return null;
            }
        };
        return uploadBody;
    }


    /**
     * Sets up the download streams for all parallel streams with the
     * configured protocol.
     *
     * @param resultTest holds measurement data
     * @throws ActivationException
     */
    public void prepareDownload(ThroughputResult resultTest) throws ActivationException {
        String downloadUrl;
        try {
            // The server must be available; a failure gives code 3.
            initServer();
        } catch (Exception e) {
            throw new ActivationException(3,
                    context.getString(R.string.download_failed)).withCause(e);
        }
        measurement = resultTest;
        measurement.setSegmentCount(parallelStreams);
        // downloadUrl is built with the stream count and uploadUrl with 1. uploadUrl becomes the
        // measurement URL, which the single-stream small-file path also fetches.
        downloadUrl = useAction ? TransferSizeUtil
                .buildSizedFileName(action.getDownloadFileSize(),
                        server.getPort(), parallelStreams)
                : TransferSizeUtil.buildDownloadFileName(context, server.getPort(), parallelStreams);

        String uploadUrl = useAction ? TransferSizeUtil
                .buildSizedFileName(action.getDownloadFileSize(),
                        server.getPort(), ONE)
                : TransferSizeUtil.buildDownloadFileName(context, server.getPort(), ONE);
        // Periodic runs use one fileSize-based name for both.
        if (periodic) {
            downloadUrl = TransferSizeUtil.buildSizedFileNameFromDouble(fileSize, server.getPort());
            uploadUrl = downloadUrl;
        }

        for (int i = 0; i < parallelStreams; i++) {

            // Each stream gets its connection and input stream added at its index, in order; a
            // protocol without a case adds nothing.
            switch (protocol) {

                case FTP:
                    try {
                        measurement.setServerHost("ftp");
                        server.resolveUrl(context);
                        server.setUrl(server.getUrl()
                                .replace("https", "ftp"));
                        if (!server.getUrl().contains(
                                "ftp://")) {
                            server.setUrl("ftp://"
                                    + server.getUrl());
                        }


                        // Buffer size 0 leaves the FTP send buffer untouched; the client then
                        // changes to the directory given by server.getPort() and streams the named
                        // file.
                        FTPClient ftpClient = connectFtp(new URL(server
                                .getUrl()), 0);
                        ftpClient.changeWorkingDirectory(server.getPort());
                        inputStreams
                                .add(i, new BufferedInputStream(
                                        ftpClient
                                                .retrieveFileStream(downloadUrl),
                                        CHUNK_SIZE));

                        ftpClients.add(i, ftpClient);
                        measurement.setUrl(server.getUrl() + uploadUrl);
                    } catch (IOException ioe) {
                        measurement.setUrl(server.getUrl() + uploadUrl);
                        ioe.printStackTrace();
                        throw new ActivationException(3,
                                context.getString(R.string.could_not_connect_server,
                                        context.getString(R.string.make_sure_you_have_connection)))
                                .withCause(ioe);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        throw new ActivationException(3,
                                context.getString(R.string.could_not_connect_server,
                                        context.getString(R.string.make_sure_you_have_connection)))
                                .withCause(npe);
                    }
                    break;

                case HTTP:
                    try {
                        measurement.setServerHost("http");
                        server.resolveUrl(context);
                        server.setUrl(server.getUrl().replace("https", "http"));
                        if (!server.getUrl().contains("http://")) {
                            server.setUrl("http://" + server.getUrl());
                        }
                        connectHttp(server.getUrl() + downloadUrl, i);
                        httpConnections.get(i).setChunkedStreamingMode(CHUNK_SIZE);

                        measurement.setUrl(server.getUrl() + uploadUrl);
                        // With several streams each reads its own connection. A single stream
                        // reads through OkHttp when isSmallFile holds, as with a 512 KiB scaled
                        // size, and from the connection otherwise.
                        if (parallelStreams > 1) {
                            inputStreams.add(i, new BufferedInputStream(
                                    new DataInputStream(httpConnections.get(i)
                                            .getInputStream())));
                        } else {

                            if (isSmallFile()) {
                                Request request = new Request.Builder()
                                        .url(measurement.getUrl()).get().build();
                                Response response = httpClient.newCall(request).execute();
                                InputStream in = response.body().byteStream();

                                inputStreams.add(i, new BufferedInputStream(
                                        new DataInputStream(in)));
                            } else {

                                inputStreams.add(i, new BufferedInputStream(
                                        new DataInputStream(httpConnections.get(i)
                                                .getInputStream())));
                            }

                        }
                    } catch (SocketException se) {
                        se.printStackTrace();
                        throw new ActivationException(3,
                                context.getString(R.string.could_not_connect_server,
                                        context.getString(R.string.make_sure_you_have_connection)))
                                .withCause(se);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new ActivationException(3,
                                context.getString(R.string.could_not_connect_server,
                                        context.getString(R.string.make_sure_you_have_connection)))
                                .withCause(e);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        throw new ActivationException(3,
                                context.getString(R.string.could_not_connect_server,
                                        context.getString(R.string.make_sure_you_have_connection)))
                                .withCause(ex);
                    }
                    break;

                case HTTPS:
                    try {
                        measurement.setServerHost("https");
                        server.resolveUrl(context);
                        if (!server.getUrl().contains("https://")) {
                            server.setUrl("https://" + server.getUrl());
                        }

                        setupHttps(server.getUrl() + downloadUrl, i);
                        httpsConnections.get(i).setChunkedStreamingMode(CHUNK_SIZE);
                        measurement.setUrl(server.getUrl() + uploadUrl);

                        // Same stream choice as the HTTP case, using the HTTPS connection and
                        // httpsClient.
                        if (parallelStreams > 1) {
                            inputStreams.add(i, new BufferedInputStream(
                                    new DataInputStream(httpsConnections.get(i)
                                            .getInputStream())));
                        } else {

                            if (isSmallFile()) {
                                Request request = new Request.Builder()
                                        .url(measurement.getUrl()).get().build();
                                Response response = httpsClient.newCall(request).execute();
                                InputStream in = response.body().byteStream();

                                inputStreams.add(i, new BufferedInputStream(
                                        new DataInputStream(in)));
                            } else {

                                inputStreams.add(i, new BufferedInputStream(
                                        new DataInputStream(httpsConnections.get(i)
                                                .getInputStream())));
                            }

                        }
                    } catch (IOException | NoSuchAlgorithmException | NullPointerException e) {
                        e.printStackTrace();
                        throw new ActivationException(3,
                                context.getString(R.string.could_not_connect_server,
                                        context.getString(R.string.make_sure_you_have_connection)))
                                .withCause(e);
                    } catch (KeyManagementException kme) {
                        // A KeyManagementException is only printed, leaving no input stream for
                        // this index.
                        kme.printStackTrace();
                    }
                    break;

                // UDP opens nothing here, since downloadUdp contacts the server itself; only the
                // measurement URL is set.
                case UDP:
                    measurement.setServerHost("udp");
                    server.resolveUrl(context);
                    server.setUrl(server.getUrl().replace("https://", EMPTY_STRING));
                    measurement.setUrl("udp://" + server.getUrl() + uploadUrl);
                    break;

            }
        }
    }

    /**
     * Prepares downloadHttps. It points the measurement URL at the fixed web page on the https
     * server and replaces the HTTPS connection list with one GET connection to that page, which
     * release() later disconnects. It also rebuilds httpsClient with a 60 s read timeout.
     */
    public void prepareHttpsWebDownload(ThroughputResult resultTest) throws ActivationException {
        try {
            initServer();
            measurement = resultTest;
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);
            server.resolveUrl(context);
            if (!server.getUrl().contains("https://")) {
                server.setUrl("https://" + server.getUrl());
            }
            URL url = new URL(server.getUrl() + "/Copernicus/Copernicus.htm");
            httpsConnections = new LinkedList<HttpsURLConnection>();
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setSSLSocketFactory(ctx.getSocketFactory());
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setConnectTimeout(CONNECT_TIMEOUT_MS);
            con.setReadTimeout(READ_TIMEOUT_MS);
            httpsConnections.add(0, con);
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                httpsClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                        TimeUnit.MILLISECONDS).readTimeout(READ_TIMEOUT_MS,
                        TimeUnit.MILLISECONDS).connectionSpecs(Collections.singletonList(spec)).build();
            } else {
                httpsClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                        TimeUnit.MILLISECONDS).readTimeout(READ_TIMEOUT_MS,
                        TimeUnit.MILLISECONDS).build();
            }
            measurement.setUrl(server.getUrl() + "/Copernicus/Copernicus.htm");
        } catch (Exception e) {
            // The page URL is reported even on failure, then code 3 is thrown.
            measurement.setUrl(server.getUrl() + "/Copernicus/Copernicus.htm");
            throw new ActivationException(3, "WebDownload failed").withCause(e);
        }
    }

    public void prepareHttpWebDownload(ThroughputResult resultTest) throws ActivationException {
        try {
            initServer();
            measurement = resultTest;
            server.resolveUrl(context);
            server.setUrl(server.getUrl().replace("https", "http"));
            if (!server.getUrl().contains("http://")) {
                server.setUrl("http://" + server.getUrl());
            }
            URL url = new URL(server.getUrl() + "/Copernicus/Copernicus.htm");
            httpConnections = new LinkedList<HttpURLConnection>();
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setConnectTimeout(CONNECT_TIMEOUT_MS);
            con.setReadTimeout(READ_TIMEOUT_MS);
            httpConnections.add(0, con);
            httpClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).readTimeout(READ_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS).build();
            measurement.setUrl(server.getUrl() + "/Copernicus/Copernicus.htm");
        } catch (Exception e) {
            measurement.setUrl(server.getUrl() + "/Copernicus/Copernicus.htm");
            throw new ActivationException(3, "Http WebDownload failed").withCause(e);
        }
    }

    /**
     * Disconnects every connection, closes every stream and sets the four lists to null; being
     * synchronized, two releases do not interleave.
     */
    public synchronized void release() {
        if (httpConnections != null && httpConnections.size() > 0) {
            try {
                for (int i = 0; i < httpConnections.size(); i++) {
                    httpConnections.get(i).disconnect();
                }
            } catch (Exception e2) {

            }
            // Afterwards prepareUpload re-creates the stream lists, while the connection lists are
            // re-created only by the web-download preparers.
            httpConnections = null;
        }
        if (httpsConnections != null && httpsConnections.size() > 0) {
            try {
                for (int i = 0; i < httpsConnections.size(); i++) {
                    httpsConnections.get(i).disconnect();
                }
            } catch (Exception e2) {
            }
            httpsConnections = null;
        }


        if (inputStreams != null) {
            synchronized (inputStreams) {
                int idx = 0;
                // A failed close leaves that slot as it was and moves on to the next.
                while (inputStreams != null && idx < inputStreams.size()) {
                    try {
                        inputStreams.get(idx).close();
                        inputStreams.set(idx, null);
                    } catch (Exception e) {
                    }
                    idx++;
                }
            }
            inputStreams = null;
        }
        if (outputStreams != null) {
            synchronized (outputStreams) {
                int idx = 0;
                while (outputStreams != null && idx < outputStreams.size()) {
                    try {
                        outputStreams.get(idx).close();
                        outputStreams.set(idx, null);
                    } catch (Exception ex) {
                    }
                    idx++;
                }
            }
            outputStreams = null;
        }

        // After stop() the measurement is kept for getMeasurement; a plain release drops it.
        if (!cancelled) {
            measurement = null;
        }
    }

    /**
     * Sets both skip times in ms, overriding the preference values read by the constructor.
     */
    public void setSkipTime(int skipTime) {
        this.uplinkSkipMs = this.downlinkSkipMs = skipTime;
    }

    /**
     * Runs the prepared upload. UDP needs no streams and uses uploadUdp; other protocols need the
     * streams from prepareUpload, or code 4 is thrown.
     */
    public void startUpload(String timestamp) throws ActivationException {
        Log.d("MeasureHandler: ", "upload started");
        if (outputStreams == null || outputStreams.size() <= 0) {
            if (protocol == ProtocolConstants.Protocol.UDP) {
                running = true;
                measurement.initIntervals(parallelStreams);
                measurement.setBaseTime(System.currentTimeMillis());
                uploadUdp();
            } else
                throw new ActivationException(4,
                        context.getString(R.string.not_setup,
                                context.getString(R.string.upload)));
        } else {
            try {
                running = true;
                measurement.initIntervals(parallelStreams);
                measurement.setBaseTime(System.currentTimeMillis());

                // Several streams go through finishFtpUpload; a single stream runs here and does
                // the same closing steps itself.
                if (parallelStreams > 1) {
                    finishFtpUpload(timestamp);
                } else {
                    if (bursting) {
                        downloadBurst(0);
                    } else {
                        uploadStream(0);
                    }
                    if (protocol == ProtocolConstants.Protocol.FTP) {
                        outputStreams.get(0).write("\r\n".getBytes());
                        outputStreams.get(0).write(EMPTY_STRING.getBytes());
                    }

                    // Flushed before both ends are closed.
                    outputStreams.get(0).flush();

                    inputStreams.get(0).close();
                    outputStreams.get(0).close();

                    // Deletes the uploaded FTP file deviceId + 0 + timestamp, so the timestamp
                    // must match what prepareUpload returned.
                    if (protocol == ProtocolConstants.Protocol.FTP) {
                        String path = DeviceInfo.getDeviceId(context) + 0 + timestamp;
                        FTPClient ftp = ftpClients.get(0);
                        ftp.abort();
                        ftp.deleteFile(path);
                    }
                }

            } catch (IOException e) {
                // On an I/O failure, intervals and base time are reset before code 4 is thrown.
                // ActivationExceptions pass through unchanged; any other exception is printed and
                // swallowed.
                measurement.initIntervals(parallelStreams);
                measurement.setBaseTime(System.currentTimeMillis());
                throw new ActivationException(4,
                        context.getString(R.string.could_not_connect_server, context
                                .getString(R.string.make_sure_you_have_connection)))
                        .withCause(e);
            } catch (ActivationException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Log.d("MeasureHandler: ", "upload finished");
    }

    public void stop() {
        // running is static, so this halts the loops of every handler instance; cancelled keeps
        // the measurement through release.
        running = false;
        cancelled = true;
        release();
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Replaces the shared upload buffer used by the large-file path and downloadBurst.
     * uploadBufferKb is unchanged, so part sizes in the small-chunk path keep the constructor's
     * value.
     */
    public void setBufferSize(int uplinkBufferSize) {
        buffer = new byte[uplinkBufferSize * KILOBYTE];
    }


    /**
     * Chooses serverHost and the FTP credentials. The credentials start as an empty user and a
     * fixed password and are replaced only when the custom server is chosen.
     */
    private void configureFromAction(NetworkAction action) {

        ftpUser = "";
        ftpPassword = "FTP_PASSWORD_PLACEHOLDER";

        MyApplication application = (MyApplication) context.getApplicationContext();
        AppSettings appSettings = application.getAppConfig();
        String customServer = appSettings.getPreferredNetwork();
        String serverUrl = appSettings.getProxyUser();

        if (useAction) {
            // Action runs: an IP literal becomes host plus fixed paths; custom uses the preferred
            // network setting with credentials from settings; default uses the stored server URL
            // or a DNS lookup. Any other value leaves serverHost unset.
            boolean ip = Patterns.IP_ADDRESS.matcher(action.getMeasurementServer()).matches();
            if (ip) {
                serverHost = action.getMeasurementServer() + "" + "/home/si/download/" + "" + "/home/si/upload/";
            } else if (action.getMeasurementServer().equals("custom") && !customServer.isEmpty()) {
                serverHost = customServer;
                ftpUser = appSettings.getSimOperator();
                ftpPassword = appSettings.getLastKnownCell();
            } else if (action.getMeasurementServer().equals("default")) {
                if (!serverUrl.isEmpty()) {
                    serverHost = serverUrl;
                } else {
                    serverHost = ServerConfigs.refreshDnsServers(context, NetworkUtils.getMcc(context));
                }
            }
        } else {
            // Interactive runs try the stored server URL first, then the custom server with its
            // credentials, then DNS by country code.
            if (!serverUrl.isEmpty()) {
                serverHost = serverUrl;
            } else if (!customServer.isEmpty()) {
                serverHost = customServer;
                ftpUser = appSettings.getSimOperator();
                ftpPassword = appSettings.getLastKnownCell();
            } else {
                serverHost = ServerConfigs.refreshDnsServers(context, NetworkUtils.getMcc(context));
            }
        }
    }

    /**
     * Sends upload data in rounds. Each round copies from this stream's input to its output for up
     * to one second, recording each write, then closes both and re-creates the slot through
     * prepareUpload.
     */
    private void downloadBurst(int index) throws IOException {


        // 10^9 ns, a one-second burst window.
        long bWidth = (long) Math.pow(10, 9);

        while (running) {
            measurement.setIntervalBase(System.nanoTime(), index);
            BufferedInputStream fis = inputStreams.get(index);
            OutputStream fos = outputStreams.get(index);
            long rs, t1, lastT;
            t1 = System.nanoTime();
            lastT = t1;
            while (running && lastT - t1 < bWidth) {
                rs = fis.read(buffer);
                // End of data ends the burst early.
                if (rs == -1) {
                    break;
                }
                fos.write(buffer, 0, (int) rs);
                lastT = System.nanoTime();
                measurement.recordInterval(lastT, (int) rs, index);

            }
            // Resets this stream's interval start so the next round begins a new interval.
            measurement.resetIntervalStart(index);
            fis.close();
            fos.close();
            inputStreams.set(index, null);
            outputStreams.set(index, null);

            // If the data ran out early, spins until one second has passed since the burst began.
            long lt1 = System.nanoTime();
            while (running && (lt1 - t1 < bWidth)) {
                lt1 = System.nanoTime();
            }
            try {
                // Re-prepares only this index, which needs the slot from an earlier full setup; a
                // failure is ignored.
                prepareUpload(measurement, index);
            } catch (ActivationException exl) {
            }
        }

    }
}
